/*
 * Runs the master-side control loop for one MapReduce job on its own thread. It fetches the job's
 * input and jars, splits the input, and picks backup managers and slave nodes. It then alternates
 * between an ASSIGNMENT state, which submits map attempts (and reduce attempts once every map has
 * succeeded), and a MONITORING state, which waits for completions, slave checks and failures under
 * a two-minute timer. Sets of submitted, succeeded and failed attempts per TaskID decide what is
 * resubmitted, and each change goes to backup managers as a JOB_UPDATE message. Public event
 * methods are synchronized and forward to the current state; the job succeeds once every reducer's
 * output has been retrieved.
 */
package bririRia.nodeModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.JobTask;
import bririRia.entity.MapTask;
import bririRia.entity.PrimaryJob;
import bririRia.entity.ReduceTask;
import bririRia.entity.Task;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.mapreduceModule.Path;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.TaskType;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.InputFormat;
import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.util.ReflectionUtils;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.nodeModule.nodeFsm.FSM;
import bririRia.nodeModule.nodeFsm.NodeFSM;
import bririRia.nodeModule.nodeFsm.NodeState;
import bririRia.util.LoggingUtil;
import bririRia.util.BririRiaConfig;

/**
 * Extends FSM so that currentState() and transition() drive the two states, and implements
 * Runnable so that start() can run the setup on executorThread.
 */
public class JobManager extends FSM implements Runnable {

    private transient static final Logger LOG = Logger.getLogger(JobManager.class.getName());
    /**
     * Built once in the constructor as "JobManager(<jobID>)-". It is put in front of log lines and
     * also names the executor thread and the timer.
     */
    private String LOG_PREFIX;

    private static final String REQUIRED_BACKUP_MANAGER_ATTR = "job.backupmanager.required";
    /**
     * Read once at class load from BririRiaConfig under job.backupmanager.required, with a default
     * of 2. A value of -1 asks for every other master, that is getNumMasters() - 1.
     */
    private static final int REQUIRED_BACKUP_MANAGER;
    /**
     * Milliseconds MONITORING waits for slave checks before it fails the unchecked attempts:
     * 120*1000 = 120000 ms, two minutes.
     */
    public static final int MONITORING_TIMEOUT = 120*1000;

    static {
        Properties p = BririRiaConfig.getConfiguration();
        // A non-numeric property value makes parseInt throw NumberFormatException, so the class
        // then fails to initialize.
        REQUIRED_BACKUP_MANAGER = Integer.parseInt(p.getProperty(REQUIRED_BACKUP_MANAGER_ATTR, "2"));
    }

    /**
     * ASSIGNMENT's entry action does one scheduling round and moves straight on to MONITORING.
     * MONITORING's handlers send the machine back to ASSIGNMENT on a failure, a timeout or the end
     * of the map phase.
     */
    private final JobManagerState ASSIGNMENT;
    private final JobManagerState MONITORING;

    private NodeFSM nodeFSM;
    private PrimaryJob managedPrimaryJob;
    private Thread executorThread;

    /**
     * Slaves held for this job, each with the attempts sent to it. Its size is what slaveSelection
     * counts as slaves already held, and its keys are the only slaves assign() will hand tasks to.
     */
    private Map<NodeInfo, Set<JobTask>> currentTaskAssignment;
    /**
     * One submitted, succeeded and failed set per TaskID, for maps here and for reduces below,
     * created in initTasks for every TaskID so that get() does not return null for a known ID. An
     * attempt moves from submitted to succeeded or failed. A TaskID with no success and no
     * submitted attempt is resubmitted with the next attempt number.
     */
    private Map<TaskID, TreeSet<JobTask>> submittedMapTaskAttempt;
    private Map<TaskID, TreeSet<JobTask>> failedMapTaskAttempt;
    private HashMap<TaskID, TreeSet<JobTask>> successfullMapTaskAttempt;
    private Map<TaskID, TreeSet<JobTask>> submittedReduceTaskAttempt;
    private Map<TaskID, TreeSet<JobTask>> failedReduceTaskAttempt;
    private Map<TaskID, TreeSet<JobTask>> successfullReduceTaskAttempt;

    private TaskScheduler taskScheduler;

    /**
     * Attempts that were ASSIGNED when MONITORING was entered. slaveCheck and taskCompleted remove
     * entries, and whatever is left when the timer fires is marked failed.
     */
    private Set<JobTask> taskToCheck;
    /**
     * IDs of failed slaves and failed backup masters. Both selectors skip these IDs, so a listed
     * node is not picked again by this manager.
     */
    private Set<String> blackList;
    /**
     * Reduce TaskIDs whose output retrieval has not yet been confirmed through outputRetrieved.
     * The job reaches SUCCEEDED only when this set is empty.
     */
    private Set<TaskID> reducerOutputToRetrieve;
    
    /**
     * True when the job resumes from an existing PrimaryJob. In that case the node defaults are
     * not copied in again and the attempt sets are rebuilt from the job task list.
     */
    private boolean isReassigned;

    /**
     * Daemon timer (second constructor argument true), so it does not keep the JVM alive.
     * handleJobCompletion cancels it as a whole.
     */
    Timer timer;
    /**
     * Starts as a task that was never scheduled, so stop() and cancel calls do nothing harmful
     * before MONITORING first schedules a real one. Each entry into MONITORING replaces it.
     */
    TimeoutTask timeoutTask = new TimeoutTask();

    public JobManager(NodeFSM nodeFSM, PrimaryJob primaryJob, boolean isReassigned) {
        this.nodeFSM = nodeFSM;
        this.managedPrimaryJob = primaryJob;
        this.currentTaskAssignment = new HashMap<>();
        this.taskToCheck = new HashSet<>();
        this.blackList = new HashSet<>();
        this.isReassigned = isReassigned;

        LOG_PREFIX = new StringBuilder().append("JobManager(").append(primaryJob.getJobID()).append(")-").toString();

        this.timer = new Timer(LOG_PREFIX + " Timer", true);
        this.taskScheduler = new TaskScheduler();

        //NODEMasterState
        ASSIGNMENT = new Assignment();
        MONITORING = new Monitoring();
    }

    /**
     * Called from the timer thread through TimeoutTask. Being synchronized, it waits for any event
     * or setup in progress before the state handles the timeout.
     */
    private synchronized void timeout(Object param) {
        ((JobManagerState) currentState()).timeout(param);
    }

    /**
     * Each public event method locks this manager and passes the event to the current state.
     * JobManagerState declares nothing itself, and the only overrides shown are in Monitoring.
     */
    public synchronized void backupMasterFailure(String backupID) {
        ((JobManagerState) currentState()).backupMasterFailure(backupID);
    }

    public synchronized void slaveCheck(String taskID) {
        ((JobManagerState) currentState()).slaveCheck(taskID);
    }

    public synchronized void slaveFailure(String failedSlaveID) {
        ((JobManagerState) currentState()).slaveFailure(failedSlaveID);
    }

    public synchronized void taskCompleted(String completedTaskID, Task.TaskStatus completedTaskStatus) {
        ((JobManagerState) currentState()).taskCompleted(completedTaskID, completedTaskStatus);
    }

    public synchronized void outputRetrieved(JobTask reduceJT, boolean completionState) {
        ((JobManagerState) currentState()).outputRetrieved(reduceJT, completionState);
    }

