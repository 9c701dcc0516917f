package bririRia.nodeModule.nodeFsm;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.entity.PrimaryJob;
import bririRia.entity.SlaveTask;
import bririRia.entity.Task;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.Constants;
import bririRia.nodeModule.NodeModuleIF;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;

/**
 * Implements a finite state machine that represent the node internal state.
 *
 */
public class NodeFSM implements EventListener {

    private static final Logger LOG = Logger.getLogger(NodeFSM.class.getName());
    /**
     * IDLE state.
     */
    final NodeState IDLE;

    /**
     * CHECK_MASTER state.
     */
    final NodeState CHECK_MASTER;
    /**
     * ACTIVE state.
     */
    final NodeState ACTIVE;
    /**
     * MASTER state.
     */
    final NodeState MASTER;
    /**
     * The base FSM exploited for the node FSM.
     */
    private FSM fsm;
    /**
     * The NodeModule interface used by this node FSM.
     */
    private NodeModuleIF nodeModule;

    /**
     * Class constructor. The node begins in the IDLE state.
     *
     * @param nodeMod NodeModuleIF used by this NodeFSM.
     */
    public NodeFSM(NodeModuleIF nodeMod) {
        // nodeModule is assigned before the states are built, since each state receives this
        // object and can reach the module through getNodeModule.
        nodeModule = nodeMod;
        IDLE = new Idle(this);
        CHECK_MASTER = new Check_Master(this);
        ACTIVE = new Active(this);
        MASTER = new Master(this);
        // The four states must exist before the first transition, which always puts a new node in
        // IDLE.
        fsm = new FSM();
        fsm.transition(IDLE);
    }

    /**
     * Gets the NodeModule used in this NodeFSM.
     *
     * @return the NodeModuleIF used in this NodeFSM.
     */
    public NodeModuleIF getNodeModule() {
        return nodeModule;
    }

    /**
     * Gets the NetworkModule of this NodeFSM.
     *
     * @return the NetworkModuleIF of this NodeFSM.
     */
    public NetworkModuleIF getNetworkModule() {
        return nodeModule.getNetworkModule();
    }

    /**
     * When receiving an event this method determines the event type and passes
     * it to the current state (that may ignore it).
     *
     * @param event received event.
     */
    @Override
    public synchronized void handleEvent(EventIF event) {
        // Synchronized, so events from different threads reach the current state one at a time.
        // Inner events raised while handling a failure re-enter this method on the same thread, as
        // Java monitors are reentrant. They are fully handled before the outer call returns.
        LOG.log(Level.INFO, "Received new event: {0}", event);

        // Each case casts its parameters to the types the event's producer put in. A parameter of
        // another type throws ClassCastException here, before any state sees it. A null Integer,
        // Boolean or Double throws NullPointerException once it is unboxed for the state methods.
        switch (event.getType()) {
            case TASK_ASSIGNED:
                // Unchecked cast: the element type of the list is not verified here, only when
                // elements are read.
                taskAssigned((LinkedList<Task>) event.getParam(0),
                        (String) event.getParam(1));
                break;
            case TASK_COMPLETED:
                taskCompleted((String) event.getParam(0), (Task.TaskStatus) event.getParam(1));
                break;
            case BECOME_MASTER:
                becomeMaster((String) event.getParam(0));
                break;
            case BECOME_SLAVE:
                becomeSlave();
                break;
            case COORD_ELECTION_MESSAGE:
                electionMessage((String) event.getParam(0));
                break;
            case NEW_COORDINATOR:
                newCoordinator((String) event.getParam(0));
                break;
            case COORDINATOR_FAILURE:
                coordinatorFailure();
                break;
            case SLAVE_FAILURE:
                slaveFailure((String) event.getParam(0));
                break;
            case BACKUP_MASTER_FAILURE:
                backupMasterFailure((String) event.getParam(0));
                break;
            case JOB_ID_REQUEST:
                jobIDRequest((Integer) event.getParam(0), (NodeInfo) event.getParam(1));
                break;
            case JOB_ASSIGNED:
                jobAssigned((Job) event.getParam(0), (NodeInfo) event.getParam(1));
                break;
            case JOB_REASSIGNED:
                jobReassigned((BackupJob) event.getParam(0));
                break;
            case SLAVE_CHECK:
                slaveCheck((String) event.getParam(0));
                break;
            case OUTPUT_RETRIEVING_COMPLETED:
                outputRetrieved((JobTask) event.getParam(0), (Boolean) event.getParam(1));
                break;
            case JOB_COMPLETED:
                jobCompleted((String) event.getParam(0), (JobStatus.State) event.getParam(1));
                break;
            case BACKUP_JOB_ASSIGNED:
                backupJobAssigned((PrimaryJob) event.getParam(0), (String) event.getParam(1));
                break;
            case PRIMARY_FAILURE:
                primaryMasterFailure((String) event.getParam(0));
                break;
            case PRIMARY_ELECTION_MESSAGE:
                primaryElectionMessage((String) event.getParam(0), (String) event.getParam(1), (Double) event.getParam(2));
                break;
            case PRIMARY_UPDATE:
                primaryUpdate((String) event.getParam(0), (String) event.getParam(1), (Double) event.getParam(2));
                break;
            case JOB_UPDATE:
                jobUpdate((String) event.getParam(0), (LinkedList<String>) event.getParam(1), (LinkedList<JobTask>) event.getParam(2));
                break;
            case BACKUP_JOB_COMPLETED:
                backupJobCompleted((String) event.getParam(0));
                break;
            case NODE_FAILURE:
                handleNodeFailure(event);
                break;
            case CRASH_EVENT:
                handleCrashEvent(event);
                break;
            // New connections need no state change. They are listed so they are not logged as
            // unhandled.
            case NEW_CONNECTION: // Do nothing
                break;
            // Unknown types are logged and dropped, so the caller of handleEvent gets no
            // exception.
            default:
                LOG.log(Level.WARNING, "Event type not handled = {0}", event.getType());
                break;
        }
    }

