package bririRia.mapreduceModule;

/**
 * The settings of a job as seen by one attempt of one of its tasks.
 */
public interface TaskAttemptContext extends JobContext {

    public TaskAttemptID getTaskAttemptID();
}
