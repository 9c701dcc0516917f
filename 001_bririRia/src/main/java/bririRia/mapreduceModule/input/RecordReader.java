package bririRia.mapreduceModule.input;

import java.io.Closeable;
import java.io.IOException;

import bririRia.mapreduceModule.TaskAttemptContext;

/**
 * Reads the key/value records of one split. initialize comes before the first nextKeyValue.
 */
public abstract class RecordReader<KEYIN, VALUEIN> implements Closeable {

    public abstract void initialize(InputSplit split, TaskAttemptContext context)
            throws IOException, InterruptedException;

    /**
     * Moves to the next record; false when the split is done.
     */
    public abstract boolean nextKeyValue() throws IOException, InterruptedException;

    public abstract KEYIN getCurrentKey() throws IOException, InterruptedException;

    public abstract VALUEIN getCurrentValue() throws IOException, InterruptedException;

    /**
     * The share of the split read so far, from 0 to 1.
     */
    public abstract float getProgress() throws IOException, InterruptedException;

    @Override
    public abstract void close() throws IOException;
}
