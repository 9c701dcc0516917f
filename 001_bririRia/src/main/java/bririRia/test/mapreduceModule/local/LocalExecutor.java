package bririRia.test.mapreduceModule.local;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.Path;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.TaskType;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;
import bririRia.mapreduceModule.util.ReflectionUtils;

/**
 * Runs a job inside one process. Mapper threads run first, then a single-threaded grouping step
 * writes one input file per reducer, then reducer threads run, and finally their outputs are
 * concatenated.
 */
public class LocalExecutor {

    /**
     * Simulate a submition of the job
     *
     * @param job
     */
    public static void submit(Job job) throws ClassNotFoundException, IOException, InterruptedException {
        // The cast truncates the millisecond clock to an int. The id only separates runs and also
        // names the job working directory.
        JobID jobId = new JobID("0", (int) System.currentTimeMillis());
        job.setJobID(jobId);
        // Must run before any path is built. It sets the working directory and the tmp, map-output
        // and reduce-input directory keys that sort and the tasks concatenate.
        setDefaults(job, jobId);
        InputFormat<?, ?> inputFormat = ReflectionUtils.newInstance(job.getInputFormatClass(), job.getConfiguration());
        List<InputSplit> inputSplits = inputFormat.getSplits(job);
        // if we do not have input splits maps are not needed, but for semplicity for now don't verify this
        int numMapper = inputSplits.size();
        // create the barrier for the map
        CyclicBarrier cbMap = new CyclicBarrier(numMapper + 1);
        int count = 0;
        // run the mappers
        for (InputSplit inputSplit : inputSplits) {
            // Map task indexes run 0..numMapper-1, the same range sort uses for j when it opens
            // partition_i_j.
            TaskID taskID = new TaskID(jobId, TaskType.MAP, count);
            System.out.println("taskID = " + taskID);
            TaskAttemptID taskAttID = new TaskAttemptID(taskID, 1);
            System.out.println("taskAttID = " + taskAttID);
            ThreadedMapper tm = new ThreadedMapper(taskAttID, job, inputSplit, cbMap);
            tm.start();
            count++;
        }
        // wait all the mappers
        try {
            cbMap.await();
        } catch (BrokenBarrierException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Map phase ended");
        System.out.println("Simulating sort");
        sort(job, numMapper);
        // now run the reducer
        System.out.println("Reduce phase");

        // Same barrier scheme as the map phase, with one party per reduce task plus this thread.
        CyclicBarrier cbReduce = new CyclicBarrier(job.getNumReduceTasks() + 1);
        for (int i = 0; i < job.getNumReduceTasks(); i++) {
            TaskID taskID = new TaskID(jobId, TaskType.REDUCE, i);
            System.out.println("taskID = " + taskID);
            TaskAttemptID taskAttID = new TaskAttemptID(taskID, 1);
            System.out.println("taskAttID = " + taskAttID);
            ThreadedReducer tm = new ThreadedReducer(taskAttID, job, cbReduce);
            tm.start();
        }
        // wait for the reducers
        try {
            cbReduce.await();
        } catch (BrokenBarrierException ex) {
            Logger.getLogger(LocalExecutor.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Reduce phase ended");
        System.out.println("Aggregate result");
        // Reducer outputs output_0, output_1, ... are appended in index order into
        // output/output.txt.
        String pathOut = job.getWorkingDirectory() + "/" + "output/output.txt";
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(pathOut));
        for (int i = 0; i < job.getNumReduceTasks(); i++) {
            String path = job.getWorkingDirectory() + "/" + "output/";
            path += "output_" + i;
            DataInputStream dis = new DataInputStream(new FileInputStream(path));
            byte[] buf = new byte[64];
            while (dis.available() > 0) {
                int read = dis.read(buf);
                dos.write(buf, 0, read);
            }
            dis.close();
        }
        dos.close();
        System.out.println("Finished");
    }

    /**
     * For each reducer i, reads partition_i_j from every mapper j and groups values by key in a
     * HashMap, using the key class's equals and hashCode. It then writes the groups to the reduce
     * input file partition_i. Keys come out in HashMap order, not sorted. A key's values stay
     * contiguous, in mapper order and then file order.
     */
    private static <KEYIN, VALUEIN> void sort(Job job, int numMapper) throws IOException {
        // deserialize the map outputs and group the values by key
        // object to perform serialization
        Configuration c = job.getConfiguration();
        Class<KEYIN> keyInClass = (Class<KEYIN>) job.getMapOutputKeyClass();
        Class<VALUEIN> valueInClass = (Class<VALUEIN>) job.getMapOutputValueClass();
        SerializationFactory sf = new SerializationFactory(c);
        Deserializer<KEYIN> keyDeserializer = sf.getDeserializer(keyInClass);
        Deserializer<VALUEIN> valueDeserializer = sf.getDeserializer(valueInClass);

        Serializer<KEYIN> keySerializer = sf.getSerializer(keyInClass);
        Serializer<VALUEIN> valueSerializer = sf.getSerializer(valueInClass);


        // for each reducer collect the partitions written by every mapper
        for (int i = 0; i < job.getNumReduceTasks(); i++) {
            // With the defaults and working directory W, this gives
            // "W/tmp/reduce/input/partition_1". The directory keys must end with "/" because paths
            // are joined by plain concatenation.
            String path = job.getWorkingDirectory() + "/" + c.get("mapreduce.task.tmp.dir") + c.get("mapreduce.reduce.input.dir");
            path += "partition_" + i;
            File f = new File(path);
            // if the directory does not exists create it
            f.getParentFile().mkdirs();
            // store the unique keys
            LinkedList<KEYIN> l = new LinkedList<KEYIN>();
            // get the key and values for each file
            HashMap<KEYIN, LinkedList<VALUEIN>> keyValuesMap = new HashMap<KEYIN, LinkedList<VALUEIN>>();
            for (int j = 0; j < numMapper; j++) {
                // MapRecordWriter's file for map task j, attempt 1. A mapper that wrote nothing to
                // partition i left no file.
                String pathPartJ = job.getWorkingDirectory() + "/" + c.get("mapreduce.task.tmp.dir") + "map/"
                        + new TaskAttemptID(new TaskID(job.getJobID(), TaskType.MAP, j), 1) + "/";
                pathPartJ += "partition_" + i + "_" + j + ".tmp";
                if (!new File(pathPartJ).exists()) {
                    continue;
                }
                FileInputStream fis = new FileInputStream(pathPartJ);
                DataInputStream dis = new DataInputStream(fis);
                // Both deserializers read the same stream, so each record is a key immediately
                // followed by its value.
                keyDeserializer.open(dis);
                valueDeserializer.open(dis);
                while (dis.available() > 0) {
                    // New instances are made for each record because a deserializer may fill and
                    // return the object it is given. Reusing one would make every stored key or
                    // value the same object.
                    KEYIN key = ReflectionUtils.newInstance(keyInClass, c);
                    VALUEIN value = ReflectionUtils.newInstance(valueInClass, c);
                    key = keyDeserializer.deserialize(key);
                    value = valueDeserializer.deserialize(value);
                    // add the key and the values in the list
                    LinkedList<VALUEIN> list = keyValuesMap.get(key);
                    // if key is not in the hashmap, add it in the list and new values list to the map
                    if (list == null) {
                        // These prints fire only when the list of first-seen keys and the map's
                        // key set disagree.
                        if (l.contains(key)) {
                            System.out.println("Conteneva " + key);
                            System.out.println("l = " + l);
                        }
                        l.add(key);
                        list = new LinkedList<VALUEIN>();
                        LinkedList<VALUEIN> old = keyValuesMap.put(key, list);
                        if (keyValuesMap.keySet().size() != l.size()) {
                            System.out.println("Errore dim count " + l.size() + " size " + keyValuesMap.keySet().size());
                        }
                        if (old != null) {
                            System.out.println("Errore su " + key);
                        }
                        LinkedList<VALUEIN> newl = keyValuesMap.get(key);
                        if (newl == null) {
                            System.out.println("No aggiunta su " + key);

                        }

                    }
                    // add the value to the key
                    list.add(value);
                }
                dis.close();
            }
            // store the grouped results on disk in partition i file
            FileOutputStream fos = new FileOutputStream(f);
            DataOutputStream dos = new DataOutputStream(fos);
            keySerializer.open(dos);
            valueSerializer.open(dos);
            Iterator<Map.Entry<KEYIN, LinkedList<VALUEIN>>> it = keyValuesMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<KEYIN, LinkedList<VALUEIN>> entry = it.next();
                KEYIN key = entry.getKey();


                Iterator<VALUEIN> it1 = entry.getValue().iterator();
                while (it1.hasNext()) {
                    VALUEIN value = it1.next();
                    // The key is written again before each of its values, so partition_i holds one
                    // key/value record per value, the same layout as the mapper files.
                    keySerializer.serialize(key);
                    valueSerializer.serialize(value);
                }
            }
            dos.close();


            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            keyDeserializer.open(dis);
            valueDeserializer.open(dis);
            KEYIN key = ReflectionUtils.newInstance(keyInClass, c);
            VALUEIN value = ReflectionUtils.newInstance(valueInClass, c);
            while (dis.available() > 0) {
                key = keyDeserializer.deserialize(key);
                value = valueDeserializer.deserialize(value);
            }
            dis.close();

        }

    }

    /**
     * Keys are set only when absent, so values already in the configuration win. Each default ends
     * with "/" because paths are built by concatenation, e.g. "tmp/" + "map/output/" +
     * "partition_0_2".
     */
    private static void setDefaults(Job job, JobID jobId) throws IOException {
        // the path to create the job tmp working directory
        String jobSystemRoot = "/home/user/Scrivania/test/";
        // Each run gets its own directory named after the job id under this root.
        job.setWorkingDirectory(new Path(jobSystemRoot + jobId.toString() + "/"));
        Configuration conf = job.getConfiguration();

        // set the default for the path if there are not set
        // set the tmpDir
        String tmpDir = conf.get("mapreduce.task.tmp.dir");
        if (tmpDir == null) {
            conf.set("mapreduce.task.tmp.dir", "tmp/");
        }
        // set the map output dir
        String mapOutputDir = conf.get("mapreduce.map.output.dir");
        if (mapOutputDir == null) {
            conf.set("mapreduce.map.output.dir", "map/output/");
        }
        // set the reduced input dir
        String reduceInputDir = conf.get("mapreduce.reduce.input.dir");
        if (reduceInputDir == null) {
            conf.set("mapreduce.reduce.input.dir", "reduce/input/");
        }
        // the local input directory, relative to the working directory as getSplits reads it; the
        // working directory must exist for the relative path to resolve
        String inputDir = conf.get("mapreduce.job.input.dir");
        if (inputDir == null) {
            new File(job.getWorkingDirectory().toString()).mkdirs();
            conf.set("mapreduce.job.input.dir", new File(job.getWorkingDirectory().toString()).toPath()
                    .relativize(new File(TextFileInputFormat.getLocalInputPath(job)).getAbsoluteFile().toPath()) + "/");
        }
        String inputSplitDir = conf.get("mapreduce.job.inputsplit.dir");
        if (inputSplitDir == null) {
            conf.set("mapreduce.job.inputsplit.dir", "inputSplits/");
        }
        // the reducers' output directory, which submit joins into output/output.txt
        String reduceOutputDir = conf.get("mapreduce.reduce.output.dir");
        if (reduceOutputDir == null) {
            conf.set("mapreduce.reduce.output.dir", "output/");
        }
    }
}
