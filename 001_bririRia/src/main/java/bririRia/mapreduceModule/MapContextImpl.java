package bririRia.mapreduceModule;

import java.io.IOException;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.input.RecordReader;
import bririRia.mapreduceModule.output.RecordWriter;

/**
 * Reads through the record reader and writes through the record writer it is given.
 */
public class MapContextImpl<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends TaskAttemptContextImpl
        implements MapContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

    private final RecordReader<KEYIN, VALUEIN> reader;
    private final RecordWriter<KEYOUT, VALUEOUT> writer;
    private final InputSplit split;

    public MapContextImpl(Configuration conf, TaskAttemptID taskAttemptID, RecordReader<KEYIN, VALUEIN> reader,
            RecordWriter<KEYOUT, VALUEOUT> writer, OutputCommitter committer, StatusReporter reporter,
            InputSplit split) {
        super(conf, taskAttemptID);
        this.reader = reader;
        this.writer = writer;
        this.split = split;
    }

    @Override
    public InputSplit getInputSplit() {
        return split;
    }

    @Override
    public boolean nextKeyValue() throws IOException, InterruptedException {
        return reader.nextKeyValue();
    }

    @Override
    public KEYIN getCurrentKey() throws IOException, InterruptedException {
        return reader.getCurrentKey();
    }

    @Override
    public VALUEIN getCurrentValue() throws IOException, InterruptedException {
        return reader.getCurrentValue();
    }

    @Override
    public void write(KEYOUT key, VALUEOUT value) throws IOException, InterruptedException {
        writer.write(key, value);
    }
}
