package bririRia.mapreduceModule.input;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * A split of a text input file, stored as its own file of whole lines,
 * together with the path of the input file it was taken from.
 */
public class TextFileInputSplit extends InputSplit {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Separator size in the default charset. It is used to count each line as println writes it.
     */
    public static int LINE_SEPARATOR_BYTES = LINE_SEPARATOR.getBytes().length;

    private static final transient Logger LOG = Logger.getLogger(TextFileInputSplit.class.getName());
    /**
     * Set by the constructor or by readFields.
     */
    private String LOG_PREFIX;
    private String filePath;	// where the split file is stored
    private String inputFilePath;
    private File file;
    /**
     * Bytes appended so far, counted the same way LineRecordReader counts progress.
     */
    private long fileLength;
    private boolean inited;
    private PrintWriter pw;

    public TextFileInputSplit() {
    }

    public TextFileInputSplit(String filePath, String inputFilePath)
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
     * The split file and its parent directories are created on the first append, so a split that
     * is never appended to has no file.
     */
    private void init() throws FileNotFoundException, IOException {

        file.getParentFile().mkdirs();
        pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        inited = true;
    }

    /*
     * Append to this split the lines read from the given BufferedReader
     * until at least bytesRemaining bytes have been written
     * or until the reader does not read any more line from the file.
     */
    public long append(BufferedReader br, long bytesRemaining) throws FileNotFoundException, IOException {
        if (!inited) {
            init();
        }

        long bytesWritten = 0;
        String line;
        // Stops after the line that reaches the limit. With a limit of 10 and lines of 8 bytes
        // including the separator, 16 bytes are written.
        while (bytesWritten < bytesRemaining) {
            line = br.readLine();
            if (line == null) {
                LOG.log(Level.FINE, "File terminated");
                break;
            }
            pw.println(line);
            // Counted in the platform default encoding, which FileWriter also uses.
            bytesWritten += line.getBytes().length + LINE_SEPARATOR_BYTES;
        }

        if (pw.checkError()) {
            throw new IOException(LOG_PREFIX + "error writing the split file");
        }
        if (bytesWritten < bytesRemaining) {
            LOG.log(Level.FINE, "Premature end of file, bytes written: {0} while bytes to write were {1}",
                    new Object[]{bytesWritten, bytesRemaining});
        }
        fileLength += bytesWritten;
        return bytesWritten;
    }

    /**
     * Needs a prior append to have opened the writer. Writes the descriptor to filePath + "_desc".
     */
    public void close() throws IOException {

        pw.close();
        DataOutputStream dos2 = new DataOutputStream(new FileOutputStream(filePath + DESCRIPTOR_SUFFIX));
        try {
            this.write(dos2);	// writes splitFilePath, inputFilePath and length
            // to the DESCRIPTOR file
        } finally {
            dos2.close();
        }
    }

    @Override
    public long getLength() throws IOException, InterruptedException {

        // 0 until the first append; a split rebuilt by readFields has the length it read.
        return fileLength;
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
     * Writes splitFilePath, inputFilePath and length to the DESCRIPTOR file.
     */
    @Override
    public void write(DataOutput out) throws IOException {

        // Layout: int length then UTF-8 bytes of filePath, the same for inputFilePath, then
        // fileLength as a long. readFields reads this exact order.
        byte[] bytes = filePath.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);

        bytes = inputFilePath.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);

        out.writeLong(fileLength);
    }

    @Override
    public void readFields(DataInput in) throws IOException {

        // Fields must be read in the order write wrote them.
        int length = in.readInt();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        filePath = new String(bytes, "UTF-8");

        length = in.readInt();
        bytes = new byte[length];
        in.readFully(bytes);
        inputFilePath = new String(bytes, "UTF-8");
        fileLength = in.readLong();

        file = new File(filePath);
        LOG_PREFIX = "FileSplit for " + filePath + ": ";
    }
}
