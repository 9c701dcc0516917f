/*
 * Runs one map task attempt on a slave node. call first builds the task attempt context and
 * working directory, because the later steps read taskAttContext. It then downloads the input
 * split, its description and the job jars from the primary node over FTP. Next it rebuilds the
 * split by reflection and runs the user mapper through a MapRecordWriter. Finally it sorts each
 * reduce partition's output by key and publishes it to the map output directory with a .check
 * marker file.
 */
package bririRia.entity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.mapreduceModule.MapContext;
import bririRia.mapreduceModule.MapContextImpl;
import bririRia.mapreduceModule.Mapper;
import bririRia.mapreduceModule.Path;
import bririRia.mapreduceModule.RawComparator;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.WrappedMapper;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.input.RecordReader;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;
import bririRia.mapreduceModule.output.MapRecordWriter;
import bririRia.mapreduceModule.output.RecordWriter;
import bririRia.mapreduceModule.util.ReflectionUtils;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.NodeModuleIF;

public class MapTaskRunner extends TaskRunner {

    private static final transient Logger LOG = Logger.getLogger(MapTaskRunner.class.getName());
    /**
     * Prefixes this attempt's log lines; it is fixed once in the constructor from the task attempt
     * ID.
     */
    private String LOG_PREFIX;

    public MapTaskRunner(SlaveTask slaveTask, NodeModuleIF nodeModule) {
        super(slaveTask, nodeModule);
        LOG_PREFIX = "MapTaskRunner for " + slaveTask.getTask().getTaskAttIDAsString();
    }

    /**
     * Exceptions from setup, download or the mapper propagate out of call instead of becoming
     * FAILED. Only sortOutput returning false yields FAILED.
     */
    @Override
    public Task.TaskStatus call() throws Exception {
        //setup enviroment for map task
        this.setupEnv();
        //retrieve related split to process
        InputSplit inputSplit = this.retrieveInput();
        //run the mapper on inputSplit
        this.runMapper(inputSplit);

        boolean success = this.sortOutput();
        if (success) {
            return Task.TaskStatus.SUCCESS;
        }
        LOG.log(Level.WARNING, "{0} failed to sorting output", new Object[]{LOG_PREFIX});
        return Task.TaskStatus.FAILED;
    }

    /**
     * Assigns the inherited taskAttContext field, which runMapper and sortOutput depend on, so
     * this must run first.
     */
    private void setupEnv() {
        LOG.log(Level.INFO, LOG_PREFIX + "Setup environment");
        //create task attemp context
        taskAttContext = new TaskAttemptContextImpl(slaveTask.getTask().getConf(), slaveTask.getTask().getTaskAttID());
        this.updateWorkingDir();
    }

    /**
     * Writes the file system view's root under mapreduce.job.working.dir in the same configuration
     * object that runMapper later passes to the mapper.
     */
    private void updateWorkingDir() {
        // setup the current working directory
        FileSystemView fsv = nodeModule.getFileSystemView();
        String workingDir = fsv.getRootDir();
        //set working dir in task attempt context configuration
        taskAttContext.getConfiguration().set("mapreduce.job.working.dir", new Path(workingDir).toString());
    }

    /**
     * Finds the primary node by its ID and fetches, in order, the split file, its description and
     * the jar directory. Any failed download throws a RuntimeException naming the primary's
     * address and FTP port. For example, an inputsplit.dir of "splits/" and partition 3 give
     * "splits/3_split.txt" and "splits/3_split.txt_desc".
     */
    private InputSplit retrieveInput() throws FileNotFoundException, IOException, Exception {
        LOG.log(Level.INFO, LOG_PREFIX + "Retrieving input");
        NetworkModuleIF netModule = nodeModule.getNetworkModule();
        NodeInfo primary = netModule.find(slaveTask.getPrimaryID());
        FTPManager ftpM = nodeModule.getFtpManager();
        FileSystemView fsv = nodeModule.getFileSystemView();
        Configuration conf = slaveTask.getTask().getConf();
        //download inputSplit
        String inputSplitPath = conf.get("mapreduce.job.inputsplit.dir") + slaveTask.getTask().getPartition() + "_split.txt";
        boolean success = ftpM.downloadFile(primary, inputSplitPath);
        if (!success) {
            throw new RuntimeException("Unable to retrive input split from " + primary.getIpAddress() + " at " + primary.getFtpPort() + " on " + slaveTask.getPrimaryID());
        }

        //download description file
        String inputSplitDesc = inputSplitPath + "_desc";
        success = ftpM.downloadFile(primary, inputSplitDesc);
        if (!success) {
            throw new RuntimeException("Unable to retrive input split desc from " + primary.getIpAddress() + " at " + primary.getFtpPort() + " on " + slaveTask.getPrimaryID());
        }

        //download class jar for user jobs
        String jarsPath = conf.get("mapreduce.job.jar.dir");
        success = ftpM.downloadDir(primary, jarsPath);
        if (!success) {
            throw new RuntimeException("Unable to retrive jars from " + primary.getIpAddress() + " at " + primary.getFtpPort() + " on " + slaveTask.getPrimaryID());
        }
        //Update classpath with downloaded jar
        this.updateClassPath(fsv.createPath(jarsPath));

        // create an InputSplit object
        Class<? extends InputSplit> inputSplitClass = conf.getClass("mapreduce.job.inputsplit.class", null, InputSplit.class);
        // The split starts empty and gets its fields from the description file; the finally block
        // closes the stream even if readFields throws.
        InputSplit split = ReflectionUtils.newInstance(inputSplitClass, conf);
        // read fields from desc file
        DataInputStream dis = new DataInputStream(new FileInputStream(fsv.createPath(inputSplitDesc)));
        try {
            split.readFields(dis);
        } finally {
            dis.close();
        }

        LOG.log(Level.INFO, "{0} Input retrieved", LOG_PREFIX);
        return split;
    }

