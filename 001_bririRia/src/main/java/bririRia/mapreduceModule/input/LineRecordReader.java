/*
 * Reads one text split file line by line, giving each line as the value and its 1-based line
 * number within the split as the key. initialize opens the split's own file rather than the
 * original input, nextKeyValue advances one line, and getProgress compares the bytes consumed so
 * far with the split's recorded length.
 */
package bririRia.mapreduceModule.input;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import bririRia.mapreduceModule.TaskAttemptContext;

public class LineRecordReader extends RecordReader<Long, String> {

    private static final int LINE_SEPARATOR_BYTES = TextFileInputSplit.LINE_SEPARATOR.getBytes().length;
    TextFileInputSplit tfInputSplit;
    BufferedReader br;
    /**
     * Starts at 0 so that the first line read gets key 1.
     */
    Long key = new Long(0L);
    String value;
    long currentBytesRead;

    @Override
    public void initialize(InputSplit split, TaskAttemptContext context)
            throws IOException, InterruptedException {
        tfInputSplit = (TextFileInputSplit) split;
        br = new BufferedReader(new FileReader(tfInputSplit.getFile()));
    }

    @Override
    public boolean nextKeyValue() throws IOException, InterruptedException {

        value = br.readLine();
        if (value != null) {
            // Counted the way TextFileInputSplit.append counts the lines it writes, so the total
            // equals the split length once every line is read.
            currentBytesRead += value.getBytes().length + LINE_SEPARATOR_BYTES;
            key = new Long(key.longValue() + 1L);
            return true;
        } else {
            key = null;
            return false;
        }
    }

    @Override
    public Long getCurrentKey() throws IOException, InterruptedException {
        return key;
    }

    @Override
    public String getCurrentValue() throws IOException, InterruptedException {
        return value;
    }

    @Override
    public float getProgress() throws IOException, InterruptedException {
        if (tfInputSplit.getLength() == 0) {
            // An empty split has nothing left to read.
            return 1.0f;
        }
        // For example, 150 bytes read of a 200-byte split gives 0.75; min keeps the result at most
        // 1.0.
        float progress = (float) ((double) currentBytesRead / tfInputSplit.getLength());
        return Math.min(1.0f, progress);
    }

    @Override
    public void close() throws IOException {
        br.close();
    }
}
