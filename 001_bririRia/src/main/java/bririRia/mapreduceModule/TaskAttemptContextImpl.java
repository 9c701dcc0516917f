package bririRia.mapreduceModule;

import bririRia.mapreduceModule.conf.Configuration;

/**
 * A task attempt's context, read from the configuration the task carries.
 */
public class TaskAttemptContextImpl extends JobContextImpl implements TaskAttemptContext {

    private final TaskAttemptID taskAttemptID;

    public TaskAttemptContextImpl(Configuration conf, TaskAttemptID taskAttemptID) {
        super(conf, taskAttemptID.getJobID());
        this.taskAttemptID = taskAttemptID;
    }

    @Override
    public TaskAttemptID getTaskAttemptID() {
        return taskAttemptID;
    }
}
