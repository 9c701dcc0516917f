/*
 * Contract for types that save their state to a DataOutput with write and restore it from a
 * DataInput with readFields.
 */
package bririRia.mapreduceModule.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Writable {

    public void write(DataOutput out) throws IOException;

    public void readFields(DataInput in) throws IOException;
}
