package bririRia.mapreduceModule;

import java.io.IOException;

/**
 * What a reducer sees: each key of its partition with all the values of that key, and a place to
 * write its output pairs.
 */
public interface ReduceContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends TaskAttemptContext {

    /**
     * Moves to the next key; false when the partition is done.
     */
    public boolean nextKey() throws IOException, InterruptedException;

    public KEYIN getCurrentKey() throws IOException, InterruptedException;

    /**
     * The values of the current key.
     */
    public Iterable<VALUEIN> getValues() throws IOException, InterruptedException;

    public void write(KEYOUT key, VALUEOUT value) throws IOException, InterruptedException;
}
