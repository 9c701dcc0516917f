package bririRia.mapreduceModule.output;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Holds one partition file path. The file and its stream are created only on the first
 * getDataOutputStream call.
 */
public class PartitionFile {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final transient Logger LOG = Logger.getLogger(PartitionFile.class.getName());
    private String LOG_PREFIX;
    private String filePath;    //the path of the partition file
    private File file;
    boolean inited;
    private DataOutputStream dos;

    /**
     * Constructor
     *
     * @param filePath the path of the partition file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public PartitionFile(String filePath) throws FileNotFoundException, IOException {
        this.filePath = filePath;
        this.file = new File(filePath);
        this.LOG_PREFIX = "FileSplit for " + filePath + ": ";
    }

    /**
     * Returns the referenced partition file.
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the DataOutputStream to write data in the partition file.
     */
    public DataOutputStream getDataOutputStream() throws FileNotFoundException, IOException {
        // Opening lazily means partitions that receive nothing leave no file on disk.
        if (!inited) {
            init();
        }
        return dos;
    }

    /**
     * Initializes internal structures.
     */
    private void init() throws FileNotFoundException, IOException {
        //creating subdirectories on the fly
        this.file.getParentFile().mkdirs();
        // Output is buffered, so data is complete on disk only after close.
        this.dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        this.inited = true;
    }

    /**
     * Closes all the resources.
     */
    public void close() throws IOException {
        // The stream is null when nothing was ever written, and then close does nothing.
        if (dos != null) {
            dos.close();
        }
    }

    @Override
    public String toString() {
        // Returns the log prefix, which includes the file path.
        return LOG_PREFIX;
    }
}