    /**
     * Causes this object to transition to the next state. This method is called
     * when an event occurs and a transition has to be performed.
     *
     * @param nextState the next state.
     */
    public synchronized void transition(State nextState) {
        // Synchronized on this object like handleEvent, so a transition cannot interleave with
        // event handling.
        fsm.transition(nextState);
    }

    /**
     * Returns the current FSM state (or null if no state). The current state is
     * the NodeState of the fsm.
     *
     * @return the current fsm state (or null if no state).
     */
    public State getCurrentState() {
        // Reads without the lock, so from another thread the returned state may already have been
        // replaced.
        return fsm.currentState();
    }

    /**
     * When receiving a timeout event, this method is called.
     *
     * @param param parameters of the timeout event.
     */
    protected synchronized void timeout(Object param) {
        ((NodeState) fsm.currentState()).timeout(param);
    }

    /**
     * Assigns a new set of task to this node.
     *
     * @param assignedTaskList the list of tasks to assign.
     * @param primaryID the ID of the node who assigned the tasks.
     */
    public synchronized void taskAssigned(LinkedList<Task> assignedTaskList, String primaryID) {
        ((NodeState) fsm.currentState()).taskAssigned(assignedTaskList, primaryID);
    }

    /**
     * A task attempt completed its execution. This node informs its primary
     * node of the task status.
     *
     * @param taskAttID ID of the completed attempt.
     * @param taskStatus attempt status.
     */
    public synchronized void taskCompleted(String taskAttID, Task.TaskStatus taskStatus) {
        ((NodeState) fsm.currentState()).taskCompleted(taskAttID, taskStatus);
    }

    /**
     * Makes this node the new network master.
     *
     * @param coordID the identifier of the new network master.
     */
    public synchronized void becomeMaster(String coordID) {
        ((NodeState) fsm.currentState()).becomeMaster(coordID);
    }

    /**
     * Makes this node a new slave, i.e. not a network master.
     */
    public synchronized void becomeSlave() {
        ((NodeState) fsm.currentState()).becomeSlave();
    }

    /**
     * Handles a network master election message.
     *
     * @param senderID sender identifier.
     */
    public synchronized void electionMessage(String senderID) {
        ((NodeState) fsm.currentState()).electionMessage(senderID);
    }

    /**
     * Handles the announcement of a new coordinator.
     *
     * @param senderID coordinator identifier.
     */
    public synchronized void newCoordinator(String senderID) {
        ((NodeState) fsm.currentState()).newCoordinator(senderID);
    }

    /**
     * Handles the failure of the network master.
     */
    public synchronized void coordinatorFailure() {
        ((NodeState) fsm.currentState()).coordinatorFailure();
    }

    /**
     * Reassigns all the tasks assigned to some slaves to other active slave
     * nodes.
     *
     * @param failedSlaveID ID of the failed slave.
     */
    public synchronized void slaveFailure(String failedSlaveID) {
        ((NodeState) fsm.currentState()).slaveFailure(failedSlaveID);
    }

    /**
     * If the master node was a backup node for an active primary node, simply
     * removes its identifier from a backup master list related to one of the
     * jobs managed by the primary one and adds another node as backup master.
     *
     * @param failedBackupID Identifier of the failed backup node.
     */
    public synchronized void backupMasterFailure(String failedBackupID) {
        ((NodeState) fsm.currentState()).backupMasterFailure(failedBackupID);
    }