    /**
     * Builds a separate TaskAttemptContext over the same configuration. It instantiates the user's
     * mapper and input format by reflection and sends map output to a MapRecordWriter typed by the
     * map output key and value classes. The reader is initialized with the wrapped context before
     * mapper.run, and both reader and writer are closed after it returns.
     */
    private <INKEY, INVALUE, OUTKEY, OUTVALUE> void runMapper(InputSplit split) throws IOException, ClassNotFoundException, InterruptedException {
        Configuration conf = taskAttContext.getConfiguration();
        TaskAttemptID taskAttID = slaveTask.getTask().getTaskAttID();
        // create a taskattempt context
        TaskAttemptContext taskContext = new TaskAttemptContextImpl(conf, taskAttID);
        //instantiate user mapper class
        Mapper<INKEY, INVALUE, OUTKEY, OUTVALUE> mapper = (Mapper<INKEY, INVALUE, OUTKEY, OUTVALUE>) ReflectionUtils.newInstance(taskContext.getMapperClass(), conf);
        //create a input format with user provider record reader
        InputFormat<INKEY, INVALUE> inputFormat = (InputFormat<INKEY, INVALUE>) ReflectionUtils.newInstance(taskContext.getInputFormatClass(), conf);
        RecordReader<INKEY, INVALUE> input = inputFormat.createRecordReader(split, taskContext);

        RecordWriter output = null;

        //create a output collector for map task;
        output = new MapRecordWriter(taskAttID, taskContext, taskContext.getMapOutputKeyClass(), taskContext.getMapOutputValueClass());

        // create a mapcontext to use with the mapper
        MapContext<INKEY, INVALUE, OUTKEY, OUTVALUE> mapContext = new MapContextImpl<>(conf, taskAttID, input, output, null, null, split);

        // wrap the mapContext in the mapper context
        Mapper<INKEY, INVALUE, OUTKEY, OUTVALUE>.Context mapperContext = new WrappedMapper<INKEY, INVALUE, OUTKEY, OUTVALUE>().getMapContext(mapContext);

        input.initialize(split, mapperContext);
        mapper.run(mapperContext);

        //clean up 
        input.close();
        output.close(mapperContext);
    }

