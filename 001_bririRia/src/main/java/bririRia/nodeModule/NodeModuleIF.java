package bririRia.nodeModule;

import java.util.HashMap;
import java.util.LinkedList;

import bririRia.entity.BackupJob;
import bririRia.entity.PrimaryJob;
import bririRia.entity.SlaveTask;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.nodeFsm.NodeFSM;

/**
 * P2P-MapReduce Node module interface. The Node module includes 
 * the network communication module and the node controller.
 * 
 */
public interface NodeModuleIF extends EventListener{

    /**
     * Accessors for the modules a node owns; BackupJobManager reaches the network, FTP and
     * file-system modules through these.
     */
    public NetworkModuleIF getNetworkModule();
    
    public FTPManager getFtpManager();
    
    public FileSystemView getFileSystemView();
    
    public NodeInfo getNodeInfo();
    
    public NodeFSM getNodeFSM();
    
    /**
     * Returns the ID this node is known by, the same ID BackupJobManager removes from a job's
     * backup-master list when it becomes primary.
     */
    public String getNodeID();
    
    /**
     * Getter and setter for the coordinator ID as this node holds it; isCoordinator reports
     * whether this node has that role.
     */
    public String getCoordinatorID();
    
    public void setCoordinatorID(String coordinatorID);
    
    public boolean isCoordinator();
    
//**************************************************************************
//*************************JOBS INFORMATION*********************************
//**************************************************************************
    /**
     * Return the list of jobs owned by the node.
     */
    public LinkedList<PrimaryJob> getPrimaryJobList();
    
    /**
     * Add a new Job to the list of started jobs
     * @param job 
     */
    public void addPrimaryJob(PrimaryJob job);
    
    /**
     * Remove a job from the list of primary jobs given its id.
     */
    public PrimaryJob removePrimaryJob(String jobID);

    /**
     * Return a primary job given its id.
     */
    public PrimaryJob getPrimaryJob(String jobID);
    
//**************************************************************************
//*****************************BACKUP JOBS**********************************
//**************************************************************************
    /**
     * Return the list of jobs backed up by the node.
     */
    public LinkedList<BackupJob> getBackupJobList();
    
    /**
     * Add a new job to the list of backup jobs
     * @param job
     */
    public void addBackupJob(BackupJob job);
    
    /**
     * Remove a job from the list of backup jobs
     * @param jobID
     */
    public BackupJob removeBackupJob(String jobID);

    /**
     * Return a backup job given its id
     * @param jobID
     * @return 
     */
    public BackupJob getBackupJob(String jobID);
    
//**************************************************************************
//*****************************SLAVE TASK***********************************
//**************************************************************************
    /**
     * Return a HashMap with all the SlaveTask instances managed by the node.
     * @return 
     */
    public HashMap<String, SlaveTask> getSlaveTaskMap();

    /**
     * Add an worker slave task on the node.
     * @param SlaveTask
     */
    public void addSlaveTask(SlaveTask SlaveTask);

    /**
     * Return a given worker slave task managed by the node if any, null
     * otherwise.
     * @param slaveTaskID
     * @return 
     */
    public SlaveTask getSlaveTask(String slaveTaskID);
    
    /**
     * Remove a given worker slave task from the list of slave tasks.
     * @param slaveTaskID
     * @return 
     */
    public SlaveTask removeSlaveTask(String slaveTaskID);

//**************************************************************************
//****************************TASK MANAGERS*********************************
//**************************************************************************
    /**
     * Add a new TaskManager instance to the list of task managers
     * assigned to the node
     * @param taskID
     * @param taskManager 
     */
    public void addTaskManager(String taskID, TaskManager taskManager);
    
    /**
     * Return a TaskManager instance which manages a given task.
     * @param taskID
     * @return 
     */
    public TaskManager getTaskManager(String taskID);
    
    /**
     * Remove a given TaskManager from the list of task managers of the node.
     * @param taskID
     * @return 
     */
    public TaskManager removeTaskManager(String taskID);
    
}
