package bririRia.mapreduceModule.output;

import java.io.IOException;

import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.OutputCommitter;
import bririRia.mapreduceModule.TaskAttemptContext;

/**
 * Decides where a job's output goes: a writer for each task, a check on the job's output spec, and
 * a committer.
 */
public abstract class OutputFormat<K, V> {
    /**
     * Gets the record writer for the given task.
     *
     * @param context the information about the current task.
     * @return a RecordWriter to write the output for the job.
     */
    public abstract RecordWriter<K, V> getRecordWriter(TaskAttemptContext context)
            throws IOException, InterruptedException;

    /**
     * Checks for the validity of the output-specification for the job.
     *
     * @param context information about the job
     */
    public abstract void checkOutputSpecs(JobContext context)
            throws IOException, InterruptedException;

    /**
     * Get the output committer for this output format. This is responsible for
     * ensuring the output is committed correctly.
     *
     * @param context the task context
     * @return an output committer
     */
    public abstract OutputCommitter getOutputCommitter(TaskAttemptContext context)
            throws IOException, InterruptedException;
}