    /**
     * For each reduce partition from 0 up to the reduce count, sorts the mapper's temporary
     * partition file and copies the result into the map output directory. numMapTask holds this
     * attempt's task ID, which ends every file name. For task ID 2 and partition 1, it reads
     * "partition_1_2.tmp" under the attempt's tmp directory and writes the sorted "partition_1_2"
     * beside it. It then copies that to outputDir + "partition_1_2" and creates
     * "partition_1_2.check". It returns false on the first failed copy and true otherwise.
     */
    public <KEYIN, VALUEIN> boolean sortOutput() throws IOException {
        Configuration c = this.taskAttContext.getConfiguration();
        int numMapTask = taskAttContext.getTaskAttemptID().getTaskID().getId();
        Class<KEYIN> keyInClass = (Class<KEYIN>) taskAttContext.getMapOutputKeyClass();
        Class<VALUEIN> valueInClass = (Class<VALUEIN>) taskAttContext.getMapOutputValueClass();

        //open file to read partitioned output (key, values)*
        SerializationFactory sf = new SerializationFactory(c);
        Deserializer<KEYIN> keyDeserializer = sf.getDeserializer(keyInClass);
        Deserializer<VALUEIN> valueDeserializer = sf.getDeserializer(valueInClass);
        Serializer<KEYIN> keySerializer = sf.getSerializer(keyInClass);
        Serializer<VALUEIN> valueSerializer = sf.getSerializer(valueInClass);

        FileChannel src, dst;
        for (int numPart = 0; numPart < this.taskAttContext.getNumReduceTasks(); numPart++) {
            String inputPartPath = taskAttContext.getWorkingDirectory() + "/" + c.get("mapreduce.task.tmp.dir") + "map/"
                    + taskAttContext.getTaskAttemptID().toString() + "/";
            inputPartPath += "partition_" + numPart + "_" + numMapTask + ".tmp";
            String outputPartTmpPath = taskAttContext.getWorkingDirectory() + "/" + c.get("mapreduce.task.tmp.dir") + "map/"
                    + taskAttContext.getTaskAttemptID().toString() + "/";
            outputPartTmpPath += "partition_" + numPart + "_" + numMapTask;
            String outputPartDir = taskAttContext.getWorkingDirectory() + "/" + c.get("mapreduce.map.output.dir");
            String outputPartPath = outputPartDir + "partition_" + numPart + "_" + numMapTask;
            String outputPartCheckPath = outputPartPath + ".check";

            File inputPartFile = new File(inputPartPath);
            File outputPartTmpFile = new File(outputPartTmpPath);
            File outputPartFile = new File(outputPartPath);
            File outputPartCheckFile = new File(outputPartCheckPath);

            // A partition that already has its .check file is skipped, so running this again does
            // not redo partitions that were already published.
            if (!outputPartCheckFile.exists()) {
                // a partition the mapper wrote nothing to has no file: it is published empty
                inputPartFile.getParentFile().mkdirs();
                // createNewFile leaves an existing mapper output untouched and creates only a
                // missing file.
                inputPartFile.createNewFile();
                // An IOException while sorting is thrown out of sortOutput rather than turned into
                // a false return.
                this.createSortedOutput(inputPartFile, outputPartTmpFile, keyDeserializer, valueDeserializer,
                        keySerializer, valueSerializer, keyInClass, valueInClass, c);

                src = null;
                dst = null;
                try {
                    File mapOutputDir = new File(outputPartDir);
                    // mkdir creates only the last directory level of the output path.
                    mapOutputDir.mkdir();
                    src = new FileInputStream(outputPartTmpFile).getChannel();
                    dst = new FileOutputStream(outputPartFile).getChannel();
                    // The sorted temporary file is copied in one transfer from position 0 over its
                    // full size.
                    dst.transferFrom(src, 0, src.size());
                    // The marker is created only after the copy has succeeded, so its presence
                    // means the partition file is complete.
                    outputPartCheckFile.createNewFile();
                } catch (IOException ex) {
                    LOG.log(Level.INFO, "{0} Failed to write output file: {1}", new Object[]{LOG_PREFIX, ex.getLocalizedMessage()});
                    return false;
                } finally {
                    // Both channels are closed in the finally block whether or not the copy
                    // failed.
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Loads the whole partition into memory, grouping values by key in a TreeMap ordered by the
     * job's sort comparator. It then writes one key and value pair per stored value, keys
     * ascending and values in the order they were read. For example, the input (b,1),(a,2),(b,3)
     * is written out as (a,2),(b,1),(b,3).
     */
    private <KEYIN, VALUEIN> void createSortedOutput(File inputPartFile, File outputPartTmpFile, Deserializer<KEYIN> keyDeserializer, Deserializer<VALUEIN> valueDeserializer, Serializer<KEYIN> keySerializer, Serializer<VALUEIN> valueSerializer, Class<KEYIN> keyInClass, Class<VALUEIN> valueInClass, Configuration c) throws IOException {
        FileInputStream fis = new FileInputStream(inputPartFile);
        //read data
        DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
        // Key and value deserializers share one stream, so records must alternate key then value
        // exactly as the mapper wrote them.
        keyDeserializer.open(dis);
        valueDeserializer.open(dis);
        LOG.log(Level.INFO, "{0} Sort output", new Object[]{LOG_PREFIX});

        RawComparator<KEYIN> keyComparator = (RawComparator) this.taskAttContext.getSortComparator();

        //get all keys to sort
        TreeMap<KEYIN, LinkedList<VALUEIN>> keyValuesMap = new TreeMap<>(keyComparator);

        //read all key and the list of values
        KEYIN key;
        VALUEIN value;
        // Reading stops when the stream reports no bytes left, so an empty partition file yields
        // an empty sorted file.
        while (dis.available() > 0) {
            // Passing null rather than the previous record's objects keeps each stored key and
            // value distinct if a deserializer would otherwise reuse its argument.
            key = null;
            value = null;
            key = keyDeserializer.deserialize(key);
            value = valueDeserializer.deserialize(value);
            LinkedList<VALUEIN> list = keyValuesMap.get(key);
            // Keys that compare equal share one list; the first such key object read stays as the
            // map key.
            if (list == null) {
                list = new LinkedList<>();
                keyValuesMap.put(key, list);
            }
            list.add(value);
        }
        //close reader stream
        dis.close();
        LOG.log(Level.INFO, "{0} output sorted", new Object[]{LOG_PREFIX});
        //write sorted output
        LOG.log(Level.INFO, "{0} Starting to write sorted output", new Object[]{LOG_PREFIX});
        //create stream to write data (key,value)*
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputPartTmpFile)));
        keySerializer.open(dos);
        valueSerializer.open(dos);
        for (Map.Entry<KEYIN, LinkedList<VALUEIN>> entry : keyValuesMap.entrySet()) {
            for (VALUEIN v : entry.getValue()) {
                keySerializer.serialize(entry.getKey());
                valueSerializer.serialize(v);
            }
        }
        // Closing the outer stream flushes the buffer, so the file is complete before sortOutput
        // copies it.
        dos.close();

        LOG.log(Level.INFO, "{0} Sorted output writed", new Object[]{LOG_PREFIX});
    }

}
