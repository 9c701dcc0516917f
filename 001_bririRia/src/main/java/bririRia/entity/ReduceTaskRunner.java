/*
 * Runs one reduce task attempt on a node. It builds a task attempt context, downloads the job's
 * jars from the primary node and adds them to the class path. It then fetches this reducer's
 * partition of every successful map task's output, using a local copy when one exists and FTP
 * otherwise. The fetched files are merged into one partition file ordered by the job's sort
 * comparator, and a check file beside it lets a rerun skip the merge. The configured reducer then
 * reads that file through a wrapped reduce context and writes through the job's output format.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.mapreduceModule.Counter;
import bririRia.mapreduceModule.OutputCommitter;
import bririRia.mapreduceModule.Path;
import bririRia.mapreduceModule.RawComparator;
import bririRia.mapreduceModule.ReduceContext;
import bririRia.mapreduceModule.ReduceContextImpl;
import bririRia.mapreduceModule.Reducer;
import bririRia.mapreduceModule.StatusReporter;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.WrappedReducer;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.serializer.Deserializer;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;
import bririRia.mapreduceModule.output.OutputFormat;
import bririRia.mapreduceModule.output.RecordWriter;
import bririRia.mapreduceModule.util.ReflectionUtils;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.NodeModuleIF;

public class ReduceTaskRunner extends TaskRunner {

    private static final transient Logger LOG = Logger.getLogger(ReduceTaskRunner.class.getName());
    /**
     * Per instance because it embeds the task attempt ID, so log lines from concurrent runners can
     * be told apart.
     */
    private String LOG_PREFIX;

    public ReduceTaskRunner(SlaveTask slaveTask, NodeModuleIF nodeModule) {
        super(slaveTask, nodeModule);
        LOG_PREFIX = "ReduceTaskRunner for " + slaveTask.getTask().getTaskAttIDAsString();
    }

    /**
     * Steps must run in this order: setupEnv creates taskAttContext, which input retrieval, the
     * merge and the reducer all read. Any failure surfaces as an exception; this method itself
     * only ever returns SUCCESS.
     */
    @Override
    public Task.TaskStatus call() throws Exception {
        setupEnv();
        Map<TaskID, File> retrievedInputs = retrieveInput();

        Configuration configuration = taskAttContext.getConfiguration();
        RawComparator keyComparator = taskAttContext.getSortComparator();

        // No separator is added between the configured input dir and the file name, so that
        // setting is expected to end with a slash. For example, working dir /w, input dir in/ and
        // task 3 give /w/in/partition_3.
        String partFilePath = taskAttContext.getWorkingDirectory() + "/" + configuration.get("mapreduce.reduce.input.dir");
        partFilePath += "partition_" + taskAttContext.getTaskAttemptID().getTaskID().getId();
        String partCheckFilePath = partFilePath + ".check";

        File partFile = new File(partFilePath);
        File partCheckFile = new File(partCheckFilePath);

        // the check file marks a partition that has already been merged
        if (!partCheckFile.exists()) {
            partFile.getParentFile().mkdirs();
            merge(retrievedInputs, partFile, keyComparator);
            // The check file is created only after merge returns, so a run that dies mid-merge
            // leaves no check file and the next run merges again from scratch.
            partCheckFile.createNewFile();
        }
        LOG.log(Level.INFO, "{0} Starting  reducer", new Object[]{LOG_PREFIX});
        runReducer(partFilePath, keyComparator);
        LOG.log(Level.INFO, "{0} Reducer ended", new Object[]{LOG_PREFIX});

        return Task.TaskStatus.SUCCESS;
    }

    /**
     * Builds the context from the task's own configuration and attempt ID, then points its working
     * directory at this node's file system.
     */
    private void setupEnv() {

        LOG.log(Level.INFO, LOG_PREFIX + "Setup environment");
        /*
         * create job context
         */
        taskAttContext = new TaskAttemptContextImpl(slaveTask.getTask().getConf(), slaveTask.getTask().getTaskAttID());

        /*
         * update working dir
         */
        updateWorkingDir();
    }

    /**
     * Overwrites any working dir the job carried, so relative job paths resolve under this node's
     * file system root.
     */
    private void updateWorkingDir() {
        FileSystemView fsv = nodeModule.getFileSystemView();
        String workingDir = fsv.getRootDir();
        taskAttContext.getConfiguration().set("mapreduce.job.working.dir", new Path(workingDir).toString());
    }

    /**
     * Jars are fetched first so that the job's key, value and reducer classes can be loaded later.
     * The result maps each map TaskID to its fetched file; any map output that cannot be fetched
     * aborts the task, so the reducer never runs on partial input.
     */
    private Map<TaskID, File> retrieveInput() throws FileNotFoundException, IOException, Exception {
        LOG.log(Level.INFO, "{0} Retrieving input", new Object[]{LOG_PREFIX});
        /*
         * Retrieve classes and other required data to perform the computation
         */
        NetworkModuleIF netModule = nodeModule.getNetworkModule();
        NodeInfo primary = netModule.find(slaveTask.getPrimaryID());
        FTPManager ftpM = nodeModule.getFtpManager();
        FileSystemView fsv = nodeModule.getFileSystemView();
        ReduceTask task = (ReduceTask) slaveTask.getTask();

        Configuration conf = taskAttContext.getConfiguration();
        String jarsPath = conf.get("mapreduce.job.jar.dir");
        boolean success = ftpM.downloadDir(primary, jarsPath);
        if (!success) {
            throw new RuntimeException("Unable to retrive jars from " + primary.getIpAddress() + " at " + primary.getFtpPort() + " on " + slaveTask.getPrimaryID());
        }
        updateClassPath(fsv.createPath(jarsPath));
        // Each attempt gets its own directory under the temp dir. The trailing slash matters
        // because retrieveLocal and retrieveRemote append the file name directly.
        String destDir = conf.get("mapreduce.task.tmp.dir") + "/reduce/" + taskAttContext.getTaskAttemptID() + "/";
        fsv.mkdirs(destDir);

        HashMap<TaskID, TreeSet<JobTask>> successfullMapTaskAttempt = task.getSuccessfullMapTaskAttempt();
        Map<TaskID, File> ris = new HashMap<>(successfullMapTaskAttempt.size());
        // The node set is read once and reused for every map task instead of being looked up per
        // attempt.
        Set<NodeInfo> nodes = nodeModule.getNetworkModule().getAllNodes();
        for (Map.Entry<TaskID, TreeSet<JobTask>> entry : successfullMapTaskAttempt.entrySet()) {
            TaskID taskID = entry.getKey();
            TreeSet<JobTask> mapTasks = entry.getValue();
            long start = System.currentTimeMillis();
            // Fetches are sequential, one map task at a time, and each one's duration is logged.
            File f = retrieve(taskID, mapTasks, destDir, nodes);
            LOG.log(Level.INFO, "{0} retrieving time for {1}: {2} ms", new Object[]{LOG_PREFIX, taskID, (System.currentTimeMillis() - start)});
            if (f != null) {
                ris.put(taskID, f);
            } else {
                throw new RuntimeException("Unable to retrive input file for " + taskID);
            }
        }
        LOG.log(Level.INFO, "{0} input retrieved", new Object[]{LOG_PREFIX});
        return ris;
    }

    /**
     * Reducer and output format are created reflectively from the job configuration. Counters,
     * committer and reporter are passed as null, so the reducer must not depend on them.
     */
    private <INKEY, INVALUE, OUTKEY, OUTVALUE>
            void runReducer(String partitionFile, RawComparator<INKEY> comparator)
            throws IOException, InterruptedException,
            ClassNotFoundException {
        Configuration conf = taskAttContext.getConfiguration();

        Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE> reducer = (Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE>) ReflectionUtils.newInstance(taskAttContext.getReducerClass(), conf);

        OutputFormat<OUTKEY, OUTVALUE> outputFormat = (OutputFormat<OUTKEY, OUTVALUE>) ReflectionUtils.newInstance(taskAttContext.getOutputFormatClass(), conf);
        RecordWriter<OUTKEY, OUTVALUE> output = outputFormat.getRecordWriter(taskAttContext);

        Reducer.Context reducerContext = createReduceContext(reducer, conf,
                taskAttContext.getTaskAttemptID(), partitionFile, (Counter) null,
                (Counter) null, output, (OutputCommitter) null,
                (StatusReporter) null, comparator,
                (Class<INKEY>) taskAttContext.getMapOutputKeyClass(),
                (Class<INVALUE>) taskAttContext.getMapOutputValueClass());
        reducer.run(reducerContext);
        // The writer is closed only after the reducer's run has returned normally.
        output.close(reducerContext);

    }

    /**
     * Builds a ReduceContextImpl over the merged partition file and the record writer, then wraps
     * it with WrappedReducer to get the Reducer.Context that reducer.run expects.
     */
    protected static <INKEY, INVALUE, OUTKEY, OUTVALUE>
            Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE>.Context createReduceContext(Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE> reducer,
            Configuration job,
            TaskAttemptID taskId, String partitionFile,
            Counter inputKeyCounter,
            Counter inputValueCounter,
            RecordWriter<OUTKEY, OUTVALUE> output,
            OutputCommitter committer,
            StatusReporter reporter,
            RawComparator<INKEY> comparator,
            Class<INKEY> keyClass, Class<INVALUE> valueClass
    ) throws IOException, InterruptedException {
        // build the reduce context
        ReduceContext<INKEY, INVALUE, OUTKEY, OUTVALUE> reduceContext = new ReduceContextImpl<>(
                job,
                taskId,
                partitionFile,
                output,
                committer,
                reporter,
                keyClass,
                valueClass
        );
        Reducer<INKEY, INVALUE, OUTKEY, OUTVALUE>.Context reducerContext = new WrappedReducer<>()
                .getReducerContext(reduceContext);
        return reducerContext;
    }

    /**
     * Any successful attempt that ran on this node wins outright, and its output is copied
     * locally. Otherwise attempts are tried in the TreeSet's order: each slave ID is resolved from
     * the cached node set, then by a direct network lookup. Unresolvable nodes are skipped, and
     * the first successful download is returned. The result is null only when every attempt fails.
     */
    private File retrieve(TaskID taskID, TreeSet<JobTask> mapTasks, String destDir, Set<NodeInfo> nodes) throws IOException {
        NodeInfo thisNode = nodeModule.getNodeInfo();
        for (JobTask jobTask : mapTasks) {
            if (jobTask.getSlaveID().equals(thisNode.getID())) {
                return retrieveLocal(taskID, destDir);
            }
        }
        Iterator<JobTask> it = mapTasks.iterator();
        // Bounded by the set size, so it.next() is called exactly once per attempt and never runs
        // past the end.
        for (int i = 0; i < mapTasks.size(); i++) {
            JobTask selected = it.next();
            NodeInfo nodeInfo = find(selected.getSlaveID(), nodes);
            if (nodeInfo == null) {
                LOG.log(Level.INFO, "{0} unable to find " + selected.getSlaveID() + ".Try a direct search", new Object[]{LOG_PREFIX});
                nodeInfo = nodeModule.getNetworkModule().find(selected.getSlaveID());
                if (nodeInfo == null) {
                    LOG.log(Level.INFO, "{0} unable to find " + selected.getSlaveID(), new Object[]{LOG_PREFIX});
                    continue;
                }
            }
            File f = retrieveRemote(taskID, nodeInfo, destDir);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * The file name joins this reduce task's index and the map task's index: reduce 2 reading map
     * 5 uses partition_2_5. The map output dir is concatenated without a separator, so it must end
     * with one.
     */
    private File retrieveLocal(TaskID taskID, String destDir) throws IOException {
        LOG.log(Level.INFO, "{0} local retrieving for {1}", new Object[]{LOG_PREFIX, taskID});
        int reduceIndex = slaveTask.getTask().getTaskID().getId();
        FileSystemView fsv = nodeModule.getFileSystemView();
        String mapOutputDir = taskAttContext.getConfiguration().get("mapreduce.map.output.dir");
        String fileName = "partition_" + reduceIndex + "_" + taskID.getId();
        String srcFilePath = mapOutputDir + fileName;
        String destFilePath = destDir + fileName;
        File srcFile = fsv.createFile(srcFilePath);
        File destFile = fsv.createFile(destFilePath);
        FileChannel src = new FileInputStream(srcFile).getChannel();
        FileChannel dest = new FileOutputStream(destFile).getChannel();
        // Copies the whole source length in one channel transfer into the attempt's temp
        // directory.
        dest.transferFrom(src, 0, src.size());
        src.close();
        dest.close();

        return destFile;
    }

    /**
     * Uses the same partition_<reduce>_<map> name on the remote node and locally. A failed
     * download returns null so retrieve moves on to the next attempt.
     */
    private File retrieveRemote(TaskID taskID, NodeInfo slaveNode, String destDir) throws IOException {
        LOG.log(Level.INFO, "{0} remote retrieving for {1}", new Object[]{LOG_PREFIX, taskID});
        int reduceIndex = slaveTask.getTask().getTaskID().getId();
        FileSystemView fsv = nodeModule.getFileSystemView();
        FTPManager ftpM = nodeModule.getFtpManager();
        String mapOutputDir = taskAttContext.getConfiguration().get("mapreduce.map.output.dir");
        String fileName = "partition_" + reduceIndex + "_" + taskID.getId();
        String srcFilePath = mapOutputDir + fileName;
        String destFilePath = destDir + fileName;

        boolean success = ftpM.downloadFile(slaveNode, srcFilePath, destFilePath);
        if (success) {
            return fsv.createFile(destFilePath);
        }
        return null;
    }

    /**
     * Loads every fetched file fully into memory, so the whole partition must fit on the heap.
     * Keys equal under the comparator share one entry, and their values are appended in read
     * order. The result is written back as key/value pairs in ascending key order.
     */
    private <KEYIN, VALUEIN> void merge(Map<TaskID, File> retrievedInputs, File dest, RawComparator<KEYIN> keyComparator) throws IOException {
        LOG.log(Level.INFO, "{0} Merging map output files", new Object[]{LOG_PREFIX});
        Configuration c = taskAttContext.getConfiguration();
        Class<KEYIN> keyInClass = (Class<KEYIN>) taskAttContext.getMapOutputKeyClass();
        Class<VALUEIN> valueInClass = (Class<VALUEIN>) taskAttContext.getMapOutputValueClass();
        SerializationFactory sf = new SerializationFactory(c);

        Deserializer<KEYIN> keyDeserializer = sf.getDeserializer(keyInClass);
        Deserializer<VALUEIN> valueDeserializer = sf.getDeserializer(valueInClass);

        Serializer<KEYIN> keySerializer = sf.getSerializer(keyInClass);
        Serializer<VALUEIN> valueSerializer = sf.getSerializer(valueInClass);

        Collection<File> files = retrievedInputs.values();

        // Files come from a HashMap's values, so the order of values for the same key across
        // different map outputs is not fixed.
        TreeMap<KEYIN, LinkedList<VALUEIN>> keyValuesMap = new TreeMap<>(keyComparator);

        for (File mapOutput : files) {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(mapOutput)));
            // Both deserializers read the same stream, so records must alternate strictly between
            // key and value.
            keyDeserializer.open(dis);
            valueDeserializer.open(dis);
            KEYIN key = null;
            VALUEIN value = null;
            // Relies on available() reaching zero at end of file to stop reading.
            while (dis.available() > 0) {
                // Each deserialized key and value is stored in the map, so each must be a distinct
                // object rather than one reused instance.
                key = keyDeserializer.deserialize(null);
                value = valueDeserializer.deserialize(null);

                LinkedList<VALUEIN> list = keyValuesMap.get(key);
                if (list == null) {
                    list = new LinkedList<>();
                    keyValuesMap.put(key, list);
                }
                list.add(value);
            }
            dis.close();
        }

        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
        keySerializer.open(dos);
        valueSerializer.open(dos);

        Iterator<Map.Entry<KEYIN, LinkedList<VALUEIN>>> it = keyValuesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<KEYIN, LinkedList<VALUEIN>> entry = it.next();
            KEYIN key = entry.getKey();
            Iterator<VALUEIN> it1 = entry.getValue().iterator();
            while (it1.hasNext()) {
                VALUEIN value = it1.next();
                // The key is written again before every value, giving flat pairs: key k with
                // values [1, 2] becomes k,1,k,2.
                keySerializer.serialize(key);
                valueSerializer.serialize(value);
            }
        }
        dos.close();
    }

    /**
     * Linear scan by node ID; returns null when no node matches so the caller can fall back to a
     * direct lookup.
     */
    private NodeInfo find(String slaveID, Set<NodeInfo> nodes) {
        for (NodeInfo nodeInfo : nodes) {
            if (nodeInfo.getID().equals(slaveID)) {
                return nodeInfo;
            }
        }
        return null;
    }
}
