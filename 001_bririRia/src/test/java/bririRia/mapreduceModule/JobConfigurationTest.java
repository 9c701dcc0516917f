package bririRia.mapreduceModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Test;

import bririRia.entity.JobTask;
import bririRia.entity.MapTask;
import bririRia.entity.Task;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.mapreduceModule.io.IntWritable;
import bririRia.mapreduceModule.io.NullWritable;
import bririRia.mapreduceModule.output.TextFileOutputFormat;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.test.nodeModule.JobFactory;

/**
 * A slave rebuilds a task from the configuration it receives, so the job's settings must survive
 * serialization inside the messages that carry tasks and jobs.
 */
public class JobConfigurationTest {

    @Test(timeout = 10000)
    public void aTaskRebuiltFromItsReceivedConfigurationHasTheJobSettings() throws Exception {
        Job job = JobFactory.sorter();
        job.setJobID(new JobID("urn:jxta:master", 0));
        TaskAttemptID attempt = new TaskAttemptID(new TaskID(job.getJobID(), TaskType.MAP, 0), 1);
        JobTask jobTask = new JobTask(new MapTask(job.getConfiguration(), attempt), "urn:jxta:slave");
        LinkedList<Task> tasks = new LinkedList<Task>();
        tasks.add(jobTask.getTask());

        MessageEvent received = (MessageEvent) roundTrip(new MessageEvent(EventType.TASK_ASSIGNED, tasks, "urn:jxta:master"));
        Task task = ((LinkedList<Task>) received.getParam(0)).getFirst();
        TaskAttemptContext context = new TaskAttemptContextImpl(task.getConf(), task.getTaskAttID());

        assertEquals(JobFactory.SorterMapper.class, context.getMapperClass());
        assertEquals(JobFactory.SorterReducer.class, context.getReducerClass());
        assertEquals(TextFileInputFormat.class, context.getInputFormatClass());
        assertEquals(TextFileOutputFormat.class, context.getOutputFormatClass());
        assertEquals(IntWritable.class, context.getMapOutputKeyClass());
        assertEquals(NullWritable.class, context.getMapOutputValueClass());
        assertEquals(HashPartitioner.class, context.getPartitionerClass());
        assertEquals(3, context.getNumReduceTasks());
        assertEquals(job.getJobID(), context.getJobID());

        // the primary matches a received copy of a JobTask with its own record
        HashSet<JobTask> assigned = new HashSet<JobTask>();
        assigned.add(jobTask);
        assertTrue(assigned.remove(roundTrip(jobTask)));
    }

    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
