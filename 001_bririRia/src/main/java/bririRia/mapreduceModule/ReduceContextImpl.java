package bririRia.mapreduceModule;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.output.RecordWriter;

/**
 * Reads a reduce task's partition file, a run of serialized key, value records, and groups
 * consecutive records with equal keys into one key with its values.
 */
public class ReduceContextImpl<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends TaskAttemptContextImpl
        implements ReduceContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

    private final RecordWriter<KEYOUT, VALUEOUT> writer;
    private final DataInputStream in;
    private final Deserializer<KEYIN> keyDeserializer;
    private final Deserializer<VALUEIN> valueDeserializer;
    private KEYIN currentKey;
    private LinkedList<VALUEIN> currentValues;
    // the record read ahead, null at the end of the file
    private KEYIN nextKey;
    private VALUEIN nextValue;

    public ReduceContextImpl(Configuration conf, TaskAttemptID taskAttemptID, String partitionFile,
            RecordWriter<KEYOUT, VALUEOUT> writer, OutputCommitter committer, StatusReporter reporter,
            Class<KEYIN> keyClass, Class<VALUEIN> valueClass) throws IOException, InterruptedException {
        super(conf, taskAttemptID);
        this.writer = writer;
        SerializationFactory sf = new SerializationFactory(conf);
        keyDeserializer = sf.getDeserializer(keyClass);
        valueDeserializer = sf.getDeserializer(valueClass);
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(partitionFile)));
        boolean opened = false;
        try {
            keyDeserializer.open(in);
            valueDeserializer.open(in);
            readNext();
            opened = true;
        } finally {
            if (!opened) {
                in.close();
            }
        }
    }

    private void readNext() throws IOException {
        boolean read = false;
        try {
            if (in.available() > 0) {
                nextKey = keyDeserializer.deserialize(null);
                nextValue = valueDeserializer.deserialize(null);
            } else {
                nextKey = null;
                nextValue = null;
            }
            read = true;
        } finally {
            if (!read) {
                in.close();
            }
        }
    }

    @Override
    public boolean nextKey() throws IOException, InterruptedException {
        if (nextKey == null) {
            in.close();
            return false;
        }
        currentKey = nextKey;
        currentValues = new LinkedList<VALUEIN>();
        while (nextKey != null && nextKey.equals(currentKey)) {
            currentValues.add(nextValue);
            readNext();
        }
        return true;
    }

    @Override
    public KEYIN getCurrentKey() throws IOException, InterruptedException {
        return currentKey;
    }

    @Override
    public Iterable<VALUEIN> getValues() throws IOException, InterruptedException {
        return currentValues;
    }

    @Override
    public void write(KEYOUT key, VALUEOUT value) throws IOException, InterruptedException {
        writer.write(key, value);
    }
}
