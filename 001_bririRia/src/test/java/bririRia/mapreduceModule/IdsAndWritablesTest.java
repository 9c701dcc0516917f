package bririRia.mapreduceModule;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

/**
 * Task attempt IDs travel as strings, and the next attempt of a task is numbered after the
 * highest one the job manager has.
 */
public class IdsAndWritablesTest {

    @Test(timeout = 10000)
    public void taskAttemptIDReadsBackFromItsString() {
        JobID jobID = new JobID("urn:jxta:cbid-59616261646162614A78746150325033", 7);
        for (TaskType type : TaskType.values()) {
            TaskAttemptID id = new TaskAttemptID(new TaskID(jobID, type, 12), 3);
            assertEquals(id, TaskAttemptID.forName(id.toString()));
        }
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
}
