package bririRia.mapreduceModule.io.serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.Writable;
import bririRia.mapreduceModule.util.ReflectionUtils;

/**
 * Serializes Writables with their own write and readFields, with no header, so keys and values can
 * alternate on one stream and a serializer can be opened again on a stream at every record.
 */
public class WritableSerialization implements Serialization<Writable> {

    private final Configuration conf;

    public WritableSerialization(Configuration conf) {
        this.conf = conf;
    }

    @Override
    public boolean accept(Class<?> c) {
        return Writable.class.isAssignableFrom(c);
    }

    @Override
    public Serializer<Writable> getSerializer(Class<Writable> c) {
        return new WritableSerializer();
    }

    @Override
    public Deserializer<Writable> getDeserializer(Class<Writable> c) {
        return new WritableDeserializer(c);
    }

    private static class WritableSerializer implements Serializer<Writable> {

        private DataOutputStream out;

        @Override
        public void open(OutputStream out) throws IOException {
            this.out = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
        }

        @Override
        public void serialize(Writable w) throws IOException {
            w.write(out);
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    private class WritableDeserializer implements Deserializer<Writable> {

        private final Class<Writable> writableClass;
        private DataInputStream in;

        WritableDeserializer(Class<Writable> writableClass) {
            this.writableClass = writableClass;
        }

        @Override
        public void open(InputStream in) throws IOException {
            this.in = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
        }

        /**
         * Fills the given object, or a new one when it is null.
         */
        @Override
        public Writable deserialize(Writable w) throws IOException {
            Writable writable = w == null ? ReflectionUtils.newInstance(writableClass, conf) : w;
            writable.readFields(in);
            return writable;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
