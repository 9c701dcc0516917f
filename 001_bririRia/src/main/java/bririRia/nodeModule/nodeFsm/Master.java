/*
 * Acts as the node's master macro-state, composing coordination, management and recovery sub-FSMs
 * and forwarding each message or event to one of them. Entering the state publishes the MASTER
 * role and resets all three sub-FSMs to their initial states. becomeSlave leaves the master state
 * only while all three sub-FSMs are in those initial states.
 */
package bririRia.nodeModule.nodeFsm;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.entity.PrimaryJob;
import bririRia.entity.Task;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.Constants;

/**
 * Master macro-state of the Node.
 * <br/> 
 * {@link Master} extends {@link NodeState}. It redefines
 * the {@link #entryAction} method that initializes the
 * internal state.
 * <br/>
 * It also defines different FSM to handle events regarding
 * Coordination, Management and Recovery.
 * 
 * @see CoordinationFSM
 * @see ManagementFSM
 * @see RecoveryFSM
 * 
 */
public class Master extends NodeState {

	private static final transient Logger LOG = Logger.getLogger(Master.class.getName());
	/**
	 * The three sub-FSMs are built once in the constructor and reused. Each later entry into this
	 * state resets them rather than rebuilding them.
	 */
	private NodeFSM nodeFSM;
	private ManagementFSM managementFSM;
	private RecoveryFSM recoveryFSM;
	private CoordinationFSM coordinationFSM;

	/**
	 * Constructs the Master state and initializes the other FSMs.
	 */
	public Master(NodeFSM node) {
		this.nodeFSM = node;
		coordinationFSM = new CoordinationFSM(nodeFSM);
		managementFSM = new ManagementFSM(nodeFSM);
		recoveryFSM = new RecoveryFSM(nodeFSM);
	}

	/**
	 * Entry action defining role and initial states of FSMS.
	 */
	@Override
	protected void entryAction() {
		LOG.log(Level.INFO, "Entering MASTER macro state");
		// The role is set and published first, then the sub-FSMs are reset.
		nodeFSM.getNodeModule().getNodeInfo().setRole(Constants.MASTER);
		nodeFSM.getNodeModule().getNetworkModule().publish();
		// Re-entering MASTER, for example after a spell as a slave, restarts each sub-FSM from its
		// initial state.
		coordinationFSM.transition(coordinationFSM.NOT_COORDINATOR);
		managementFSM.transition(managementFSM.NOT_PRIMARY);
		recoveryFSM.transition(recoveryFSM.NOT_BACKUP);
	}

	@Override
	public void becomeSlave(){
		// The change happens only when idle: first the node FSM moves to its IDLE state, then the
		// network module is told. Otherwise the request is logged and ignored, and the node stays
		// master.
		if(idle()){
			LOG.log(Level.INFO, "Received becomeSlave message in"
				+ " MASTER.IDLE.Transition to SLAVE.IDLE");
			nodeFSM.transition(nodeFSM.IDLE);
			nodeFSM.getNodeModule().getNetworkModule().becomeSlave();
		}else{
			LOG.log(Level.INFO, "Received becomeSlave message but not in"
				+ " MASTER.IDLE state");
		}
	}

	/**
	 * Message Notifications
	 */
	@Override
	public void electionMessage(String senderID){
		// Election and coordinator messages and failures go to the coordination FSM.
		coordinationFSM.electionMessage(senderID);
	}

	@Override
	public void newCoordinator(String senderID){
		coordinationFSM.newCoordinator(senderID);
	}

	/**
	 * Event Notifications
	 */
	@Override
	public void coordinatorFailure(){
		coordinationFSM.coordinatorFailure();
	}

	@Override
	public void jobIDRequest(int requestNumber, NodeInfo userNodeInfo){
		// Job id requests, job assignment and reassignment, task results, job completion and slave
		// or backup failures go to the management FSM.
		managementFSM.jobIDRequest(requestNumber, userNodeInfo);
	}

	@Override
	public void jobAssigned(Job job, NodeInfo userNodeInfo) {
		managementFSM.jobAssigned(job,userNodeInfo);
	}

	@Override
	public void slaveCheck(String taskID){
		managementFSM.slaveCheck(taskID);
	}

	@Override
	public void jobReassigned(BackupJob bJ) {
		managementFSM.jobReassigned(bJ);
	}

	@Override
	public void taskCompleted(String taskAttID,
		Task.TaskStatus taskStatus){
		managementFSM.taskCompleted(taskAttID, taskStatus);
	}

	@Override
	public void outputRetrieved(JobTask reduceJT, boolean completionState){
		managementFSM.outputRetrieved(reduceJT, completionState);
	}

	@Override
	public void jobCompleted(String jobID,JobStatus.State jobState) {
		managementFSM.jobCompleted(jobID, jobState);
	}

	@Override
	public void slaveFailure(String failedSlaveID) {
		managementFSM.slaveFailure(failedSlaveID);
	}

	@Override
	public void backupMasterFailure(String failedBackupID) {
		managementFSM.backupMasterFailure(failedBackupID);
	}

	@Override
	public void primaryMasterFailure(String primaryID) {
		// Failures of other primaries, backup assignments, elections, updates and completions go
		// to the recovery FSM.
		recoveryFSM.primaryMasterFailure(primaryID);
	}

	@Override
	public void backupJobAssigned(PrimaryJob primaryJob,
			String primaryNodeID) {
		recoveryFSM.backupJobAssigned(primaryJob,primaryNodeID);
	}

	@Override
	public synchronized void primaryElectionMessage(String jobID,
			String senderID, double senderLoad) {
		// Unlike most forwarders here, this one and primaryUpdate are also synchronized on this
		// Master instance.
		recoveryFSM.primaryElectionMessage(jobID,senderID,senderLoad);
	}

	@Override
	public synchronized void primaryUpdate(String jobID,
			String updatedPrimaryID, double updatedPrimaryLoad) {
		recoveryFSM.primaryUpdate(jobID, updatedPrimaryID, updatedPrimaryLoad);

	}

	@Override
	public void jobUpdate(String jobID, LinkedList<String> updatedBackupMasterList,
			LinkedList<JobTask> updatedJobTaskList) {
		recoveryFSM.jobUpdate(jobID, updatedBackupMasterList, updatedJobTaskList);
	}

	@Override
	public void backupJobCompleted(String completedJobID) {
		recoveryFSM.backupJobCompleted(completedJobID);
	}

	private boolean idle(){
		// Returns true only when no sub-FSM has left its initial state. A node that is primary for
		// even one job returns false.
		return coordinationFSM.currentState() == coordinationFSM.NOT_COORDINATOR &&
			managementFSM.currentState() == managementFSM.NOT_PRIMARY &&
			recoveryFSM.currentState() == recoveryFSM.NOT_BACKUP;
	}
}