    /**
     * Runs run() on a new thread named after the job, so the caller does not wait for the input
     * download and split generation.
     */
    public void start() {
        LOG.log(Level.INFO,
                "{0} Starting JobManager for job {1}",
                new Object[]{LOG_PREFIX, managedPrimaryJob.getJobID()});
        this.executorThread = new Thread(this, LOG_PREFIX);
        executorThread.start();
    }

    @Override
    public synchronized void run() {
        LOG.log(Level.INFO, "{0} Running JobManager for {1}", new Object[]{LOG_PREFIX, managedPrimaryJob});
        try {
            ///do the set up
            if (!init()) {
                // init returns false only after it has already completed the job as SUCCEEDED, so
                // no state is entered.
                return;
            }

            transition(ASSIGNMENT);
            // The PrimaryJob is marked RUNNING only after the first transition has returned.
            managedPrimaryJob.setJobState(JobStatus.State.RUNNING);

        } catch (Throwable t) {
            LOG.log(Level.SEVERE, LOG_PREFIX + " throwable during init " + t.getLocalizedMessage(), t);
            handleJobCompletion(JobStatus.State.FAILED);
        }

    }

    /**
     * Cancels only the pending timeout task. The timer, the executor thread and the FSM state are
     * left as they are.
     */
    public void stop() {
        LOG.log(Level.INFO, "{0} stopped", new Object[]{LOG_PREFIX});
        timeoutTask.cancel();
    }

    /**
     * The blacklist holds the IDs of both failed slaves and failed backup masters.
     */
    public boolean isBlackListed(String nodeID) {
        return blackList.contains(nodeID);
    }

    /**
     * Order matters: input and jars are fetched before splits are generated. slaveSelection reads
     * mapreduce.job.maps, which generateInputSplits writes inside initTasks. Returns false when a
     * reassigned job turns out to be finished already, so no assignment follows.
     */
    private boolean init() throws Exception {
        setup(isReassigned);

        backupManagerAssignment();
        // If mapreduce.job.maps is still absent here, getInt returns -1, S becomes negative and no
        // slave is picked. Every ASSIGNMENT round repeats both selections anyway.
        slaveSelection();

        initTasks();
        
        if (isReassigned) {
            //load currentTaskAssignment, submitted and successfull task attempt
            loadJobStatus();

            /**
             * Check job completion state
             */
            if (isJobCompleted()) {
                // Completed means every map and reduce TaskID has a success, and only retrieval
                // may still be pending. Example: with 2 reducers, one of them marked retrieved in
                // the loaded list, one ID remains, so REDUCE_COMPLETED is sent again for it and
                // the manager goes on to wait in MONITORING.
                if (reducerOutputToRetrieve.isEmpty()) {
                    LOG.log(Level.INFO, "{0} job reassigned is totally completed", new Object[]{LOG_PREFIX});
                    //gracePeriod check are needed?
                    handleJobCompletion(JobStatus.State.SUCCEEDED);
                    return false;
                } else {
                    LOG.log(Level.INFO,
                            "{0} job reassigned is completed. Sending reduce output to retrive",
                            new Object[]{LOG_PREFIX});
                    sendReduceCompletion();
                }
            }

        }
        return true;
    }

    /**
     * Sets the working directory and, for a fresh job only, copies the node configuration into the
     * job before any download. A reassigned job's configuration is not touched here.
     */
    private void setup(boolean isReassigned) {
        Job job = managedPrimaryJob.getJob();

        updateWorkingDir();
        if (!isReassigned) {
            setDefaults(job);
        }
        retrieveInput();
    }

    /**
     * Points the job's working directory at this node's FileSystemView root, for fresh and
     * reassigned jobs alike.
     */
    private void updateWorkingDir() {
        FileSystemView fsv = nodeFSM.getNodeModule().getFileSystemView();

        String workingDir = fsv.getRootDir();
        managedPrimaryJob.getJob().setWorkingDirectory(new Path(workingDir));
    }

    /**
     * Passes every BririRiaConfig property to conf.set on the job configuration.
     */
    private void setDefaults(Job job) {
        Configuration conf = job.getConfiguration();
        loadProperties(conf);
    }

    /**
     * Downloads the directories named by mapreduce.job.input.dir and mapreduce.job.jar.dir from
     * the user node over FTP, creating each locally first. A failed download throws
     * RuntimeException, which run() turns into a FAILED job.
     */
    private void retrieveInput() {
        LOG.log(Level.INFO, "{0} retrieving input", new Object[]{LOG_PREFIX});
        Job job = managedPrimaryJob.getJob();
        Configuration c = job.getConfiguration();
        FileSystemView fsv = nodeFSM.getNodeModule().getFileSystemView();
        FTPManager ftpM = nodeFSM.getNodeModule().getFtpManager();

        //create the job working dir
        String jobWorkDirPath = job.getJobID().toString() + "/";
        // Creates a directory named by the job ID followed by a slash, before the input and jar
        // directories.
        fsv.mkdirs(jobWorkDirPath);

        NodeInfo userNode = managedPrimaryJob.getUserNodeInfo();

        String inputDir = c.get("mapreduce.job.input.dir");
        fsv.mkdirs(inputDir);
        boolean success = ftpM.downloadDir(userNode, inputDir);
        if (!success) {
            throw new RuntimeException(LOG_PREFIX + " failed to retrieve input files");
        }

        String jarsDir = c.get("mapreduce.job.jar.dir");
        fsv.mkdirs(jarsDir);
        success = ftpM.downloadDir(userNode, jarsDir);
        if (!success) {
            throw new RuntimeException(LOG_PREFIX + " failed to retrieve jar files");
        }

        LOG.log(Level.INFO, "{0} input retrieved", new Object[]{LOG_PREFIX});
    }

    /**
     * Builds empty submitted, succeeded and failed sets for map TaskIDs 0..numMapper-1 and reduce
     * TaskIDs 0..getNumReduceTasks()-1, and marks every reducer as awaiting retrieval. Example: 3
     * splits and 2 reducers give MAP ids 0, 1, 2 and REDUCE ids 0, 1, each with three empty sets.
     * This must run before loadJobStatus and before any scheduling, since both look sets up by
     * TaskID.
     */
    private void initTasks() throws Exception {
        Job job = managedPrimaryJob.getJob();
        int numMapper = generateInputSplits();

        submittedMapTaskAttempt = new HashMap<>();
        successfullMapTaskAttempt = new HashMap<>();
        failedMapTaskAttempt = new HashMap<>();
        /**
         * Init map task attempts slot
         */
        for (int id = 0; id < numMapper; id++) {
            TaskID taskID = new TaskID(job.getJobID(), TaskType.MAP, id);
            // Each set is ordered by JobTaskComparator, and the attempt-number lookups take last()
            // under that order.
            submittedMapTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
            successfullMapTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
            failedMapTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
        }

        submittedReduceTaskAttempt = new HashMap<>();
        successfullReduceTaskAttempt = new HashMap<>();
        failedReduceTaskAttempt = new HashMap<>();
        reducerOutputToRetrieve = new HashSet<>();
        /**
         * Init reduce task attempts slot
         */
        for (int id = 0; id < job.getNumReduceTasks(); id++) {
            TaskID taskID = new TaskID(job.getJobID(), TaskType.REDUCE, id);
            submittedReduceTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
            successfullReduceTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
            failedReduceTaskAttempt.put(taskID, new TreeSet<JobTask>(new JobTaskComparator()));
            reducerOutputToRetrieve.add(taskID);
        }

    }
    
