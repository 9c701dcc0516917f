/*
 * Base for a serializable chunk of job input with a length and locations; DESCRIPTOR_SUFFIX ends
 * the name of the file a split's serialized form is written to.
 */
package bririRia.mapreduceModule.input;

import java.io.IOException;

import bririRia.mapreduceModule.io.Writable;

public abstract class InputSplit implements Writable {

    public static final String DESCRIPTOR_SUFFIX = "_desc";

    public abstract long getLength() throws IOException, InterruptedException;

    public abstract String[] getLocations() throws IOException,
            InterruptedException;
}
