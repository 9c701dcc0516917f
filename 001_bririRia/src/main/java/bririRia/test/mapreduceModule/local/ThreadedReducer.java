/*
 * Runs one reduce task on its own thread and then meets the other task threads at a shared
 * CyclicBarrier. runNewReducer creates the configured reducer and output format by reflection,
 * takes the output format's record writer, and builds the path of this task's partition file from
 * the working directory, two configuration values and the task id. createReduceContext turns that
 * path, the writer and the map output key and value classes into a ReduceContextImpl and wraps it
 * as the Reducer.Context that reducer.run consumes. Checked exceptions from either stage are
 * logged, not rethrown.
 */
package bririRia.test.mapreduceModule.local;

import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.mapreduceModule.Counter;
import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.OutputCommitter;
import bririRia.mapreduceModule.RawComparator;
import bririRia.mapreduceModule.ReduceContext;
import bririRia.mapreduceModule.ReduceContextImpl;
import bririRia.mapreduceModule.Reducer;
import bririRia.mapreduceModule.StatusReporter;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.WrappedReducer;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.output.OutputFormat;
import bririRia.mapreduceModule.output.RecordWriter;
import bririRia.mapreduceModule.util.ReflectionUtils;

 class ThreadedReducer extends Thread{

    private JobContext jobContext;
    private TaskAttemptID taskAttID;
    /**
     * Awaited once at the end of run, so its party count has to include this thread.
     */
    private CyclicBarrier cb;

    public ThreadedReducer(TaskAttemptID taskAttID, JobContext jobContext, CyclicBarrier cb) {
        this.jobContext = jobContext;
        this.taskAttID = taskAttID;
        this.cb = cb;
    }
    
    @Override
    public void run() {
        try {

            try {
                runNewReducer(jobContext, null);
            } finally {
                // Reached whether the reduce task returns normally or throws. The catch blocks
                // then log any error.
                cb.await();
            }
        } catch (BrokenBarrierException ex) {
            // Logged under LocalExecutor's logger name, as are the other three cases.
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    private <INKEY,INVALUE,OUTKEY,OUTVALUE>
    void runNewReducer(
            JobContext jobContext,
            RawComparator<INKEY> comparator
    ) throws IOException, InterruptedException, ClassNotFoundException {

        Configuration jobConf = jobContext.getConfiguration();

        // make a reducer
        TaskAttemptContext taskContext = new TaskAttemptContextImpl(jobConf, taskAttID);
        Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE> reducer =
                (Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE>)
                        ReflectionUtils.newInstance(taskContext.getReducerClass(), jobConf);

        OutputFormat<OUTKEY,OUTVALUE> outputFormat =
                (OutputFormat<OUTKEY,OUTVALUE>)ReflectionUtils.newInstance(taskContext.getOutputFormatClass(), jobConf);
        // The writer comes from the job's output format, so reduce output goes wherever that
        // format writes, unlike the map side's MapRecordWriter.
        RecordWriter<OUTKEY,OUTVALUE> output = outputFormat.getRecordWriter(taskContext);
        
        
        
        // Only the working directory is followed by a slash; the two configuration values are
        // appended as they are, so they must carry their own separators. For example, working
        // directory /work, tmp dir tmp/ and input dir reduce/ give /work/tmp/reduce/.
        String partitionFile=jobContext.getWorkingDirectory()+"/"+jobConf.get("mapreduce.task.tmp.dir")+jobConf.get("mapreduce.reduce.input.dir");
        // Appends partition_ and the numeric task id, so in the example above task 3 reads
        // /work/tmp/reduce/partition_3. Each reduce task therefore reads the file for its own
        // partition number.
        partitionFile = partitionFile+"partition_"+taskAttID.getTaskID().getId();
        
		// The reducer gets its input through this context, which is built from partitionFile
		// rather than from a record reader. Counters, committer and reporter are passed as null.
		Reducer.Context reducerContext = 
                    createReduceContext(reducer, jobConf, taskAttID, 
                                         partitionFile, null, 
                                         null,
                                         output, null,  
                                         null, comparator, jobContext.getMapOutputKeyClass(),
                                         jobContext.getMapOutputValueClass());
        

        try {
            reducer.run(reducerContext);
        } finally {
            // The output format's writer is closed once reducer.run returns or throws.
            output.close(reducerContext);
        }

    }

    /**
     * Static and driven only by its arguments. It builds the ReduceContextImpl from the partition
     * file path, writer, committer, reporter, and key and value classes, then returns the
     * WrappedReducer view of it that Reducer.run expects.
     */
    protected static <INKEY,INVALUE,OUTKEY,OUTVALUE>
    Reducer<INKEY,INVALUE,OUTKEY,OUTVALUE>.Context
    createReduceContext(Reducer<INKEY,INVALUE,
                                                            OUTKEY,OUTVALUE> reducer,
                        			Configuration job,
                                     	TaskAttemptID taskId, 
                                     	String partitionsFile,
                                     	Counter inputKeyCounter,
                                     	Counter inputValueCounter,
                                     	RecordWriter<OUTKEY,OUTVALUE> output, 
                                     	OutputCommitter committer, 
                                     	StatusReporter reporter,
                                     	RawComparator<INKEY> comparator,
                                     	Class<INKEY> keyClass, Class<INVALUE> valueClass
    ) throws IOException, InterruptedException {
		
    	// keyClass and valueClass are the job's map output classes, which describe the records
    	// written into the partition file.
    	ReduceContext<INKEY,INVALUE,OUTKEY,OUTVALUE> reduceContext =
                new ReduceContextImpl<INKEY,INVALUE,OUTKEY,OUTVALUE>(job, taskId, 
                                                                partitionsFile, 
                                                                output, 
                                                                committer, 
                                                                reporter, 
                                                                keyClass, 
                                                                valueClass);

        Reducer<INKEY,INVALUE,OUTKEY,OUTVALUE>.Context 
             reducerContext =
                new WrappedReducer<INKEY, INVALUE, OUTKEY, OUTVALUE>().getReducerContext(reduceContext);

        return reducerContext;
      }

    
}
