package bririRia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.Path;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.TaskType;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.IntWritable;
import bririRia.mapreduceModule.io.NullWritable;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.output.MapRecordWriter;

/**
 * The map side of a distributed task: MapRecordWriter spreads the pairs over the reduce partitions
 * and MapTaskRunner.sortOutput publishes each partition sorted.
 */
public class MapSideTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void mapOutputIsPartitionedByKeyAndPublishedSorted() throws Exception {
        Configuration conf = conf();
        TaskAttemptID attempt = new TaskAttemptID(new TaskID(new JobID("node", 1), TaskType.MAP, 4), 1);
        TaskAttemptContextImpl context = new TaskAttemptContextImpl(conf, attempt);

        List<Integer> written = new ArrayList<Integer>();
        Random r = new Random(7);
        MapRecordWriter<IntWritable, NullWritable> writer = new MapRecordWriter<IntWritable, NullWritable>(attempt, context,
                IntWritable.class, NullWritable.class);
        for (int i = 0; i < 300; i++) {
            int n = r.nextInt(100) - 50;
            written.add(n);
            writer.write(new IntWritable(n), NullWritable.get());
        }
        writer.close(context);

        MapTaskRunner runner = new MapTaskRunner(new SlaveTask(new MapTask(conf, attempt), "primary"), null);
        runner.taskAttContext = context;
        assertTrue(runner.sortOutput());

        List<Integer> read = new ArrayList<Integer>();
        Deserializer<IntWritable> keys = new SerializationFactory(conf).getDeserializer(IntWritable.class);
        Deserializer<NullWritable> values = new SerializationFactory(conf).getDeserializer(NullWritable.class);
        for (int p = 0; p < 3; p++) {
            File published = new File(tmp.getRoot(), "J/tmp/map/output/partition_" + p + "_4");
            assertTrue(new File(published.getPath() + ".check").exists());
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(published)));
            keys.open(in);
            values.open(in);
            int previous = Integer.MIN_VALUE;
            while (in.available() > 0) {
                int n = keys.deserialize(null).getValue();
                values.deserialize(null);
                assertEquals("partition of " + n, p, (n & Integer.MAX_VALUE) % 3);
                assertTrue(previous <= n);
                previous = n;
                read.add(n);
            }
            in.close();
        }
        Collections.sort(written);
        Collections.sort(read);
        assertEquals(written, read);
    }

    @Test(timeout = 30000)
    public void aPartitionWithoutRecordsIsPublishedEmpty() throws Exception {
        Configuration conf = conf();
        TaskAttemptID attempt = new TaskAttemptID(new TaskID(new JobID("node", 1), TaskType.MAP, 2), 1);
        TaskAttemptContextImpl context = new TaskAttemptContextImpl(conf, attempt);
        MapRecordWriter<IntWritable, NullWritable> writer = new MapRecordWriter<IntWritable, NullWritable>(attempt, context,
                IntWritable.class, NullWritable.class);
        writer.write(new IntWritable(3), NullWritable.get());
        writer.close(context);

        MapTaskRunner runner = new MapTaskRunner(new SlaveTask(new MapTask(conf, attempt), "primary"), null);
        runner.taskAttContext = context;
        assertTrue(runner.sortOutput());
        assertEquals(0, new File(tmp.getRoot(), "J/tmp/map/output/partition_1_2").length());
        assertTrue(new File(tmp.getRoot(), "J/tmp/map/output/partition_2_2.check").exists());
    }

    /** A job of IntWritable keys with three reduce tasks, working in the temporary folder. */
    private Configuration conf() throws Exception {
        Job job = new Job();
        job.setMapOutputKeyClass(IntWritable.class);
        job.setMapOutputValueClass(NullWritable.class);
        job.setNumReduceTasks(3);
        Configuration conf = job.getConfiguration();
        conf.set("mapreduce.task.tmp.dir", "J/tmp/");
        conf.set("mapreduce.map.output.dir", "J/tmp/map/output/");
        conf.set("mapreduce.job.working.dir", new Path(tmp.getRoot().getPath()).toString());
        return conf;
    }
}
