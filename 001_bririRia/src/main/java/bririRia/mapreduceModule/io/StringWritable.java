package bririRia.mapreduceModule.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A String key or value, ordered as Strings are. Written as the length of its UTF-8 bytes and the
 * bytes.
 */
public class StringWritable implements WritableComparable<StringWritable> {

    private String value;

    public StringWritable() {
    }

    public StringWritable(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public void readFields(DataInput in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        value = new String(bytes, "UTF-8");
    }

    @Override
    public int compareTo(StringWritable o) {
        return value.compareTo(o.value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StringWritable && value.equals(((StringWritable) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
