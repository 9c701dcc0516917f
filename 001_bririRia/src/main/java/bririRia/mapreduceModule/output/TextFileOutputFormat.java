package bririRia.mapreduceModule.output;

import java.io.IOException;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.OutputCommitter;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.conf.Configuration;

/**
 * Writes each reduce task's pairs as text lines through LineRecordWriter.
 */
public class TextFileOutputFormat<K, V> extends OutputFormat<K, V> {

    public static final String OUTPUT_PATH = "mapreduce.output.output_path";

    /**
     * Add a Output Path in the configuration.
     *
     * @param job the job to modify
     * @param path path to an output file to be added
     */
    public static void addOutputPath(Job job, String path) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Checks for the validity of the output-specification for the job.
     *
     * @param context information about the job
     */
    @Override
    public void checkOutputSpecs(JobContext context) throws IOException, InterruptedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gets the record writer for the given task.
     *
     * @param context the information about the current task.
     * @return a {@link LineRecordWriter} writing to the reduce output directory.
     */
    @Override
    public RecordWriter<K, V> getRecordWriter(TaskAttemptContext context) throws IOException, InterruptedException {
        Configuration conf = context.getConfiguration();
        // Output goes under the working directory, e.g. working dir "w" and output dir "out" give
        // "w/out". LineRecordWriter then appends "/output_<taskId>".
        String outputDirPath = context.getWorkingDirectory() + "/" + conf.get("mapreduce.reduce.output.dir");
        return new LineRecordWriter<K, V>(context, outputDirPath);
    }

    @Override
    public OutputCommitter getOutputCommitter(TaskAttemptContext context) throws IOException, InterruptedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