    /**
     * Rebuilds in-memory state for a reassigned job from the job task list. Each attempt goes back
     * under the slave that ran it, if the network module still lists that slave, and into the
     * submitted, succeeded or failed set matching its status. Any other status raises
     * AssertionError.
     */
    private void loadJobStatus() {
        LOG.log(Level.INFO, "{0} loading job status", new Object[]{LOG_PREFIX});
        NetworkModuleIF netModule = nodeFSM.getNetworkModule();
        Set<NodeInfo> allSlaves = netModule.getAllSlaves();
        for(JobTask jobTask : managedPrimaryJob.getJobTaskList()) {
            TaskID taskID = jobTask.getTask().getTaskID();
            /**
             * Load node assigned
             */
            NodeInfo slaveNode = find(allSlaves, jobTask.getSlaveID());
            if (slaveNode != null) {
                Set<JobTask> current = currentTaskAssignment.get(slaveNode);
                if (current == null) {
                    current = new HashSet<>();
                    currentTaskAssignment.put(slaveNode, current);
                }
                
                current.add(jobTask);
            }
            
            if (jobTask.isMap()) {
                switch (jobTask.getTaskStatus()) {
                    case ASSIGNED:
                        submittedMapTaskAttempt.get(taskID).add(jobTask);
                        break;
                    case SUCCESS:
                        successfullMapTaskAttempt.get(taskID).add(jobTask);
                        break;
                    case FAILED:
                        failedMapTaskAttempt.get(taskID).add(jobTask);
                        break;
                    default:
                        throw new AssertionError();
                }
            } else {
                switch (jobTask.getTaskStatus()) {
                    case ASSIGNED:
                        submittedReduceTaskAttempt.get(taskID).add(jobTask);
                        break;
                    case SUCCESS:
                        successfullReduceTaskAttempt.get(taskID).add(jobTask);
                        // A reduce attempt that succeeded and whose output was already retrieved
                        // is taken out of reducerOutputToRetrieve, so no REDUCE_COMPLETED is sent
                        // again for it.
                        if (jobTask.isOutputRetrieved()) {
                            reducerOutputToRetrieve.remove(taskID);
                        }
                        break;
                    case FAILED:
                        failedReduceTaskAttempt.get(taskID).add(jobTask);
                        break;
                    default:
                        throw new AssertionError();
                }
            }
        }
    }

    /**
     * Instantiates the job's InputFormat by reflection with the job configuration and asks it for
     * splits. The split count becomes the number of map tasks and is written to
     * mapreduce.job.maps, which slaveSelection reads.
     */
    private int generateInputSplits() throws InterruptedException, ClassNotFoundException, IOException {
        LOG.log(Level.INFO, "{0} generating input splits", new Object[]{LOG_PREFIX});
        Job job = managedPrimaryJob.getJob();

        InputFormat<?, ?> inputFormat = ReflectionUtils.newInstance(job.getInputFormatClass(), job.getConfiguration());
        List<InputSplit> inputSplits = inputFormat.getSplits(job);
        // The class of the first split is stored under mapreduce.job.inputsplit.class. If the
        // input yields no splits, get(0) throws IndexOutOfBoundsException, which run() reports as
        // a FAILED job.
        Class<?> inputSplitClass = inputSplits.get(0).getClass();

        /**
         * Temporary put the class of the inputSplit into the conf
         */
        job.getConfiguration().setClass("mapreduce.job.inputsplit.class", inputSplitClass, InputSplit.class);

        /**
         * Put the obtained map vale to the conf
         */
        int numMapper = inputSplits.size();
        job.getConfiguration().setInt("mapreduce.job.maps", numMapper);

        LOG.log(Level.INFO, "{0} {1} input splits generated",
                new Object[]{LOG_PREFIX, numMapper});

        return numMapper;
    }

    /**
     * One ASSIGNMENT round: top up the backup managers, top up the slaves, then schedule any
     * attempts that are missing. Backups hear about the round only if something changed.
     */
    private void assignment() {
        //check backup manager
        boolean newBackupManager = backupManagerAssignment();

        //check slaves
        slaveSelection();

        //try submit task to selected slaves
        LinkedList<JobTask> scheduledTasks = taskScheduler.schedule();

        // An update is sent if a new backup was added or if attempts were scheduled. With neither,
        // the round sends nothing.
        if (newBackupManager || scheduledTasks.size() > 0) {
            //scheduledTasks is empty but currentTaskAssignment not ==> some slave assigned but not yet done so I've to wait a slave check before proceed
            //sending job update
            MessageEvent jobUpdate = new MessageEvent(EventType.JOB_UPDATE, managedPrimaryJob.getJobID(), managedPrimaryJob.getBackupMasterList(), scheduledTasks);
            //send update to backup manager
            Iterator<String> backupMastersIt = managedPrimaryJob.getBackupMasterList().iterator();
            while (backupMastersIt.hasNext()) {
                String backupID = backupMastersIt.next();
                try {
                    nodeFSM.getNodeModule().getNetworkModule().send(backupID, jobUpdate);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                    // A backup that fails to receive the update is dropped only when the network
                    // module reports it not alive; a live one stays listed.
                    if (!nodeFSM.getNodeModule().getNetworkModule().isAlive(backupID)) {
                        // Removing through the iterator keeps the walk over the backup list valid.
                        backupMastersIt.remove();
                    }
                }
            }
        }
    }

    /**
     * Works out how many backup managers are missing and asks for that many. Example: with the
     * default of 2 and one backup listed, B = 2 - 1 = 1; with -1 and 5 masters in total, 4 are
     * required. Returns true only when at least one new backup was selected.
     */
    private boolean backupManagerAssignment() {
        int requiredBackupNode = 0;
        if (REQUIRED_BACKUP_MANAGER == -1) {
        ///-1 all backup
            requiredBackupNode = nodeFSM.getNodeModule().getNetworkModule().getNumMasters() - 1;
        } else {
            requiredBackupNode = REQUIRED_BACKUP_MANAGER;
        }
        int B = requiredBackupNode - managedPrimaryJob.getBackupMasterList().size();
        LOG.log(Level.INFO, LOG_PREFIX + "{0} new BackupManager required", new Object[]{B});

        if (B > 0) {
            return backupManagerAssignment(B);
        } else {
            return false;
        }
    }

    /**
     * Adds each selected master to the job's backup list before sending, so the
     * BACKUP_JOB_ASSIGNED message carries a PrimaryJob whose list already names it. A master whose
     * send throws is taken off again. The return value reflects selection, so it stays true even
     * if every send failed.
     */
    private boolean backupManagerAssignment(int B) {
        boolean ris = false;
        LinkedList<NodeInfo> backupList = selectNewBackupMaster(B);
        /**
         * Check if some backup master has been selected
         */
        ris = !backupList.isEmpty();
        /**
         * Update the backup master list
         */
        for (NodeInfo mast : backupList) {
            managedPrimaryJob.getBackupMasterList().add(mast.getID());
        }
        LOG.log(Level.INFO, "{0} BackupMasters selected: {1}",
                new Object[]{LOG_PREFIX, backupList});
        /**
         * Forward the backup job info to selected nodes if any
         */
        MessageEvent backupJobAssMsg = new MessageEvent(EventType.BACKUP_JOB_ASSIGNED, managedPrimaryJob, nodeFSM.getNodeModule().getNodeID());
        for (NodeInfo masterNode : backupList) {
            try {
                nodeFSM.getNetworkModule().send(masterNode, backupJobAssMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.WARNING,
                        "{0} IOex during backup assignment to {1}. Removing it from backupMasterList",
                        new Object[]{LOG_PREFIX, masterNode.getID()});
                managedPrimaryJob.getBackupMasterList().remove(masterNode.getID());
            }
        }

        return ris;
    }

