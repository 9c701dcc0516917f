package bririRia.mapreduceModule.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An int key or value, ordered by value.
 */
public class IntWritable implements WritableComparable<IntWritable> {

    private int value;

    public IntWritable() {
    }

    public IntWritable(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public void readFields(DataInput in) throws IOException {
        value = in.readInt();
    }

    @Override
    public int compareTo(IntWritable o) {
        return Integer.compare(value, o.value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntWritable && ((IntWritable) obj).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
