package bririRia.mapreduceModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.TreeSet;

import org.junit.Test;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.IntWritable;
import bririRia.mapreduceModule.io.NullWritable;
import bririRia.mapreduceModule.io.StringWritable;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;

/**
 * Task attempt IDs travel as strings and name directories; map output travels as alternating
 * serialized keys and values.
 */
public class IdsAndWritablesTest {

    @Test(timeout = 10000)
    public void taskAttemptIDReadsBackFromItsString() {
        JobID jobID = new JobID("urn:jxta:cbid-59616261646162614A78746150325033", 7);
        assertEquals("job_urn:jxta:cbid-59616261646162614A78746150325033_0007", jobID.toString());
        for (TaskType type : TaskType.values()) {
            TaskAttemptID id = new TaskAttemptID(new TaskID(jobID, type, 12), 3);
            TaskAttemptID read = TaskAttemptID.forName(id.toString());
            assertEquals(id, read);
            assertEquals(id.hashCode(), read.hashCode());
            assertEquals(jobID, read.getJobID());
            assertEquals(type, read.getTaskType());
            assertEquals(12, read.getTaskID().getId());
            assertEquals(3, read.getId());
            String s = id.toString();
            assertTrue(s.substring(s.lastIndexOf(TaskID.getRepresentingCharacter(type))).startsWith(
                    TaskID.getRepresentingCharacter(type) + "_000012_3"));
        }
        // LocalExecutor's counter is a truncated clock and may be negative
        TaskAttemptID local = new TaskAttemptID(new TaskID(new JobID("0", -2089292041), TaskType.MAP, 0), 1);
        assertEquals(local, TaskAttemptID.forName(local.toString()));
    }

    @Test(timeout = 10000)
    public void attemptsOfATaskOrderByAttemptNumber() {
        TaskID task = new TaskID(new JobID("n", 1), TaskType.MAP, 2);
        TreeSet<TaskAttemptID> attempts = new TreeSet<TaskAttemptID>();
        attempts.add(new TaskAttemptID(task, 10));
        attempts.add(new TaskAttemptID(task, 2));
        attempts.add(new TaskAttemptID(task, 9));
        assertEquals(10, attempts.last().getId());
        assertEquals(2, attempts.first().getId());
    }

    @Test(timeout = 10000, expected = IllegalArgumentException.class)
    public void aStringThatIsNoAttemptIDIsRefused() {
        TaskAttemptID.forName("task_n_0001_m_000002");
    }

    @Test(timeout = 10000)
    public void writablesReadBackFromOneStream() throws Exception {
        SerializationFactory sf = new SerializationFactory(new Configuration());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer<StringWritable> strings = sf.getSerializer(StringWritable.class);
        Serializer<IntWritable> ints = sf.getSerializer(IntWritable.class);
        Serializer<NullWritable> nulls = sf.getSerializer(NullWritable.class);
        String[] words = {"città", "", "word"};
        for (int i = 0; i < words.length; i++) {
            // MapRecordWriter opens the serializers again before each record
            strings.open(out);
            strings.serialize(new StringWritable(words[i]));
            ints.open(out);
            ints.serialize(new IntWritable(-i));
            nulls.open(out);
            nulls.serialize(NullWritable.get());
        }
        out.close();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Deserializer<StringWritable> stringsIn = sf.getDeserializer(StringWritable.class);
        Deserializer<IntWritable> intsIn = sf.getDeserializer(IntWritable.class);
        Deserializer<NullWritable> nullsIn = sf.getDeserializer(NullWritable.class);
        stringsIn.open(in);
        intsIn.open(in);
        nullsIn.open(in);
        int i = 0;
        while (in.available() > 0) {
            assertEquals(new StringWritable(words[i]), stringsIn.deserialize(null));
            assertEquals(new IntWritable(-i), intsIn.deserialize(null));
            assertEquals(NullWritable.get(), nullsIn.deserialize(null));
            i++;
        }
        assertEquals(words.length, i);
    }
}
