/*
 * Defines the two steps of reading job input: cutting it into a list of InputSplits, then creating
 * a RecordReader that turns one split into key/value records.
 */
package bririRia.mapreduceModule.input;

import java.io.IOException;
import java.util.List;

import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.TaskAttemptContext;

public abstract class InputFormat<K extends Object, V extends Object> {

    public abstract List<InputSplit> getSplits(JobContext context)
            throws IOException, InterruptedException;

    public abstract RecordReader<K, V> createRecordReader(InputSplit split,
            TaskAttemptContext context)
            throws IOException, InterruptedException;
}
