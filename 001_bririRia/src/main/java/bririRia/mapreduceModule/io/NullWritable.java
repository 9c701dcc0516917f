package bririRia.mapreduceModule.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A value that carries nothing and is written as no bytes. All instances are equal.
 */
public class NullWritable implements WritableComparable<NullWritable> {

    private static final NullWritable THIS = new NullWritable();

    private NullWritable() {
    }

    public static NullWritable get() {
        return THIS;
    }

    @Override
    public void write(DataOutput out) throws IOException {
    }

    @Override
    public void readFields(DataInput in) throws IOException {
    }

    @Override
    public int compareTo(NullWritable o) {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NullWritable;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "(null)";
    }
}
