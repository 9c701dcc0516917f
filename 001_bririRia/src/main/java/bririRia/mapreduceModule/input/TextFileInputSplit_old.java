/*
 * Writes lines of an input file into a split file of their own through a DataOutputStream and
 * reports the stream's byte count as the split length. The stream is opened by the first append;
 * close then writes the split path and the input path to a descriptor file, and readFields
 * restores those two paths. The deprecated appendFrom methods read and count lines but write
 * nothing to the split.
 */
package bririRia.mapreduceModule.input;

import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * A split of a text input file, stored as its own file of whole lines,
 * together with the path of the input file it was taken from.
 */
public class TextFileInputSplit_old extends InputSplit {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Logs under TextFileInputSplit's class name.
     */
    private static final transient Logger LOG = Logger.getLogger(TextFileInputSplit.class.getName());
    private String LOG_PREFIX;
    private String filePath;	// where the split file is stored
    private String inputFilePath;
    private File file;
    private boolean inited;
    private DataOutputStream dos;

    public TextFileInputSplit_old() {
    }

    public TextFileInputSplit_old(String filePath, String inputFilePath)
            throws FileNotFoundException, IOException {
        this.filePath = filePath;
        this.inputFilePath = inputFilePath;
        this.file = new File(filePath);
        LOG_PREFIX = "FileSplit for " + filePath + ": ";
    }

    public File getFile() {
        return file;
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    /**
     * Creates missing parent directories and truncates any existing split file.
     */
    private void init() throws FileNotFoundException, IOException {

        file.getParentFile().mkdirs();
        dos = new DataOutputStream(new FileOutputStream(file));
        inited = true;
    }

    /**
     * Consumes the rest of the reader, counting each line plus "\n" in the default charset: "ab"
     * counts 3.
     */
    @Deprecated
    public long appendFrom(BufferedReader br) throws FileNotFoundException, IOException {
        if (!inited) {
            init();
        }

        long bytesWritten = 0;
        String line = br.readLine();
        while (line != null) {
            String toWrite = line + "\n";
            byte[] lineBytes = toWrite.getBytes();
            bytesWritten += lineBytes.length;
            line = br.readLine();
        }

        return bytesWritten;
    }

    /*
     * Counts the bytes of the lines read from the given BufferedReader
     * until at least bytesRemaining bytes are counted
     * or until the reader does not read any more line from the file.
     */
    @Deprecated
    public long appendFrom(BufferedReader br, long bytesRemaining) throws FileNotFoundException, IOException {
        if (!inited) {
            init();
        }

        long bytesWritten = 0;
        String line;
        // Stops once the count reaches bytesRemaining, so it can overshoot by one line: with 5
        // remaining, lines "abc" and "de" count 4 then 7.
        while (bytesWritten < bytesRemaining) {
            line = br.readLine();
            if (line == null) {
                break;
            }
            String toWrite = line + "\n";
            byte[] lineBytes = toWrite.getBytes();
            bytesWritten += lineBytes.length;
        }

        if (bytesWritten < bytesRemaining) {
            LOG.log(Level.FINE, "Premature end of file, bytes written: {0} while bytes to write were {1}",
                    new Object[]{bytesWritten, bytesRemaining});
        }
        return bytesWritten;
    }

    /**
     * Returns only the bytes this call wrote; getLength gives the split's running total.
     */
    public long append(BufferedReader br, long bytesRemaining) throws FileNotFoundException, IOException {
        if (!inited) {
            init();
        }

        long bytesWritten = 0;
        long startSize = dos.size();
        while (bytesWritten < bytesRemaining) {
            String line = br.readLine();
            if (line == null) {
                LOG.log(Level.FINE, "File terminated");
                break;
            }
            // Uses the platform separator, so a line costs its bytes plus 1 for "\n" or 2 for
            // "\r\n".
            byte[] bytesToWrite = (line + LINE_SEPARATOR).getBytes();
            dos.write(bytesToWrite);
            bytesWritten += bytesToWrite.length;
        }
        if (bytesWritten < bytesRemaining) {
            LOG.log(Level.FINE, "Premature end of file, bytes written: {0} while bytes to write were {1}",
                    new Object[]{bytesWritten, bytesRemaining});
        }
        return bytesWritten;
    }

    /**
     * Needs a prior append, since the data stream is opened there; the data file is closed before
     * the descriptor is written.
     */
    public void close() throws IOException {

        dos.close();
        DataOutputStream dos2 = new DataOutputStream(new FileOutputStream(filePath + DESCRIPTOR_SUFFIX));
        this.write(dos2);	// writes splitFilePath and inputFilePath
        // to the DESCRIPTOR file
        dos2.close();
    }

    @Override
    public long getLength() throws IOException, InterruptedException {

        if (!inited) {
            return 0;
        }
        // DataOutputStream.size is an int counter that stops at Integer.MAX_VALUE.
        return dos.size();
    }

    @Override
    public String[] getLocations() throws IOException, InterruptedException {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        return LOG_PREFIX;
    }

    /* 
     * Writes splitFilePath, inputFilePath to the DESCRIPTOR file.
     */
    @Override
    public void write(DataOutput out) throws IOException {

        // Each path is written as an int byte count followed by its UTF-8 bytes, so
        // "a/0_split.txt" becomes the int 13 and 13 bytes; no length is stored.
        byte[] bytes = filePath.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);

        bytes = inputFilePath.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public void readFields(DataInput in) throws IOException {

        // Reads the fields in the order write wrote them. inited stays false, so a split rebuilt
        // here reports length 0 and needs an append before close.
        int length = in.readInt();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        filePath = new String(bytes, "UTF-8");

        length = in.readInt();
        bytes = new byte[length];
        in.readFully(bytes);
        inputFilePath = new String(bytes, "UTF-8");


        file = new File(filePath);
        LOG_PREFIX = "FileSplit for " + filePath + ": ";
    }
}