    /**
     * Generates a unique job ID for a map-reduce job and informs the user.
     *
     * @param requestNumber number of jobs already submitted by the user.
     * @param nodeInfo user node information.
     */
    public synchronized void jobIDRequest(Integer requestNumber, NodeInfo nodeInfo) {
        ((NodeState) fsm.currentState()).jobIDRequest(requestNumber, nodeInfo);
    }

    /**
     * Assigns a new map-reduce job (possibly with job content) to this node.
     *
     * @param job job assigned to this node.
     * @param userNodeInfo user information.
     */
    public synchronized void jobAssigned(Job job, NodeInfo userNodeInfo) {
        ((NodeState) fsm.currentState()).jobAssigned(job, userNodeInfo);
    }

    /**
     * Generates a new job attempt for a map or reduce task.
     *
     * @param bJ Job in which the new tasks must be added.
     */
    public synchronized void jobReassigned(BackupJob bJ) {
        ((NodeState) fsm.currentState()).jobReassigned(bJ);
    }

    /**
     * Asks a slave node for the status of a specific task.
     *
     * @param taskID task identifier.
     */
    public synchronized void slaveCheck(String taskID) {
        ((NodeState) fsm.currentState()).slaveCheck(taskID);
    }

    /**
     * Performs operations after retrieving the output of the job.
     *
     * @param jobTask The task whose output has been retrieved.
     * @param completionState The completion state of the task.
     */
    private synchronized void outputRetrieved(JobTask jobTask, Boolean completionState) {
        ((NodeState) fsm.currentState()).outputRetrieved(jobTask, completionState);
    }

    /**
     * Handles the completion of a job.
     *
     * @param jobID identifier of the completed job.
     * @param jobState completion status of the job
     */
    public synchronized void jobCompleted(String jobID, JobStatus.State jobState) {
        ((NodeState) fsm.currentState()).jobCompleted(jobID, jobState);
    }