    /**
     * Walks the other masters in NodeLoadComparator order and takes the first B that are neither
     * already chosen, already backups nor blacklisted; the empty branch is the skip. Example: B =
     * 2 with M1 (already a backup), M2 and M3 returns M2 and M3. Fewer than B come back when not
     * enough masters qualify.
     */
    private LinkedList<NodeInfo> selectNewBackupMaster(int B) {
        LinkedList<NodeInfo> backupMasterList = new LinkedList<>();
        int count = 0;
        for (NodeInfo manager : sortedMasters()) {
            if (backupMasterList.contains(manager) || managedPrimaryJob.getBackupMasterList().contains(manager.getID()) || blackList.contains(manager.getID())) {
            } else {
                backupMasterList.add(manager);
                count++;
            }

            if (count == B) {
                break;
            }
        }

        return backupMasterList;
    }

    /**
     * Copies the other masters reported by the network module into a TreeSet ordered by
     * NodeLoadComparator.
     */
    private Set<NodeInfo> sortedMasters() {
        Set<NodeInfo> masters = nodeFSM.getNetworkModule().getOtherMasters();

        //Sort masters by load
        TreeSet<NodeInfo> sortedMasters = new TreeSet<>(new NodeLoadComparator());

        for (NodeInfo nodeInfo : masters) {
            sortedMasters.add(nodeInfo);
        }

        return sortedMasters;
    }

    /**
     * Tops the pool up to one held slave per map task. Example: 4 maps and 1 held slave give S =
     * 3; with 4 held, S = 0 and nothing happens.
     */
    private void slaveSelection() {
        int requiredSlave = managedPrimaryJob.getJob().getConfiguration().getInt("mapreduce.job.maps", -1);
        int S = requiredSlave - currentTaskAssignment.size();
        LOG.log(Level.INFO, LOG_PREFIX + "{0} new slave required", new Object[]{S});
        if (S > 0) {
            selectNewSlave(S);
        }

    }

    /**
     * count rises for every slave examined, not only for those taken, so at most S entries of the
     * sorted list are looked at. Example: S = 2 with sorted slaves A (already held), B and C
     * examines A and B and takes only B. A taken slave enters currentTaskAssignment with an empty
     * set, which makes it usable by assign().
     */
    private void selectNewSlave(int S) {
        int count = 0;

        LinkedList<NodeInfo> newSelectedSlaves = new LinkedList<>();

        for (NodeInfo slave : sortedSlaves()) {

            if (!currentTaskAssignment.containsKey(slave) && !blackList.contains(slave.getID())) {
                newSelectedSlaves.add(slave);
                currentTaskAssignment.put(slave, new HashSet<JobTask>());
            }

            count++;
            if (count == S) {
                return;
            }
        }

        // Reached only when the list runs out before S slaves were examined, because the early
        // return skips this log.
        LOG.log(Level.INFO, LOG_PREFIX + "New {0} slaves selected", new Object[]{newSelectedSlaves.size()});
    }

    /**
     * Copies all slaves known to the network module into a TreeSet ordered by NodeLoadComparator.
     */
    private Set<NodeInfo> sortedSlaves() {
        Set<NodeInfo> slaves = nodeFSM.getNetworkModule().getAllSlaves();

        //Sort slaves by load
        TreeSet<NodeInfo> sortedSlaves = new TreeSet<>(new NodeLoadComparator());

        for (NodeInfo nodeInfo : slaves) {
            sortedSlaves.add(nodeInfo);
        }

        return sortedSlaves;
    }

    /**
     * Resets the watch list to every attempt currently ASSIGNED across the whole job task list,
     * including attempts submitted in earlier rounds.
     */
    private void nextTasksToCheck() {
        taskToCheck.clear();

        for (JobTask jt : managedPrimaryJob.getJobTaskList()) {
            if (jt.getTaskStatus() == Task.TaskStatus.ASSIGNED) {
                taskToCheck.add(jt);
            }
        }
    }

    /**
     * Treats every attempt still in taskToCheck as failed, since neither a slave check nor a
     * completion arrived for it within the timeout, and empties the set as it goes. The caller
     * gets the list back so it can report it to the backups.
     */
    private LinkedList<JobTask> checkTasks() {
        LinkedList<JobTask> failedJobTasks = new LinkedList<>();
        LOG.log(Level.INFO, "{0} No slave check received for these tasks {1}", new Object[]{LOG_PREFIX, taskToCheck});
        Iterator<JobTask> it = taskToCheck.iterator();
        while (it.hasNext()) {
            JobTask jt = it.next();
            it.remove();

            setFailed(jt);
            failedJobTasks.add(jt);
        }

        return failedJobTasks;
    }

    /**
     * Searches the job task list linearly by attempt ID string and returns null when nothing
     * matches.
     */
    private JobTask getJobTask(String taskAttID) {
        ///TODO optimize it and search a common path with setFailed
        for (JobTask jt : managedPrimaryJob.getJobTaskList()) {
            if (jt.getTaskAttIDAsString().equals(taskAttID)) {
                return jt;
            }
        }

        return null;
    }

    /**
     * Moves an attempt into its TaskID's failed set from whichever set held it, success included.
     * A TaskID that loses its only success becomes eligible again. Example: map 2, whose one
     * success is failed here, has empty succeeded and submitted sets, so mapTaskToSubmit creates a
     * new attempt for it.
     */
    private void setFailed(JobTask jobTask) {
        TaskID taskID = jobTask.getTask().getTaskAttID().getTaskID();

        if (jobTask.isMap()) {
            submittedMapTaskAttempt.get(taskID).remove(jobTask);
            successfullMapTaskAttempt.get(taskID).remove(jobTask);
            failedMapTaskAttempt.get(taskID).add(jobTask);
        } else {
            submittedReduceTaskAttempt.get(taskID).remove(jobTask);
            successfullReduceTaskAttempt.get(taskID).remove(jobTask);
            failedReduceTaskAttempt.get(taskID).add(jobTask);
        }

        jobTask.setTaskStatus(Task.TaskStatus.FAILED);
    }

    /**
     * Fails every attempt on that slave that is not already FAILED, successful ones too. It then
     * drops the slave from currentTaskAssignment and blacklists it, so neither selection nor
     * assign() uses it again. Returns the attempts it changed.
     */
    private LinkedList<JobTask> setSlaveFailed(String failedSlaveID) {
        LinkedList<JobTask> failedJobTask = new LinkedList<>();
        for (JobTask jobTask : managedPrimaryJob.getJobTaskList()) {
            if (failedSlaveID.equals(jobTask.getSlaveID()) && jobTask.getTaskStatus() != Task.TaskStatus.FAILED) {
                setFailed(jobTask);
                failedJobTask.add(jobTask);
            }
        }
        removeSlaveNode(failedSlaveID);
        blackList.add(failedSlaveID);

        return failedJobTask;
    }

    /**
     * True when every map and every reduce TaskID has at least one success. With zero reducers the
     * reduce check passes on an empty loop.
     */
    private boolean isJobCompleted() {
        return mapPhaseCompleted() && reducePhaseCompleted();
    }

