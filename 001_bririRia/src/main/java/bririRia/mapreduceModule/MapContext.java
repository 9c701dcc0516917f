package bririRia.mapreduceModule;

import java.io.IOException;

import bririRia.mapreduceModule.input.InputSplit;

/**
 * What a mapper sees: the records of its split and a place to write its output pairs.
 */
public interface MapContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends TaskAttemptContext {

    public InputSplit getInputSplit();

    /**
     * Moves to the next input record; false at the end of the split.
     */
    public boolean nextKeyValue() throws IOException, InterruptedException;

    public KEYIN getCurrentKey() throws IOException, InterruptedException;

    public VALUEIN getCurrentValue() throws IOException, InterruptedException;

    public void write(KEYOUT key, VALUEOUT value) throws IOException, InterruptedException;
}
