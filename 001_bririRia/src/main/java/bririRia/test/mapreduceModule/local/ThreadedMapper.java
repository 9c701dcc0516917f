/*
 * Runs one map task on its own thread against a single input split, then waits at a shared
 * CyclicBarrier so that the code holding the barrier can tell when every task thread is done. run
 * calls runNewMapper, which builds a task context from the job configuration and creates the
 * configured mapper and input format by reflection. It then opens a record reader on the split and
 * a MapRecordWriter for the map output, and hands both to the mapper through a wrapped map
 * context. Checked exceptions are logged rather than rethrown.
 */
package bririRia.test.mapreduceModule.local;

import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.MapContext;
import bririRia.mapreduceModule.MapContextImpl;
import bririRia.mapreduceModule.Mapper;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.WrappedMapper;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.input.RecordReader;
import bririRia.mapreduceModule.output.MapRecordWriter;
import bririRia.mapreduceModule.output.RecordWriter;
import bririRia.mapreduceModule.util.ReflectionUtils;

public class ThreadedMapper extends Thread{

    private JobContext jobContext;
    private TaskAttemptID taskAttID;
    private InputSplit inputSplit;
    
    /**
     * Shared with the other task threads and awaited once per run, so its party count has to
     * include this thread for the barrier to trip.
     */
    CyclicBarrier cb;
    
    public ThreadedMapper(TaskAttemptID taskAttID, JobContext jobContext, InputSplit inputSplit, CyclicBarrier cb) {
        this.taskAttID = taskAttID;
        this.jobContext = jobContext;
        this.inputSplit = inputSplit;
        this.cb = cb;
    }
    
    
    @Override
    public void run() {
        try {
            try {
                runNewMapper(jobContext, inputSplit);
            } finally {
                // Reached whether or not the map task returns normally, so every party arrives.
                cb.await();
            }
        } catch (BrokenBarrierException ex) {
            // Errors are logged under LocalExecutor's logger name, not this class's. A
            // BrokenBarrierException means another party was interrupted or timed out, or the
            // barrier was reset.
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   private <INKEY,INVALUE,OUTKEY,OUTVALUE>
    void runNewMapper(
        JobContext jobContext,
        InputSplit split) throws IOException,
                                 ClassNotFoundException,
                                 InterruptedException {
    	// The mapper and input format classes are read from this configuration through the task
    	// context, so both must be set on the job before the thread starts.
    	Configuration conf = jobContext.getConfiguration();
        // make a task context so we can get the classes
        TaskAttemptContext taskContext =
        new TaskAttemptContextImpl(conf, taskAttID);
        // make a mapper
        Mapper<INKEY,INVALUE,OUTKEY,OUTVALUE> mapper =
        (Mapper<INKEY,INVALUE,OUTKEY,OUTVALUE>)
        ReflectionUtils.newInstance(taskContext.getMapperClass(), conf);
        // make the input format
        InputFormat<INKEY,INVALUE> inputFormat =
        (InputFormat<INKEY,INVALUE>)
        ReflectionUtils.newInstance(taskContext.getInputFormatClass(), conf);
        
        // make the record reader
        RecordReader<INKEY,INVALUE> input =
        inputFormat.createRecordReader(split, taskContext);

        RecordWriter output = null;
            // Map output goes to a MapRecordWriter typed by the job's map output key and value
            // classes, not to the job's output format.
            output = new MapRecordWriter<OUTKEY, OUTVALUE>(taskAttID, jobContext ,
                                                jobContext.getMapOutputKeyClass(),
                                                jobContext.getMapOutputValueClass());
        
 
        MapContext<INKEY, INVALUE, OUTKEY, OUTVALUE> 
        mapContext =
                new MapContextImpl<INKEY, INVALUE, OUTKEY, OUTVALUE>(conf, 
                taskAttID, 
                input, 
                output, 
                null, 
                null, 
                split);
        // The mapper sees the wrapped Mapper.Context view of mapContext. The same object is passed
        // to the reader's initialize and to the writer's close.
        Mapper<INKEY,INVALUE,OUTKEY,OUTVALUE>.Context 
        mapperContext =
                new WrappedMapper<INKEY, INVALUE, OUTKEY, OUTVALUE>().getMapContext(mapContext);
            // The reader gets the split before mapper.run starts pulling records from it.
            input.initialize(split, mapperContext);

        try {
            mapper.run(mapperContext);
        } finally {
            // The nested finally blocks mean the writer is still closed even if closing the reader
            // throws.
            try {
                input.close();
            } finally {
                output.close(mapperContext);
            }
        }

    }

    
}
