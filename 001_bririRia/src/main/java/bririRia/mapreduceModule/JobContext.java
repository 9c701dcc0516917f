package bririRia.mapreduceModule;

import java.io.IOException;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.output.OutputFormat;

/**
 * A read-only view of a job's settings. Every setting is read from the configuration, so a task
 * rebuilt from its configuration sees the job's classes.
 */
public interface JobContext {

    public static final String JOB_NAME = "mapreduce.job.name";
    public static final String JAR = "mapreduce.job.jar";
    public static final String WORKING_DIR = "mapreduce.job.working.dir";
    public static final String NUM_REDUCES = "mapreduce.job.reduces";
    public static final String MAP_CLASS_ATTR = "mapreduce.job.map.class";
    public static final String REDUCE_CLASS_ATTR = "mapreduce.job.reduce.class";
    public static final String INPUT_FORMAT_CLASS_ATTR = "mapreduce.job.inputformat.class";
    public static final String OUTPUT_FORMAT_CLASS_ATTR = "mapreduce.job.outputformat.class";
    public static final String PARTITIONER_CLASS_ATTR = "mapreduce.job.partitioner.class";
    public static final String MAP_OUTPUT_KEY_CLASS = "mapreduce.map.output.key.class";
    public static final String MAP_OUTPUT_VALUE_CLASS = "mapreduce.map.output.value.class";
    public static final String OUTPUT_KEY_CLASS = "mapreduce.job.output.key.class";
    public static final String OUTPUT_VALUE_CLASS = "mapreduce.job.output.value.class";

    public Configuration getConfiguration();

    public JobID getJobID();

    /**
     * The directory that the job's relative paths are joined to, from mapreduce.job.working.dir.
     */
    public Path getWorkingDirectory() throws IOException;

    /**
     * 1 when not set.
     */
    public int getNumReduceTasks();

    /**
     * The job's output key class when not set.
     */
    public Class getMapOutputKeyClass();

    /**
     * The job's output value class when not set.
     */
    public Class getMapOutputValueClass();

    public Class<?> getOutputKeyClass();

    public Class<?> getOutputValueClass();

    /**
     * Mapper, which passes its input on unchanged, when not set.
     */
    public Class<? extends Mapper<?, ?, ?, ?>> getMapperClass() throws ClassNotFoundException;

    /**
     * Reducer, which writes each value with its key, when not set.
     */
    public Class<? extends Reducer<?, ?, ?, ?>> getReducerClass() throws ClassNotFoundException;

    /**
     * TextFileInputFormat when not set.
     */
    public Class<? extends InputFormat<?, ?>> getInputFormatClass() throws ClassNotFoundException;

    /**
     * TextFileOutputFormat when not set.
     */
    public Class<? extends OutputFormat<?, ?>> getOutputFormatClass() throws ClassNotFoundException;

    /**
     * HashPartitioner when not set.
     */
    public Class<? extends Partitioner> getPartitionerClass() throws ClassNotFoundException;

    /**
     * Orders map output keys by their natural order.
     */
    public RawComparator<?> getSortComparator();

    public String getJar();

    public String getJobName();
}