    private boolean mapPhaseCompleted() {
        for (TreeSet<JobTask> treeSet : successfullMapTaskAttempt.values()) {
            if (treeSet.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    private boolean reducePhaseCompleted() {
        for (TreeSet<JobTask> treeSet : successfullReduceTaskAttempt.values()) {
            if (treeSet.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Progress is the fraction of map TaskIDs with a success, not a count of attempts: 3 of 4
     * TaskIDs succeeded gives 0.75, however many attempts failed. With no TaskIDs, the float
     * division 0/0 gives NaN rather than an exception.
     */
    private void updateMapPhaseProgress() {
        float progress = 0;
        for (TreeSet<JobTask> treeSet : successfullMapTaskAttempt.values()) {
            if (!treeSet.isEmpty()) {
                progress++;
            }
        }

        progress = progress / successfullMapTaskAttempt.size();

        managedPrimaryJob.getJob().getStatus().setMapProgress(progress);
    }

    /**
     * Same fraction as for maps, taken over reduce TaskIDs. Example: 1 of 2 reducers succeeded
     * gives 0.5.
     */
    private void updateReducePhaseProgress() {
        float progress = 0;
        for (TreeSet<JobTask> treeSet : successfullReduceTaskAttempt.values()) {
            if (!treeSet.isEmpty()) {
                progress++;
            }
        }

        progress = progress / successfullReduceTaskAttempt.size();

        managedPrimaryJob.getJob().getStatus().setReduceProgress(progress);
    }

    /**
     * Wraps one attempt in a list so that both overloads send the same JOB_UPDATE form.
     */
    private void sendJobUpdate(JobTask updatedJobTask) {
        LinkedList<JobTask> updatedJobTasks = new LinkedList<>();
        updatedJobTasks.add(updatedJobTask);
        sendJobUpdate(updatedJobTasks);
    }

    /**
     * Sends the changed attempts to every backup master. A backup whose send throws is removed
     * only if the network module reports it not alive. The message is built before the loop, so it
     * lists the backups as they were before any removal.
     */
    private void sendJobUpdate(LinkedList<JobTask> updatedTaskList) {
        MessageEvent jobUpdateMsg = new MessageEvent(EventType.JOB_UPDATE, managedPrimaryJob.getJobID(), managedPrimaryJob.getBackupMasterList(), updatedTaskList);
        LOG.log(Level.INFO, "{0} Sending jobUpdateMsg to backup masters", new Object[]{LOG_PREFIX});
        Iterator<String> backupMastersIt = managedPrimaryJob.getBackupMasterList().iterator();
        while (backupMastersIt.hasNext()) {
            String backupID = backupMastersIt.next();
            try {
                nodeFSM.getNodeModule().getNetworkModule().send(backupID, jobUpdateMsg);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, LOG_PREFIX + ex.getLocalizedMessage(), ex);
                if (!nodeFSM.getNodeModule().getNetworkModule().isAlive(backupID)) {
                    LOG.log(Level.INFO, LOG_PREFIX + "Removing backup master: " + backupID);
                    backupMastersIt.remove();
                }
            }
        }
    }

    /**
     * Reports this successful reduce attempt to the user node as REDUCE_COMPLETED. A send failure
     * is only logged, so the reducer stays in reducerOutputToRetrieve.
     */
    private void sendReduceCompleted(JobTask completedJobTask) {
        LOG.log(Level.INFO, "{0} sending reduce completed event for {1}",
                new Object[]{LOG_PREFIX, completedJobTask});
        MessageEvent reduceCompletedMsg = new MessageEvent(EventType.REDUCE_COMPLETED, completedJobTask, nodeFSM.getNodeModule().getNodeInfo());
        NodeInfo userNode = managedPrimaryJob.getUserNodeInfo();
        try {
            nodeFSM.getNetworkModule().send(userNode, reduceCompletedMsg);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, LOG_PREFIX + " " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * For each reducer still awaiting retrieval, sends REDUCE_COMPLETED again with its first
     * successful attempt under JobTaskComparator. first() needs a success to exist, which init
     * ensures by calling this only after isJobCompleted.
     */
    private void sendReduceCompletion() {
        for (TaskID taskID : reducerOutputToRetrieve) {
            //TODO controllare che non crasha
            JobTask jt = successfullReduceTaskAttempt.get(taskID).first();
            sendReduceCompleted(jt);
        }
    }

    /**
     * Cancels the whole timer, records the final state on the PrimaryJob and hands a JOB_COMPLETED
     * inner event to the node FSM. A cancelled Timer rejects new schedules, so this ends the
     * timeout loop for good.
     */
    private void handleJobCompletion(JobStatus.State completionState) {
        //stop timeout task
        timer.cancel();

        LOG.log(Level.INFO, "{0} job completed with status {1}",
                new Object[]{LOG_PREFIX, completionState});

        managedPrimaryJob.setJobState(completionState);

        InnerEvent jobCompletedMsg = new InnerEvent(EventType.JOB_COMPLETED,
                managedPrimaryJob.getJobID(), managedPrimaryJob.getJobState());
        nodeFSM.handleEvent(jobCompletedMsg);
    }

    /**
     * Matches slaves by node ID rather than by NodeInfo equality, and removes through the key-set
     * iterator so the walk over the map stays valid.
     */
    private void removeSlaveNode(String failedSlaveID) {
        Iterator<NodeInfo> it = currentTaskAssignment.keySet().iterator();

        while (it.hasNext()) {
            NodeInfo slaveNode = it.next();
            if (slaveNode.getID().equals(failedSlaveID)) {
                it.remove();
            }
        }
    }

    /**
     * Builds the log text: the job, then each held slave with its assigned attempts.
     */
    private StringBuilder getStateDesc() {
        StringBuilder sb = new StringBuilder(managedPrimaryJob.toString());
        sb.append("\n");

        Iterator<Map.Entry<NodeInfo, Set<JobTask>>> it = currentTaskAssignment.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<NodeInfo, Set<JobTask>> entry = it.next();
            sb.append("Slave: ").append(entry.getKey().getID()).append(" assigned task: ").append(entry.getValue()).append("\n");
        }

        return sb;
    }

    private void loadProperties(Configuration conf) {
        Properties p = BririRiaConfig.getConfiguration();

        for (Map.Entry<Object, Object> entry : p.entrySet()) {
            conf.set(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    /**
     * Looks a node up by ID in the given set. A null ID or no match gives null.
     */
    private NodeInfo find(Set<NodeInfo> allSlaves, String slaveID) {
        if (slaveID != null) {
            for (NodeInfo nodeInfo : allSlaves) {
                if (nodeInfo.getID().equals(slaveID)) {
                    return nodeInfo;
                }
            }
        }

        return null;
    }

    /**
     * Adds nothing to NodeState. It gives currentState() one type to cast to for every event
     * method.
     */
    private class JobManagerState extends NodeState {
    }

    /**
     * Its entry action runs a full round and leaves at once for MONITORING, so the machine never
     * waits in ASSIGNMENT.
     */
    private class Assignment extends JobManagerState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "{0} Entering JOB_MANAGER.ASSIGNMENT. Managed PrimaryJob state is:\n{1}", new Object[]{LOG_PREFIX, getStateDesc()});
            //do a round of assignment, check backup_manager, check slaves and submit tasks
            assignment();
            LOG.log(Level.INFO, LOG_PREFIX + "Transition to JOB_MANAGER.MONITORING");
            // Entering MONITORING rebuilds the watch list and arms a new timeout, so every round
            // restarts the two-minute window.
            transition(MONITORING);
        }
    }

    /**
     * The waiting state. It handles completions, slave checks, backup and slave failures,
     * retrieval results and timeouts, and returns to ASSIGNMENT whenever work has to be
     * resubmitted.
     */
    private class Monitoring extends JobManagerState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, LOG_PREFIX + "Entering JOB_MANAGER.MONITORING. Managed PrimaryJob state is:\n" + getStateDesc());
            //clear taskToCheck, update it with the tasks status == ASSIGNED and set the timeout
            nextTasksToCheck();
            LOG.log(Level.INFO, LOG_PREFIX + "Waiting slave check for these tasks:\n" + LoggingUtil.elementByLine(taskToCheck));
            // A new TimeoutTask is needed each time, because Timer refuses to schedule a TimerTask
            // that was already scheduled or cancelled.
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, MONITORING_TIMEOUT);
        }

        @Override
        protected void exitAction() {
            // Cancelling on exit stops the timer armed during this visit from firing after the
            // machine has left MONITORING.
            timeoutTask.cancel();
        }

        @Override
        public void taskCompleted(String completedTaskAttID, Task.TaskStatus completedTaskStatus) {
            LOG.log(Level.INFO, "{0}Task {1} completed with status {2}",
                    new Object[]{LOG_PREFIX, completedTaskAttID, completedTaskStatus});

            // The status is set in place on the manager's JobTask before the sets for its TaskID
            // are adjusted. An attempt still in taskToCheck is removed from it below, so it is not
            // failed at the timeout.
            JobTask completedJobTask = getJobTask(completedTaskAttID);
            completedJobTask.setTaskStatus(completedTaskStatus);
            TaskID taskID = completedJobTask.getTask().getTaskID();
            //check if it was checked or not!

            if (taskToCheck.remove(completedJobTask)) {
                //TODO remove this check?
                LOG.log(Level.INFO, "{0}Task {1} not checked but completed", new Object[]{LOG_PREFIX, completedTaskAttID});
            }

            //propagate update
            //if map completed check if all map are completed
            boolean lastMapTaskAttempt = false;
            // wasMapPhaseCompleted is sampled before the success is added, so lastMapTaskAttempt
            // is true only for the success that fills the last empty map slot. Example: with 3
            // maps and 2 succeeded, the third success flips false to true and leads to ASSIGNMENT,
            // which then schedules reducers. A later duplicate success finds the phase already
            // complete and leaves the flag false.
            if (completedJobTask.isMap()) {
                submittedMapTaskAttempt.get(taskID).remove(completedJobTask);
                if (completedTaskStatus == Task.TaskStatus.SUCCESS) {
                    boolean wasMapPhaseCompleted = mapPhaseCompleted();
                    successfullMapTaskAttempt.get(taskID).add(completedJobTask);
                    lastMapTaskAttempt = !wasMapPhaseCompleted && mapPhaseCompleted();
                } else {
                    failedMapTaskAttempt.get(taskID).add(completedJobTask);
                }
                //update job status
                updateMapPhaseProgress();
            } else if (completedJobTask.isReduce()) {
                submittedReduceTaskAttempt.get(taskID).remove(completedJobTask);
                if (completedTaskStatus == Task.TaskStatus.SUCCESS) {
                    // A reduce success is reported to the user node at once, but the job still
                    // waits for the retrieval result before it can be SUCCEEDED.
                    successfullReduceTaskAttempt.get(taskID).add(completedJobTask);
                    //send reduce completed
                    sendReduceCompleted(completedJobTask);
                } else {
                    failedReduceTaskAttempt.get(taskID).add(completedJobTask);
                }
                //update job status
                updateReducePhaseProgress();
            } else {
                throw new IllegalStateException("Unhandeled task type " + completedJobTask.getTask().getTaskType());
            }

            LOG.log(Level.INFO, "{0}JobTasks status:\n{1}", new Object[]{LOG_PREFIX, LoggingUtil.elementByLine(managedPrimaryJob.getJobTaskList())});
            //send job update
            //TODO attach current task assignment info in order to recover it to backup Manager in case of failure
            sendJobUpdate(completedJobTask);

            //task completed ok, do nothing wait a new task
            if (completedTaskStatus == Task.TaskStatus.FAILED) {
                // A failed attempt sends the machine to ASSIGNMENT, where the TaskID's empty
                // submitted set leads to a new attempt with the next number.
                LOG.log(Level.INFO, LOG_PREFIX + "Transition to JOB_MANAGER.ASSIGNMENT");
                transition(ASSIGNMENT);
            } else if (lastMapTaskAttempt) {
                LOG.log(Level.INFO, LOG_PREFIX + "MAP PHASE COMPLETED.Transition to JOB_MANAGER.ASSIGNMENT");
                transition(ASSIGNMENT);
            } else if (isJobCompleted()) {
                // Full completion only cancels the timer and stays in MONITORING, so nothing more
                // happens until outputRetrieved or a failure event arrives. Any other success
                // leaves the timer running.
                LOG.log(Level.INFO,
                        "{0} Job {1} completed. Waiting for user output retrieval for {2}",
                        new Object[]{LOG_PREFIX, managedPrimaryJob.getJobID(), LoggingUtil.elementByLine(reducerOutputToRetrieve)});
                //stop timeout task
                timeoutTask.cancel();
            }

        }

        @Override
        public void slaveCheck(String taskID) {
            // The argument is an attempt ID string, matched the same way as in getJobTask.
            // Removing it from taskToCheck is what keeps the attempt from failing at the next
            // timeout. An unknown ID gives null, and removing null from the HashSet changes
            // nothing.
            JobTask jt = getJobTask(taskID);
            taskToCheck.remove(jt);
            LOG.log(Level.INFO, "{0}Received a slave check for task {1}.\nRemaining tasks to check: {2}",
                    new Object[]{LOG_PREFIX, taskID, taskToCheck});
        }

        @Override
        public void backupMasterFailure(String backupID) {
            LOG.log(Level.INFO, "{0}Backup master {1} failed.Transition to JOB_MANAGER.ASSIGNMENT",
                    new Object[]{LOG_PREFIX, backupID});
            //TODO add an handling for this case in order to send an update of the backupMasterList to the current slaves
            //remove it from backup master list
            managedPrimaryJob.getBackupMasterList().remove(backupID);
            //add it to the blacklist
            blackList.add(backupID);
            //NOT NECESSARY ==> (possibly this node is the assignedNode for the managedPrimaryJob but I'm completly unaware about other primary job i'm managing so when I receive a node failure for one job sooner or latter I'll detect that a task is failed and this cause a jobTaskStatusUpdate!)
            //TODO for each tasks failed --> remove task reference from submitted list and add it to failed list, send and update

            //wake up
            timeoutTask.cancel();
            transition(ASSIGNMENT);

        }

        @Override
        public void slaveFailure(String failedSlaveID) {
            LOG.log(Level.INFO, LOG_PREFIX + "Slave {0} failed.Transition to JOB_MANAGER.ASSIGNMENT", failedSlaveID);
            //mark node tasks as failed after that remove node and add it to blacklist
            //TODO IMPROVE ME!
            LinkedList<JobTask> failedJobTasks = setSlaveFailed(failedSlaveID);
            if (!failedJobTasks.isEmpty()) {
                updateMapPhaseProgress();
                updateReducePhaseProgress();
                sendJobUpdate(failedJobTasks);
            }

            //wake up
            timeoutTask.cancel();
            transition(ASSIGNMENT);
        }

        @Override
        public void outputRetrieved(JobTask reduceJT, boolean completetionState) {
            LOG.log(Level.INFO, "{0} output retrieval for {1} completed with status {2}",
                    new Object[]{LOG_PREFIX, reduceJT, completetionState});
            JobTask jobTask = null;
            for (JobTask jt : managedPrimaryJob.getJobTaskList()) {
                if (jt.equals(reduceJT)) {
                    jobTask = jt;
                    break;
                }
            }

            //if success properly update the jobTaskList
            if (completetionState) {
                jobTask.setOutputRetrieved(completetionState);

                TaskID reducerID = jobTask.getTask().getTaskID();
                reducerOutputToRetrieve.remove(reducerID);

                //send a job update
                sendJobUpdate(jobTask);

                if (reducerOutputToRetrieve.isEmpty()) {
                    //DONE
                    //cancel anyway timeoutTask
                    timeoutTask.cancel();
                    handleJobCompletion(JobStatus.State.SUCCEEDED);
                }
            } else {

                // On failure, liveness decides the scope: a live slave loses only this attempt,
                // while a dead one loses every attempt and its place in the pool. Either way
                // ASSIGNMENT then creates a new reduce attempt.
                if (nodeFSM.getNetworkModule().isAlive(jobTask.getSlaveID())) {
                    //set as FAILED
                    setFailed(jobTask);
                    sendJobUpdate(jobTask);
                    updateReducePhaseProgress();
                } else {
                    //Slave failure
                    LinkedList<JobTask> failedJT = setSlaveFailed(jobTask.getSlaveID());
                    sendJobUpdate(failedJT);

                    updateMapPhaseProgress();
                    updateReducePhaseProgress();
                }

                //do a round of assignment!
                transition(ASSIGNMENT);
            }

        }

        @Override
        public void timeout(Object param) {
            if (!timeoutTask.cancel()) {
                LOG.log(Level.INFO, LOG_PREFIX + "Timeout. Transition to JOB_MANAGER.ASSIGNMENT");
                //set task failed
                LinkedList<JobTask> failedJobTasks = checkTasks();

                if (!failedJobTasks.isEmpty()) {
                    updateMapPhaseProgress();
                    updateReducePhaseProgress();
                    sendJobUpdate(failedJobTasks);
                }

                transition(ASSIGNMENT);
            } else {
                LOG.log(Level.SEVERE, "Current TimeoutTask not fired!Probably obsolete fire. Ignore it and reschedule");
                timeoutTask = new TimeoutTask();
                timer.schedule(timeoutTask, MONITORING_TIMEOUT);
            }
        }

    }

    /**
     * Runs on the timer's thread and enters through the synchronized timeout method, so it waits
     * for any event already being handled.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            timeout(null);
        }
    }

    /**
     * Creates attempts for TaskIDs that have neither a success nor an attempt in flight, spreads
     * them over the held slaves by load, sends them, and records only what was actually sent.
     */
    private class TaskScheduler {

        /**
         * While any map TaskID lacks a success, only map attempts are created; once the map phase
         * is complete, only reduce attempts are.
         */
        public LinkedList<JobTask> schedule() {
            if (!mapPhaseCompleted()) {
                return mapSchedule();
            } else {
                return reduceSchedule();
            }
        }

        /**
         * Sends one TASK_ASSIGNED per slave with all of that slave's new attempts. Attempts are
         * recorded in currentTaskAssignment, the submitted sets and the job task list only after
         * send returns. On IOException none of that slave's attempts are kept, so those TaskIDs
         * still have empty submitted sets and are created again in the next round.
         */
        private LinkedList<JobTask> mapSchedule() {
            LinkedList<JobTask> jobTaskSubmitted = new LinkedList<>();
            LinkedList<Task> mapTaskToSubmit = mapTaskToSubmit();

            if (!mapTaskToSubmit.isEmpty()) {
                Map<NodeInfo, LinkedList<JobTask>> mapJobTaskToSubmit = assign(mapTaskToSubmit);

                String nodeID = nodeFSM.getNodeModule().getNodeID();

                Iterator<Map.Entry<NodeInfo, LinkedList<JobTask>>> it = mapJobTaskToSubmit.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<NodeInfo, LinkedList<JobTask>> entry = it.next();

                    NodeInfo slave = entry.getKey();
                    LinkedList<Task> taskList = constructTaskList(entry.getValue());

                    //submit tasks
                    MessageEvent taskAssMsg = new MessageEvent(EventType.TASK_ASSIGNED, taskList, nodeID);
                    try {

                        LOG.log(Level.INFO, LOG_PREFIX + "Subimitting tasks:\n{0} to {1}",
                                new Object[]{LoggingUtil.elementByLine(entry.getValue()), entry.getKey().getID()});
                        nodeFSM.getNetworkModule().send(slave, taskAssMsg);

                        //update JobManager datastructures                        
                        Set<JobTask> current = currentTaskAssignment.get(slave);
                        // The slave is normally held already from selectNewSlave; the null check
                        // still gives it a set if it is not a key.
                        if (current == null) {
                            current = new HashSet<>();
                            currentTaskAssignment.put(slave, current);
                        }

                        for (JobTask jobTask : entry.getValue()) {
                            current.add(jobTask);

                            TaskID taskID = jobTask.getTask().getTaskAttID().getTaskID();
                            submittedMapTaskAttempt.get(taskID).add(jobTask);

                            managedPrimaryJob.getJobTaskList().add(jobTask);

                            jobTaskSubmitted.add(jobTask);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        LOG.log(Level.SEVERE, LOG_PREFIX + "IOException during submission to " + slave.getID() + ex.getLocalizedMessage());
                    }

                }

            }

            return jobTaskSubmitted;
        }

        /**
         * Same flow as mapSchedule for reduce attempts, recording them in
         * submittedReduceTaskAttempt.
         */
        private LinkedList<JobTask> reduceSchedule() {
            LinkedList<JobTask> jobTaskSubmitted = new LinkedList<>();
            LinkedList<Task> reduceTaskToSubmit = reduceTaskToSubmit();

            if (!reduceTaskToSubmit.isEmpty()) {
                Map<NodeInfo, LinkedList<JobTask>> reduceJobTaskToSubmit = assign(reduceTaskToSubmit);

                String nodeID = nodeFSM.getNodeModule().getNodeID();

                Iterator<Map.Entry<NodeInfo, LinkedList<JobTask>>> it = reduceJobTaskToSubmit.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<NodeInfo, LinkedList<JobTask>> entry = it.next();

                    NodeInfo slave = entry.getKey();
                    LinkedList<Task> taskList = constructTaskList(entry.getValue());

                    //submit tasks
                    MessageEvent taskAssMsg = new MessageEvent(EventType.TASK_ASSIGNED, taskList, nodeID);
                    try {
                        LOG.log(Level.INFO, LOG_PREFIX + "Subimitting tasks:\n{0} to {1}",
                                new Object[]{LoggingUtil.elementByLine(entry.getValue()), entry.getKey().getID()});
                        nodeFSM.getNetworkModule().send(slave, taskAssMsg);

                        //update JobManager datastructures                        
                        Set<JobTask> current = currentTaskAssignment.get(slave);
                        if (current == null) {
                            current = new HashSet<>();
                            currentTaskAssignment.put(slave, current);
                        }
                        for (JobTask jobTask : entry.getValue()) {
                            current.add(jobTask);

                            TaskID taskID = jobTask.getTask().getTaskAttID().getTaskID();
                            submittedReduceTaskAttempt.get(taskID).add(jobTask);

                            managedPrimaryJob.getJobTaskList().add(jobTask);

                            jobTaskSubmitted.add(jobTask);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        LOG.log(Level.SEVERE, LOG_PREFIX + "IOException during submission to " + slave.getID() + ex.getLocalizedMessage());
                    }

                }

            }

            return jobTaskSubmitted;
        }

        /**
         * Example: TaskID 1 with no success, no submitted attempt and a failed attempt numbered 2
         * yields a new MapTask numbered 3 that shares the job configuration. A TaskID with a
         * success or a submitted attempt is skipped, so this scheduler keeps at most one attempt
         * per TaskID in flight.
         */
        private LinkedList<Task> mapTaskToSubmit() {
            LinkedList<Task> taskToSubmit = new LinkedList<>();

            for (Map.Entry<TaskID, TreeSet<JobTask>> entry : successfullMapTaskAttempt.entrySet()) {
                TreeSet<JobTask> successfullyAttempt = entry.getValue();
                if (successfullyAttempt.isEmpty()) {
                    TaskID tID = entry.getKey();
                    TreeSet<JobTask> submittedAttempt = submittedMapTaskAttempt.get(tID);
                    if (submittedAttempt.isEmpty()) {
                        ///nobody still care about this task                        
                        int attemptNumber = getLastMapAttempt(tID) + 1;
                        TaskAttemptID newTaskAtt = new TaskAttemptID(tID, attemptNumber);

                        Configuration c = managedPrimaryJob.getJob().getConfiguration();

                        Task newTask = new MapTask(c, newTaskAtt);
                        taskToSubmit.add(newTask);
                    }
                }
            }

            return taskToSubmit;
        }

        /**
         * Same selection as for maps. Each ReduceTask is constructed with
         * successfullMapTaskAttempt, the map of successful map attempts per map TaskID.
         */
        private LinkedList<Task> reduceTaskToSubmit() {
            LinkedList<Task> taskToSubmit = new LinkedList<>();

            for (Map.Entry<TaskID, TreeSet<JobTask>> entry : successfullReduceTaskAttempt.entrySet()) {
                TreeSet<JobTask> successfullyAttempt = entry.getValue();
                if (successfullyAttempt.isEmpty()) {
                    TaskID tID = entry.getKey();
                    TreeSet<JobTask> submittedAttempt = submittedReduceTaskAttempt.get(tID);
                    if (submittedAttempt.isEmpty()) {
                        ///nobody still care about this task
                        int attemptNumber = getLastReduceAttempt(tID) + 1;
                        TaskAttemptID newTaskAtt = new TaskAttemptID(tID, attemptNumber);

                        Configuration c = managedPrimaryJob.getJob().getConfiguration();

                        Task newTask = new ReduceTask(c, newTaskAtt, successfullMapTaskAttempt);
                        taskToSubmit.add(newTask);
                    }
                }
            }

            return taskToSubmit;
        }

        /**
         * Gives each task to the head of a PriorityQueue ordered by NodeLoadComparator, raises
         * that slave's load by one and reinserts it, so load added earlier in the same call
         * affects later picks. With no held slaves it returns an empty map and the tasks wait for
         * a later round.
         */
        private Map<NodeInfo, LinkedList<JobTask>> assign(LinkedList<Task> taskList) {
            Map<NodeInfo, LinkedList<JobTask>> ris = new HashMap<>();

            PriorityQueue<NodeInfo> currentSlaves = getCurrentSlaves();
            if (currentSlaves.isEmpty()) {
                // No slaves available. Retry later
                LOG.log(Level.INFO, "{0} No slaves available to submit map tasks", new Object[]{LOG_PREFIX});
                return ris;
            }

            for (Task task : taskList) {
                // remove() followed by add() repositions the slave, because a PriorityQueue does
                // not reorder itself when an element's load changes in place.
                NodeInfo slave = currentSlaves.remove();

                JobTask newJobTask = new JobTask(task, slave.getID());
                incrementLoad(slave, 1);
                currentSlaves.add(slave);

                LinkedList<JobTask> list = ris.get(slave);
                if (list == null) {
                    list = new LinkedList<>();
                    ris.put(slave, list);
                }

                list.add(newJobTask);
            }

            return ris;
        }

        /**
         * Returns the higher attempt id of the last submitted and the last failed attempt under
         * JobTaskComparator, or 0 when both sets are empty, so a first attempt is numbered 1.
         * Succeeded attempts are not consulted.
         */
        private int getLastMapAttempt(TaskID tID) {
            int max = 0;
            TreeSet<JobTask> submitted = submittedMapTaskAttempt.get(tID);
            if (submitted != null && !submitted.isEmpty()) {
                JobTask last = submitted.last();
                if (last != null) {
                    max = Math.max(max, last.getTask().getTaskAttID().getId());
                }
            }

            TreeSet<JobTask> failed = failedMapTaskAttempt.get(tID);
            if (failed != null && !failed.isEmpty()) {
                JobTask last = failed.last();
                if (last != null) {
                    max = Math.max(max, last.getTask().getTaskAttID().getId());
                }
            }

            return max;
        }

        /**
         * Same rule for reduce attempts: the highest of the last submitted and last failed ids, or
         * 0 when both sets are empty.
         */
        private int getLastReduceAttempt(TaskID tID) {
            int max = 0;
            TreeSet<JobTask> submitted = submittedReduceTaskAttempt.get(tID);
            if (submitted != null && !submitted.isEmpty()) {
                JobTask last = submitted.last();
                if (last != null) {
                    max = Math.max(max, last.getTask().getTaskAttID().getId());
                }
            }

            TreeSet<JobTask> failed = failedReduceTaskAttempt.get(tID);
            if (failed != null && !failed.isEmpty()) {
                JobTask last = failed.last();
                if (last != null) {
                    max = Math.max(max, last.getTask().getTaskAttID().getId());
                }
            }

            return max;
        }

        /**
         * Fills the queue with the network module's current NodeInfo for each held slave ID, so
         * present loads drive the order; held slaves no longer listed are left out. Initial
         * capacity is at least 1, because PriorityQueue rejects a capacity below 1.
         */
        private PriorityQueue<NodeInfo> getCurrentSlaves() {
            int initialCapacity = (currentTaskAssignment.isEmpty()) ? 1 : currentTaskAssignment.size();
            PriorityQueue<NodeInfo> ris = new PriorityQueue<>(initialCapacity, new NodeLoadComparator());

            Set<NodeInfo> allSlaves = nodeFSM.getNetworkModule().getAllSlaves();

            for (NodeInfo previous : currentTaskAssignment.keySet()) {
                NodeInfo current = find(allSlaves, previous.getID());

                if (current != null) {
                    ris.add(current);
                }
            }

            return ris;
        }

        /**
         * Changes the load on the NodeInfo taken from the queue, so the re-add in assign places it
         * by the new value.
         */
        private void incrementLoad(NodeInfo slave, int numTaskAdded) {
            slave.setLoad(slave.getLoad() + numTaskAdded);
        }

        /**
         * Takes the Task out of each JobTask, because TASK_ASSIGNED carries plain Task objects.
         */
        private LinkedList<Task> constructTaskList(LinkedList<JobTask> jobTaskList) {
            LinkedList<Task> taskList = new LinkedList<>();
            for (JobTask jobTask : jobTaskList) {
                taskList.add(jobTask.getTask());
            }

            return taskList;
        }
    }
}
