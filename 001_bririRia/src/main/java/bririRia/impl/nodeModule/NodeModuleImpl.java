package bririRia.impl.nodeModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.PrimaryJob;
import bririRia.entity.SlaveTask;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.NodeModuleIF;
import bririRia.nodeModule.TaskManager;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.nodeFsm.NodeFSM;
import bririRia.nodeModule.nodeFsm.NodeState;

/**
 * A cluster node: its network module, its file system (the FTP base dir) and its state machine.
 * Events from the network go to the state machine.
 */
public class NodeModuleImpl implements NodeModuleIF {

    private static final transient Logger LOG = Logger.getLogger(NodeModuleImpl.class.getName());
    private NetworkModuleIF networkModule;
    private FileSystemView fileSystemView;
    private NodeFSM nodeFSM;
    private String coordinatorID;
    private LinkedList<PrimaryJob> primaryJobList = new LinkedList<PrimaryJob>();
    private LinkedList<BackupJob> backupJobList = new LinkedList<BackupJob>();
    private HashMap<String, SlaveTask> slaveTaskMap = new HashMap<String, SlaveTask>();
    private HashMap<String, TaskManager> taskManagerMap = new HashMap<String, TaskManager>();

    public NodeModuleImpl(NetworkConfiguration nc) throws IOException {
        networkModule = NetworkModuleFactory.newNetworkModule(nc);
        networkModule.setNodeModule(this);
        networkModule.addEventListener(this);
        if (networkModule.joinNetwork() == null) {
            throw new IOException("Unable to join the network");
        }
        if (getFtpManager() == null || getFtpManager().getBaseDir() == null) {
            throw new IOException("FTP server not started");
        }
        fileSystemView = new FileSystemView(getFtpManager().getBaseDir());
        // The state machine enters IDLE at once, which publishes the node info: the network
        // module must have joined before.
        nodeFSM = new NodeFSM(this);
    }

    @Override
    public void handleEvent(EventIF event) {
        NodeFSM fsm = nodeFSM;
        if (fsm == null) {
            LOG.log(Level.WARNING, "Event received before the node state machine exists: {0}", event);
            return;
        }
        fsm.handleEvent(event);
    }

    public void forceTransition(NodeState.StateName stateName) {
        nodeFSM.forceTransition(stateName);
    }

    @Override
    public NetworkModuleIF getNetworkModule() {
        return networkModule;
    }

    @Override
    public FTPManager getFtpManager() {
        return networkModule.getFtpManager();
    }

    @Override
    public FileSystemView getFileSystemView() {
        return fileSystemView;
    }

    @Override
    public NodeInfo getNodeInfo() {
        return networkModule.getNodeInfo();
    }

    @Override
    public NodeFSM getNodeFSM() {
        return nodeFSM;
    }

    @Override
    public String getNodeID() {
        return getNodeInfo().getID();
    }

    @Override
    public String getCoordinatorID() {
        return coordinatorID;
    }

    @Override
    public void setCoordinatorID(String coordinatorID) {
        this.coordinatorID = coordinatorID;
    }

    @Override
    public boolean isCoordinator() {
        return getNodeID().equals(coordinatorID);
    }

    @Override
    public LinkedList<PrimaryJob> getPrimaryJobList() {
        return primaryJobList;
    }

    @Override
    public void addPrimaryJob(PrimaryJob job) {
        primaryJobList.add(job);
    }

    @Override
    public PrimaryJob removePrimaryJob(String jobID) {
        PrimaryJob job = getPrimaryJob(jobID);
        if (job != null) {
            primaryJobList.remove(job);
        }
        return job;
    }

    @Override
    public PrimaryJob getPrimaryJob(String jobID) {
        for (PrimaryJob job : primaryJobList) {
            if (job.getJobID().equals(jobID)) {
                return job;
            }
        }
        return null;
    }

    @Override
    public LinkedList<BackupJob> getBackupJobList() {
        return backupJobList;
    }

    @Override
    public void addBackupJob(BackupJob job) {
        backupJobList.add(job);
    }

    @Override
    public BackupJob removeBackupJob(String jobID) {
        BackupJob job = getBackupJob(jobID);
        if (job != null) {
            backupJobList.remove(job);
        }
        return job;
    }

    @Override
    public BackupJob getBackupJob(String jobID) {
        for (BackupJob job : backupJobList) {
            if (job.getJobID().equals(jobID)) {
                return job;
            }
        }
        return null;
    }

    @Override
    public HashMap<String, SlaveTask> getSlaveTaskMap() {
        return slaveTaskMap;
    }

    @Override
    public void addSlaveTask(SlaveTask slaveTask) {
        slaveTaskMap.put(slaveTask.getTaskID(), slaveTask);
    }

    @Override
    public SlaveTask getSlaveTask(String slaveTaskID) {
        return slaveTaskMap.get(slaveTaskID);
    }

    @Override
    public SlaveTask removeSlaveTask(String slaveTaskID) {
        return slaveTaskMap.remove(slaveTaskID);
    }

    @Override
    public void addTaskManager(String taskID, TaskManager taskManager) {
        taskManagerMap.put(taskID, taskManager);
    }

    @Override
    public TaskManager getTaskManager(String taskID) {
        return taskManagerMap.get(taskID);
    }

    @Override
    public TaskManager removeTaskManager(String taskID) {
        return taskManagerMap.remove(taskID);
    }
}
