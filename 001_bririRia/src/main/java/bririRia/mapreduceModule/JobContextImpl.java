package bririRia.mapreduceModule;

import java.io.IOException;
import java.io.Serializable;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.mapreduceModule.output.OutputFormat;
import bririRia.mapreduceModule.output.TextFileOutputFormat;

/**
 * Reads every setting of a job from its configuration.
 */
public class JobContextImpl implements JobContext, Serializable {

    protected Configuration conf;
    protected JobID jobID;

    public JobContextImpl(Configuration conf, JobID jobID) {
        this.conf = conf;
        this.jobID = jobID;
    }

    @Override
    public Configuration getConfiguration() {
        return conf;
    }

    @Override
    public JobID getJobID() {
        return jobID;
    }

    @Override
    public Path getWorkingDirectory() throws IOException {
        return new Path(conf.get(WORKING_DIR, System.getProperty("user.dir")));
    }

    @Override
    public int getNumReduceTasks() {
        return conf.getInt(NUM_REDUCES, 1);
    }

    @Override
    public Class getMapOutputKeyClass() {
        return conf.getClass(MAP_OUTPUT_KEY_CLASS, getOutputKeyClass(), Object.class);
    }

    @Override
    public Class getMapOutputValueClass() {
        return conf.getClass(MAP_OUTPUT_VALUE_CLASS, getOutputValueClass(), Object.class);
    }

    @Override
    public Class<?> getOutputKeyClass() {
        return conf.getClass(OUTPUT_KEY_CLASS, null, Object.class);
    }

    @Override
    public Class<?> getOutputValueClass() {
        return conf.getClass(OUTPUT_VALUE_CLASS, null, Object.class);
    }

    @Override
    public Class<? extends Mapper<?, ?, ?, ?>> getMapperClass() throws ClassNotFoundException {
        return (Class<? extends Mapper<?, ?, ?, ?>>) getClass(MAP_CLASS_ATTR, Mapper.class);
    }

    @Override
    public Class<? extends Reducer<?, ?, ?, ?>> getReducerClass() throws ClassNotFoundException {
        return (Class<? extends Reducer<?, ?, ?, ?>>) getClass(REDUCE_CLASS_ATTR, Reducer.class);
    }

    @Override
    public Class<? extends InputFormat<?, ?>> getInputFormatClass() throws ClassNotFoundException {
        return (Class<? extends InputFormat<?, ?>>) getClass(INPUT_FORMAT_CLASS_ATTR, TextFileInputFormat.class);
    }

    @Override
    public Class<? extends OutputFormat<?, ?>> getOutputFormatClass() throws ClassNotFoundException {
        return (Class<? extends OutputFormat<?, ?>>) getClass(OUTPUT_FORMAT_CLASS_ATTR, TextFileOutputFormat.class);
    }

    @Override
    public Class<? extends Partitioner> getPartitionerClass() throws ClassNotFoundException {
        return (Class<? extends Partitioner>) getClass(PARTITIONER_CLASS_ATTR, HashPartitioner.class);
    }

    @Override
    public RawComparator<?> getSortComparator() {
        return new NaturalOrderComparator();
    }

    @Override
    public String getJar() {
        return conf.get(JAR);
    }

    @Override
    public String getJobName() {
        return conf.get(JOB_NAME, "");
    }

    private Class<?> getClass(String name, Class<?> defaultValue) throws ClassNotFoundException {
        String className = conf.get(name);
        return className == null ? defaultValue : conf.getClassByName(className);
    }

    /**
     * Compares keys that are Comparable, as the Writables are.
     */
    private static class NaturalOrderComparator implements RawComparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            return ((Comparable<Object>) o1).compareTo(o2);
        }
    }
}
