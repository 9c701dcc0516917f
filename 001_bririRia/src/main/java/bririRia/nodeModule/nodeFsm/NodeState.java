/*
 * Abstract base for the node and recovery state machines, where each event handler's default
 * action is to log a warning with the caller's stack trace. A concrete state overrides only the
 * events it handles, so an event reaching a state that does not expect it is logged and ignored
 * rather than failing. It also supplies a randomized timeout helper and the state names that
 * NodeFSM.forceTransition maps to its four state fields.
 */
package bririRia.nodeModule.nodeFsm;

import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.entity.PrimaryJob;
import bririRia.entity.Task;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.networkModule.NodeInfo;

/**
 * Abstract base class for node fsm states. 
 * 
 *
 */
public abstract class NodeState extends State{
    
    public enum StateName {IDLE,CHECK_MASTER,ACTIVE,MASTER};

    private static final transient Logger LOG = Logger.getLogger(NodeState.class.getName());
    
    /**
     * Returns a value in [minTimeout, maxTimeout): with 100 and 150 the result is 100 plus
     * nextInt(50), so 100 to 149. maxTimeout must exceed minTimeout, since Random.nextInt rejects
     * a bound of zero or less.
     */
    public static int getNextTimeout(int minTimeout, int maxTimeout){
        Random r = new Random();
        return minTimeout + r.nextInt(maxTimeout - minTimeout);
    }
    
    /**
     * Builds one warning holding the event name and the call path that reached this default
     * handler. The loop starts at 1 to skip the frame that is usually Thread.getStackTrace itself.
     */
    private static void logWarning(String name){
        StackTraceElement[] stackTraceElems = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("Calling a NodeState method: ").append(name).append(" from\n");
        for(int i = 1; i<stackTraceElems.length; i++) {
            StackTraceElement ste = stackTraceElems[i];
            sb.append(ste.toString()).append("\n");
        }
        LOG.log(Level.WARNING, sb.toString());
    }
    
    /**
     * Default handler: it only logs, so a subclass must override it to react to the event in that
     * state.
     */
    public void timeout(Object param) {
        logWarning("timeout");
    }
    
    public void taskAssigned(LinkedList<Task> assignedTaskList, String primaryID){
        logWarning("taskAssigned");
    }
    
    public void taskCompleted(String taskAttID, Task.TaskStatus taskStatus){
        logWarning("taskCompleted");
    }
    
    public void becomeMaster(String coordID){
        logWarning("becomeMaster");
    }
    
    public void becomeSlave(){
        logWarning("becomeSlave");
    }
    
    public void electionMessage(String senderID){
        logWarning("electionMessage");
    }
    
    public void newCoordinator(String senderID){
        logWarning("newCoordinator");
    }
    
    public void coordinatorFailure(){
        logWarning("coordinatorFailure");
    }
    
    public void slaveFailure(String failedSlaveID){
        logWarning("slaveFailure");
    }
    
    public void backupMasterFailure(String failedBackupID){
        logWarning("backupMasterFailure");
    }
    
    /**
     * The parameter is a primitive int while NodeFSM passes an Integer, so a null request number
     * throws NullPointerException during unboxing.
     */
    public void jobIDRequest(int requestNumber,NodeInfo userNodeInfo){
        logWarning("jobIDRequest");
    }
    
    public void jobAssigned(Job job, NodeInfo userNodeInfo){
        logWarning("jobAssigned");
    }
    
    public void jobReassigned(BackupJob bJ){
        logWarning("jobReassigned");
    }
    
    public void jobCompleted(String jobID, JobStatus.State jobState){
        logWarning("jobCompleted");
    }
    
    public void slaveCheck(String taskID){
        logWarning("slaveCheck");
    }
    
    /**
     * The completion state is a primitive boolean, so the Boolean passed by NodeFSM is unboxed and
     * must not be null.
     */
    public void outputRetrieved(JobTask reduceJT, boolean completionState){
        logWarning("outputRetrieved");
    }
    
    public void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID){
        logWarning("backupJobAssigned");
    }
    
    public synchronized void primaryMasterFailure(String primaryID){
        logWarning("primaryMasterFailure");
    }
    
    public synchronized void primaryElectionMessage(String jobID, String senderID, double senderLoad){
        logWarning("primaryElectionMessage");
    }
    
    public synchronized void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad){
        logWarning("primaryUpdate");
    }
    
    public void jobUpdate(String jobID, LinkedList<String> updatedBackupMasterList, LinkedList<JobTask> updatedJobTaskList){
        logWarning("jobUpdate");
    }
    
    public void backupJobCompleted(String jobID) {
        logWarning("backupJobCompleted");
    }
}
