package bririRia.mapreduceModule;

import java.io.IOException;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.output.OutputFormat;
import bririRia.util.ClassLoaderUtil;

/**
 * A job to submit. The setters store class names in the configuration, so the job can be sent to a
 * master before that master has the job's jars.
 */
public class Job extends JobContextImpl {

    private JobStatus status = new JobStatus();

    public Job() throws IOException {
        super(new Configuration(), null);
    }

    public void setJobID(JobID jobID) {
        this.jobID = jobID;
    }

    public void setJobName(String name) {
        conf.set(JOB_NAME, name);
    }

    public JobStatus getStatus() {
        return status;
    }

    public JobStatus.State getJobState() {
        return status.getState();
    }

    public void setJobState(JobStatus.State state) {
        status.setState(state);
    }

    public void setWorkingDirectory(Path dir) {
        conf.set(WORKING_DIR, dir.toString());
    }

    public void setInputFormatClass(Class<? extends InputFormat> cls) {
        conf.setClass(INPUT_FORMAT_CLASS_ATTR, cls, InputFormat.class);
    }

    public void setOutputFormatClass(Class<? extends OutputFormat> cls) {
        conf.setClass(OUTPUT_FORMAT_CLASS_ATTR, cls, OutputFormat.class);
    }

    public void setMapperClass(Class<? extends Mapper> cls) {
        conf.setClass(MAP_CLASS_ATTR, cls, Mapper.class);
    }

    public void setReducerClass(Class<? extends Reducer> cls) {
        conf.setClass(REDUCE_CLASS_ATTR, cls, Reducer.class);
    }

    public void setMapOutputKeyClass(Class<?> cls) {
        conf.setClass(MAP_OUTPUT_KEY_CLASS, cls, Object.class);
    }

    public void setMapOutputValueClass(Class<?> cls) {
        conf.setClass(MAP_OUTPUT_VALUE_CLASS, cls, Object.class);
    }

    public void setOutputKeyClass(Class<?> cls) {
        conf.setClass(OUTPUT_KEY_CLASS, cls, Object.class);
    }

    public void setOutputValueClass(Class<?> cls) {
        conf.setClass(OUTPUT_VALUE_CLASS, cls, Object.class);
    }

    /**
     * Sets the jar that holds the given class; leaves the jar unset when the class is not in a
     * jar.
     */
    public void setJarByClass(Class<?> cls) {
        String jar = ClassLoaderUtil.findContainingJar(cls);
        if (jar != null) {
            setJar(jar);
        }
    }

    public void setJar(String jar) {
        conf.set(JAR, jar);
    }

    public void setNumReduceTasks(int tasks) {
        conf.setInt(NUM_REDUCES, tasks);
    }

    @Override
    public String toString() {
        return "Job [jobID=" + jobID + " name=" + getJobName() + " state=" + status.getState() + "]";
    }
}
