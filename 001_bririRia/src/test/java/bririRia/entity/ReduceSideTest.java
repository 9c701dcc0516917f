package bririRia.entity;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.Reducer;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.TaskType;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.IntWritable;
import bririRia.mapreduceModule.io.StringWritable;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;
import bririRia.mapreduceModule.output.RecordWriter;
import bririRia.mapreduceModule.output.TextFileOutputFormat;
import bririRia.test.nodeModule.JobFactory;

/**
 * The reduce side of a distributed task: the merged partition file is read back with equal
 * consecutive keys grouped, reduced, and written as text lines to output_<task number>.
 */
public class ReduceSideTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void reducerGetsEachKeyOnceWithAllItsValues() throws Exception {
        Job job = JobFactory.wordCount();
        Configuration conf = job.getConfiguration();
        conf.set("mapreduce.job.working.dir", tmp.getRoot().getPath());
        conf.set("mapreduce.reduce.output.dir", "J/output/");
        TaskAttemptID attempt = new TaskAttemptID(new TaskID(new JobID("node", 1), TaskType.REDUCE, 2), 1);
        TaskAttemptContextImpl context = new TaskAttemptContextImpl(conf, attempt);

        File partition = tmp.newFile("partition_2");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(partition));
        SerializationFactory sf = new SerializationFactory(conf);
        Serializer<StringWritable> keys = sf.getSerializer(StringWritable.class);
        Serializer<IntWritable> values = sf.getSerializer(IntWritable.class);
        keys.open(out);
        values.open(out);
        String[] sortedKeys = {"a", "a", "b", "c", "c", "c"};
        for (String key : sortedKeys) {
            keys.serialize(new StringWritable(key));
            values.serialize(new IntWritable(2));
        }
        out.close();

        Reducer<StringWritable, IntWritable, StringWritable, IntWritable> reducer = new JobFactory.WordCountReducer();
        RecordWriter<StringWritable, IntWritable> output = new TextFileOutputFormat<StringWritable, IntWritable>()
                .getRecordWriter(context);
        Reducer<StringWritable, IntWritable, StringWritable, IntWritable>.Context reducerContext = ReduceTaskRunner
                .createReduceContext(reducer, conf, attempt, partition.getPath(), null, null, output, null, null, null,
                        (Class<StringWritable>) context.getMapOutputKeyClass(),
                        (Class<IntWritable>) context.getMapOutputValueClass());
        reducer.run(reducerContext);
        output.close(reducerContext);

        assertEquals(Arrays.asList("a 4", "b 2", "c 6"),
                Files.readAllLines(new File(tmp.getRoot(), "J/output/output_2").toPath(), StandardCharsets.UTF_8));
    }
}
