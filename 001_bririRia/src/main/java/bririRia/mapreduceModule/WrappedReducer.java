package bririRia.mapreduceModule;

import java.io.IOException;

import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.output.OutputFormat;

/**
 * Turns a ReduceContext into the Reducer.Context that a reducer's run takes.
 */
public class WrappedReducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

    /**
     * Generic in its own type parameters, so that a WrappedReducer made with the diamond operator
     * can wrap a context of any types.
     */
    public <A, B, C, D> Reducer<A, B, C, D>.Context getReducerContext(ReduceContext<A, B, C, D> reduceContext) {
        WrappedReducer<A, B, C, D> wrapped = new WrappedReducer<A, B, C, D>();
        return wrapped.new Context(reduceContext);
    }

    /**
     * Hands every call to the wrapped ReduceContext.
     */
    public class Context extends Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT>.Context {

        protected ReduceContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> reduceContext;

        public Context(ReduceContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> reduceContext) {
            this.reduceContext = reduceContext;
        }

        @Override
        public boolean nextKey() throws IOException, InterruptedException {
            return reduceContext.nextKey();
        }

        @Override
        public KEYIN getCurrentKey() throws IOException, InterruptedException {
            return reduceContext.getCurrentKey();
        }

        @Override
        public Iterable<VALUEIN> getValues() throws IOException, InterruptedException {
            return reduceContext.getValues();
        }

        @Override
        public void write(KEYOUT key, VALUEOUT value) throws IOException, InterruptedException {
            reduceContext.write(key, value);
        }

        @Override
        public TaskAttemptID getTaskAttemptID() {
            return reduceContext.getTaskAttemptID();
        }

        @Override
        public Configuration getConfiguration() {
            return reduceContext.getConfiguration();
        }

        @Override
        public JobID getJobID() {
            return reduceContext.getJobID();
        }

        @Override
        public Path getWorkingDirectory() throws IOException {
            return reduceContext.getWorkingDirectory();
        }

        @Override
        public int getNumReduceTasks() {
            return reduceContext.getNumReduceTasks();
        }

        @Override
        public Class getMapOutputKeyClass() {
            return reduceContext.getMapOutputKeyClass();
        }

        @Override
        public Class getMapOutputValueClass() {
            return reduceContext.getMapOutputValueClass();
        }

        @Override
        public Class<?> getOutputKeyClass() {
            return reduceContext.getOutputKeyClass();
        }

        @Override
        public Class<?> getOutputValueClass() {
            return reduceContext.getOutputValueClass();
        }

        @Override
        public Class<? extends Mapper<?, ?, ?, ?>> getMapperClass() throws ClassNotFoundException {
            return reduceContext.getMapperClass();
        }

        @Override
        public Class<? extends Reducer<?, ?, ?, ?>> getReducerClass() throws ClassNotFoundException {
            return reduceContext.getReducerClass();
        }

        @Override
        public Class<? extends InputFormat<?, ?>> getInputFormatClass() throws ClassNotFoundException {
            return reduceContext.getInputFormatClass();
        }

        @Override
        public Class<? extends OutputFormat<?, ?>> getOutputFormatClass() throws ClassNotFoundException {
            return reduceContext.getOutputFormatClass();
        }

        @Override
        public Class<? extends Partitioner> getPartitionerClass() throws ClassNotFoundException {
            return reduceContext.getPartitionerClass();
        }

        @Override
        public RawComparator<?> getSortComparator() {
            return reduceContext.getSortComparator();
        }

        @Override
        public String getJar() {
            return reduceContext.getJar();
        }

        @Override
        public String getJobName() {
            return reduceContext.getJobName();
        }
    }
}