    /**
     * Allows a node to take the role of backup node for a specific primary
     * node.
     *
     * @param primaryJob job to be backuped.
     * @param primaryNodeID primary node identifier.
     */
    public synchronized void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID) {
        ((NodeState) fsm.currentState()).backupJobAssigned(primaryJob, primaryNodeID);
    }

    /**
     * Makes a new primary election message by a backup node.
     *
     * @param primaryID identifier of the failed primary node.
     */
    public synchronized void primaryMasterFailure(String primaryID) {
        ((NodeState) fsm.currentState()).primaryMasterFailure(primaryID);
    }

    /**
     * Allows a backup node to verify its load and, in case it has a lower load
     * than the sender node, to respond him with a confirm message or an
     * election message.
     *
     * @param jobID Identifier of the job managed by the node who published the
     * election message.
     * @param senderID Identifier of the node who published the election
     * message.
     * @param senderLoad Current load of the node who published the election
     * message.
     */
    public synchronized void primaryElectionMessage(String jobID, String senderID, double senderLoad) {
        ((NodeState) fsm.currentState()).primaryElectionMessage(jobID, senderID, senderLoad);
    }

    /**
     * Updates the primary node information in a specific backup node.
     *
     * @param updatedJobID Identifier of the job involved in the update.
     * @param updatedPrimaryID Identifier of the node who is the new primary
     * node for this job.
     * @param updatedPrimaryLoad Load of the new primary node.
     */
    public synchronized void primaryUpdate(String updatedJobID, String updatedPrimaryID, double updatedPrimaryLoad) {
        ((NodeState) fsm.currentState()).primaryUpdate(updatedJobID, updatedPrimaryID, updatedPrimaryLoad);
    }

    /**
     * Updates the information of the jobs managed by this node in a specific
     * backup node.
     *
     * @param jobID Identifier of the job involved in the update.
     * @param updatedBackupMasterList The new list of backup masters.
     * @param updatedJobTaskList The last version of all the task attempts for
     * this job.
     */
    public synchronized void jobUpdate(String jobID, LinkedList<String> updatedBackupMasterList, LinkedList<JobTask> updatedJobTaskList) {
        ((NodeState) fsm.currentState()).jobUpdate(jobID, updatedBackupMasterList, updatedJobTaskList);
    }

    /**
     * Removes the information related to the new completed job in a specific
     * backup node.
     *
     * @param completedJobID Identifier of the completed job.
     */
    public synchronized void backupJobCompleted(String completedJobID) {
        ((NodeState) fsm.currentState()).backupJobCompleted(completedJobID);
    }

    /**
     * Executes the correct action depending on the node role (master or slave)
     * and the event.
     *
     * @param event the received Java Event.
     */
    private void handleNodeFailure(EventIF event) {
        // Runs under the handleEvent lock, since it is only reached from handleEvent and
        // handleCrashEvent. A role other than 0 or 1 ignores the failure.
        String failedNodeID = (String) event.getParam(0);
        LOG.log(Level.INFO, "Detected node failure: " + failedNodeID);
        // Role 0 is master, role 1 is slave.
        if (nodeModule.getNodeInfo().getRole() == Constants.MASTER) {
            handleNodeFailureAsMaster(failedNodeID);
        } else if (nodeModule.getNodeInfo().getRole() == Constants.SLAVE) {
            handleNodeFailureAsSlave(failedNodeID);
        }
    }

    /**
     * Executes the correct action depending to the event when the node is in
     * slave role.
     *
     * @param failedNodeID identifier of the failed node.
     */
    private void handleNodeFailureAsSlave(String failedNodeID) {
        // Raises one PRIMARY_FAILURE per slave task whose primary is the failed node, so a primary
        // owning three tasks here produces three events. Each event is handled inside this loop,
        // while the map's values are being iterated.
        for (SlaveTask st : nodeModule.getSlaveTaskMap().values()) {
            if (failedNodeID.equals(st.getPrimaryID())) { // Crash of the primary node
                InnerEvent primaryMasterFailureEv = new InnerEvent(EventType.PRIMARY_FAILURE,
                        failedNodeID);
                handleEvent(primaryMasterFailureEv);
            }
        }
    }

    /**
     * Executes the correct action depending to the event when the node is in
     * master role.
     *
     * @param failedNodeID identifier of the failed node.
     */
    private void handleNodeFailureAsMaster(String failedNodeID) {

        // The checks below are independent. The failed node may be coordinator, backup master,
        // primary and slave at once, and each role raises its own event in this order.
        if (failedNodeID.equals(nodeModule.getCoordinatorID())) { // Coordinator failure
            // The coordinator ID is cleared before COORDINATOR_FAILURE is handled, so that handler
            // already sees no coordinator.
            nodeModule.setCoordinatorID(null);
            InnerEvent coordFailureEv = new InnerEvent(EventType.COORDINATOR_FAILURE);
            handleEvent(coordFailureEv);
        }

        // At most one BACKUP_MASTER_FAILURE is raised, even when several primary jobs list the
        // failed node. The event carries only the node ID.
        for (PrimaryJob pj : nodeModule.getPrimaryJobList()) {
            if (pj.getBackupMasterList().contains(failedNodeID)) { // Backup master failure
                InnerEvent backupMasterFailureEv = new InnerEvent(EventType.BACKUP_MASTER_FAILURE,
                        failedNodeID);
                handleEvent(backupMasterFailureEv);
                break;
            }
        }

        // Likewise at most one PRIMARY_FAILURE is raised, carrying only the primary's ID, however
        // many backup jobs it owned here.
        for (BackupJob bj : nodeModule.getBackupJobList()) {
            if (failedNodeID.equals(bj.getPrimaryID())) { // Primary master failure
                InnerEvent primaryMasterFailure = new InnerEvent(EventType.PRIMARY_FAILURE,
                        failedNodeID);
                handleEvent(primaryMasterFailure);
                break;
            }
        }
        // At most one SLAVE_FAILURE is raised: return ends the scan at the first task attempt run
        // by the failed node. Because this is the last check, return skips nothing else.
        for (PrimaryJob pj : nodeModule.getPrimaryJobList()) {
            for (JobTask jt : pj.getJobTaskList()) {
                if (failedNodeID.equals(jt.getSlaveID())) { // Slave failure
                    InnerEvent slaveFailureEv = new InnerEvent(EventType.SLAVE_FAILURE,
                            failedNodeID);
                    handleEvent(slaveFailureEv);
                    return;
                }
            }
        }
    }

    /**
     * Handles a crash event, extracting the crashed connection from the event
     * and converting it to a node failure event.
     *
     * @param event Crash event.
     */
    private void handleCrashEvent(EventIF event) {
        // The event's first parameter must be the crashed ConnectionIF. The failed node is
        // identified by the connection's remote node ID.
        ConnectionIF conn = (ConnectionIF) event.getParam(0);
        String nodeID = conn.getRemoteNodeInfo().getID();
        LOG.log(Level.INFO, "Detected crash event on the connection toward : " + nodeID);
        // Passed straight to handleNodeFailure rather than handleEvent, so the crash is not logged
        // a second time as a NODE_FAILURE event.
        handleNodeFailure(new InnerEvent(EventType.NODE_FAILURE, nodeID));
    }

    /**
     * Moves to a named state directly, without going through any event handler of the current
     * state. The AssertionError is only reachable if StateName gains a value not listed here.
     */
    public synchronized void forceTransition(NodeState.StateName stateName) {
        switch (stateName) {
            case IDLE:
                transition(IDLE);
                break;
            case CHECK_MASTER:
                transition(CHECK_MASTER);
                break;
            case ACTIVE:
                transition(ACTIVE);
                break;
            case MASTER:
                transition(MASTER);
                break;
            default:
                throw new AssertionError();
        }

    }
}
