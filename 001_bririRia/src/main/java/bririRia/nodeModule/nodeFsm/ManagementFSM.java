/*
 * Tracks the jobs this node runs as primary master and routes each job's events to a JobManager
 * stored by the job id string. Each public synchronized method forwards its event to the current
 * state, a NotPrimary or Primary instance. Both states inherit job id issuing, job assignment and
 * reassignment from MANAGEMENTState, and Primary adds handlers for slave checks, task completions,
 * slave and backup failures, output retrieval and job completion. Assigning or reassigning a job
 * registers a PrimaryJob with the node module, starts a JobManager and raises the published load.
 * Completing a job reverses these steps, notifies backups, slaves and the user, and falls back to
 * NotPrimary once no primary jobs remain.
 */
package bririRia.nodeModule.nodeFsm;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.entity.PrimaryJob;
import bririRia.entity.Task;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.JobStatus;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.JobManager;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

/**
 * The Finite State Machine handling the jobs this node is primary master for.
 */
public class ManagementFSM extends FSM {

    private static final transient Logger LOG = Logger.getLogger(ManagementFSM.class.getName());
    /**
     * Not Primary node state
     */
    final MANAGEMENTState NOT_PRIMARY;
    /**
     * Primary node state
     */
    final MANAGEMENTState PRIMARY;
    /**
     * Gives access to the node and network modules, and is handed to every JobManager this class
     * creates.
     */
    private NodeFSM nodeFSM;
    /**
     * Keyed by the string form of the job id. Entries are added in startJobManager and removed in
     * jobCompleted, and lookups use ids parsed from task attempt ids or read from tasks.
     */
    private HashMap<String, JobManager> jobManagerMap;
    //job counter (used to identify jobs)
    private int jobCount;
    /**
     * The second constructor argument makes this a daemon timer thread, so it does not keep the
     * JVM alive on its own.
     */
    Timer timer = new Timer("ManagementFSM Timer", true);
    /**
     * When run, it raises timeout(null) through the synchronized entry point. exitAction cancels
     * it whenever either MANAGEMENT state is left.
     */
    TimeoutTask timeoutTask = new TimeoutTask();

    /**
     * States are built here because they are inner classes and need this instance. No state is
     * entered here; Master.entryAction makes the first transition, to NOT_PRIMARY.
     */
    public ManagementFSM(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
        //initialize the states
        NOT_PRIMARY = new NotPrimary();
        PRIMARY = new Primary();
        jobManagerMap = new HashMap<String, JobManager>();
    }

    /**
     * Event Notifications
     */
    public synchronized void jobIDRequest(int requestNumber,
            NodeInfo userNodeInfo) {
        ((MANAGEMENTState) this.currentState()).jobIDRequest(requestNumber,
                userNodeInfo);
    }

    /**
     * Like jobIDRequest above, this casts the current state to MANAGEMENTState and delegates to
     * it. Because it is synchronized on this FSM, network events and timer events are handled one
     * at a time.
     */
    public synchronized void jobAssigned(Job job, NodeInfo userNodeInfo) {
        ((MANAGEMENTState) this.currentState()).jobAssigned(job, userNodeInfo);
    }

    public synchronized void jobReassigned(BackupJob bJ) {
        ((MANAGEMENTState) this.currentState()).jobReassigned(bJ);

    }

    public synchronized void slaveCheck(String taskID) {
        ((MANAGEMENTState) this.currentState()).slaveCheck(taskID);
    }

    public synchronized void taskCompleted(String taskID,
            Task.TaskStatus taskStatus) {
        ((MANAGEMENTState) this.currentState()).taskCompleted(taskID,
                taskStatus);
    }

    public synchronized void outputRetrieved(JobTask reduceJT,
            boolean completionState) {
        ((MANAGEMENTState) this.currentState()).outputRetrieved(reduceJT,
                completionState);

    }

    public synchronized void jobCompleted(String jobID, JobStatus.State jobState) {
        ((MANAGEMENTState) this.currentState()).jobCompleted(jobID, jobState);

    }

    public synchronized void slaveFailure(String failedSlaveID) {
        ((MANAGEMENTState) this.currentState()).slaveFailure(failedSlaveID);
    }

    public synchronized void backupMasterFailure(String failedBackupID) {
        ((MANAGEMENTState) this.currentState()).backupMasterFailure(
                failedBackupID);
    }

    /**
     * Called from TimeoutTask on the timer thread; the lock serializes it with the network-driven
     * events.
     */
    public synchronized void timeout(Object param) {
        ((MANAGEMENTState) this.currentState()).timeout(param);
    }

    /**
     * Parses the task attempt id and returns its job part as a string, the same key form used in
     * jobManagerMap.
     */
    private String retrieveJobIDOf(String taskAttID) {
        TaskAttemptID taskAttemptID = TaskAttemptID.forName(taskAttID);
        return taskAttemptID.getJobID().toString();
    }

    /**
     * isReassigned is true only when called from jobReassigned. The manager is put in the map
     * before start() runs.
     */
    private void startJobManager(PrimaryJob pJ, boolean isReassigned) {
        JobManager jM = new JobManager(nodeFSM, pJ, isReassigned);
        jobManagerMap.put(pJ.getJobID(), jM);
        jM.start();
    }

    /**
     * Throws IllegalStateException if the job's id string equals that of any primary or backup job
     * this node already holds. Callers run it first, so a duplicate is rejected before anything is
     * added or started.
     */
    private void checkID(Job job) {
        String jobID = job.getJobID().toString();
        for (PrimaryJob pj : nodeFSM.getNodeModule().getPrimaryJobList()) {
            if (jobID.equals(pj.getJobID())) {
                throw new IllegalStateException("Received a job with not"
                        + " unique id. Job: " + job
                        + "\n equals to \n" + pj);
            }
        }
        for (BackupJob bj : nodeFSM.getNodeModule().getBackupJobList()) {
            if (jobID.equals(bj.getJobID())) {
                throw new IllegalStateException("Received a job with not"
                        + " unique id. Job: " + job
                        + "\n equals to \n" + bj);
            }
        }
    }

    /**
     * Changes the load by two per job: jobAssigned and jobReassigned pass 1, jobCompleted passes
     * -1. For example, a load of 4 becomes 6 when a job arrives. The new value is then published
     * to the network.
     */
    private void updateLoad(int i) {
        NodeInfo thisNode = nodeFSM.getNodeModule().getNodeInfo();
        thisNode.setLoad(thisNode.getLoad() + 2 * i);
        LOG.log(Level.INFO, "Current load=" + thisNode.getLoad());
        nodeFSM.getNetworkModule().publish();
    }

    /**
     * Class defining the behaviour of the events in all the
     * MANAGEMENT states.
     */
    private class MANAGEMENTState extends NodeState {

        @Override
        public void jobIDRequest(int requestNumber, NodeInfo userNodeInfo) {
            // The id combines this node's id with the counter. The counter is bumped after use, so
            // ids run 0, 1, 2 and so on, and it advances even when the reply fails to send.
            JobID jobID = new JobID(nodeFSM.getNodeModule().getNodeID(), jobCount);
            LOG.log(Level.INFO, "New job id requested " + jobID);
            jobCount++;
            MessageEvent jobIDReply = new MessageEvent(EventType.JOB_ID_REPLY,
                    requestNumber, jobID);
            try {
                nodeFSM.getNetworkModule().send(userNodeInfo, jobIDReply);
            } catch (IOException ex) {
                // On a send failure the requester gets no reply; the error is only logged.
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }

        @Override
        public void jobAssigned(Job job, NodeInfo userNodeInfo) {
            LOG.log(Level.INFO, "New job assigned: " + job + ".Transition to MASTER.PRIMARY");
            // Runs before the PrimaryJob is created, so a duplicate id throws with no side
            // effects.
            checkID(job);
            PrimaryJob pj = new PrimaryJob(job, userNodeInfo);
            nodeFSM.getNodeModule().addPrimaryJob(pj);
            startJobManager(pj, false);
            updateLoad(1);
        }

        @Override
        public void jobReassigned(BackupJob bJ) {
            LOG.log(Level.INFO, "New job reassigned: " + bJ);
            checkID(bJ.getJob());
            // Promotes the backup copy to a PrimaryJob, keeping its task list and user node for
            // the notifications below.
            PrimaryJob pJ = new PrimaryJob(bJ);
            nodeFSM.getNodeModule().addPrimaryJob(pJ);
            //notifies slave nodes and the user node of the new primary;
            //slaves that cannot be reached get their tasks marked as failed.
            String jobID = bJ.getJob().getJobID().toString();
            String nodeID = nodeFSM.getNodeModule().getNodeID();
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            // The same PRIMARY_UPDATE message, with this node as the new primary and its load
            // field set to 0, goes to every reachable slave and to the user.
            MessageEvent primaryUpdateMsg = new MessageEvent(EventType.PRIMARY_UPDATE,
                    jobID, nodeID, 0d);
            LOG.log(Level.INFO, "Sending update msg to slave nodes");
            // notifiedSlave sends one message per slave even if the slave holds several tasks.
            // Tasks already FAILED are skipped.
            Set<String> notifiedSlave = new HashSet<String>();
            Set<String> failedSlaves = new HashSet<String>();
            for (JobTask jobTask : pJ.getJobTaskList()) {
                try {
                    if (jobTask.getTaskStatus() != Task.TaskStatus.FAILED
                            && !notifiedSlave.contains(jobTask.getSlaveID())) {
                        notifiedSlave.add(jobTask.getSlaveID());
                        netModule.send(jobTask.getSlaveID(), primaryUpdateMsg);
                    }
                } catch (IOException ex) {
                    // The slave was added to notifiedSlave before the send failed, so its other
                    // tasks do not retry the send.
                    failedSlaves.add(jobTask.getSlaveID());
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            // This second pass covers every non-failed task of an unreachable slave, including
            // tasks seen before the failure. Example: slave S holds t1 and t2, and the send for t1
            // fails. t2 was skipped as already notified, and here both are marked FAILED.
            for (JobTask jobTask : pJ.getJobTaskList()) {
                if (jobTask.getTaskStatus() != Task.TaskStatus.FAILED
                        && failedSlaves.contains(jobTask.getSlaveID())) {
                    jobTask.setTaskStatus(Task.TaskStatus.FAILED);
                }
            }
            LOG.log(Level.INFO, "Sending update msg to user node");
            NodeInfo userNodeInfo = pJ.getUserNodeInfo();
            try {
                netModule.send(userNodeInfo, primaryUpdateMsg);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            // The manager starts only after the tasks of unreachable slaves are marked FAILED.
            startJobManager(pJ, true);
            updateLoad(1);
        }

        @Override
        protected void exitAction() {
            // Runs on leaving either state, since both states extend this class.
            timeoutTask.cancel();
        }
    }

    /**
     * Not Primary MANAGEMENT state.
     */
    private class NotPrimary extends MANAGEMENTState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering MANAGEMENT.NOT_PRIMARY");
        }

        @Override
        public void jobAssigned(Job job, NodeInfo userNodeInfo) {
            // Transitions only if the inherited handling returns normally; a duplicate id throws
            // before the transition.
            super.jobAssigned(job, userNodeInfo);
            LOG.log(Level.INFO, "Transition to MANAGEMENT.PRIMARY");
            transition(PRIMARY);
        }

        @Override
        public void jobReassigned(BackupJob bJ) {
            // Same pattern as jobAssigned: the takeover work happens first, then the move to
            // PRIMARY.
            super.jobReassigned(bJ);
            LOG.log(Level.INFO, "Transition to MANAGEMENT.PRIMARY");
            transition(PRIMARY);
        }
    }

    /**
     * Primary MANAGEMENT state.
     */
    private class Primary extends MANAGEMENTState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering MANAGEMENT.PRIMARY");
        }

        @Override
        public void jobAssigned(Job job, NodeInfo userNodeInfo) {
            // Already primary, so the shared handling is applied and no transition follows.
            super.jobAssigned(job, userNodeInfo);
        }

        @Override
        public void jobReassigned(BackupJob bJ) {
            super.jobReassigned(bJ);
        }

        @Override
        public void slaveCheck(String taskID) {
            LOG.log(Level.INFO, "Received slave check for task " + taskID);
            // If no manager matches, for example because the job has already completed and been
            // removed, the check is dropped.
            String jobID = retrieveJobIDOf(taskID);
            JobManager jm = jobManagerMap.get(jobID);
            if (jm == null) {
                LOG.log(Level.INFO, "No JobManager for job " + jobID + ", slave check ignored");
                return;
            }
            jm.slaveCheck(taskID);
        }

        @Override
        public void slaveFailure(String failedSlaveID) {
            LOG.log(Level.INFO, "Slave failure event received for slave "
                    + failedSlaveID + ".Propagate it to the interested JobManagers");
            // Collects ids into a set so that each affected JobManager is told once, even when the
            // failed slave ran several of its tasks.
            Set<String> jobIDs = new HashSet<String>();
            for (PrimaryJob primaryJob : nodeFSM.getNodeModule().getPrimaryJobList()) {
                for (JobTask jobTask : primaryJob.getJobTaskList()) {
                    if (failedSlaveID.equals(jobTask.getSlaveID())) {
                        jobIDs.add(primaryJob.getJobID());
                    }
                }
            }
            for (String jobID : jobIDs) {
                JobManager jobM = jobManagerMap.get(jobID);
                jobM.slaveFailure(failedSlaveID);
            }
        }

        @Override
        public void backupMasterFailure(String failedBackupID) {
            LOG.log(Level.INFO, "BackupMaster " + failedBackupID
                    + " failed." + "Propagate it to the interested JobManagers");
            // Selects only the jobs whose backup list names the failed node.
            Set<String> jobIDs = new HashSet<String>();
            for (PrimaryJob primaryJob : nodeFSM.getNodeModule().getPrimaryJobList()) {
                if (primaryJob.getBackupMasterList().contains(failedBackupID)) {
                    jobIDs.add(primaryJob.getJobID());
                }
            }
            for (String jobID : jobIDs) {
                JobManager jobM = jobManagerMap.get(jobID);
                jobM.backupMasterFailure(failedBackupID);
            }
        }

        @Override
        public void taskCompleted(String taskAttID,
                Task.TaskStatus taskStatus) {
            String jobID = retrieveJobIDOf(taskAttID);
            LOG.log(Level.INFO, "TaskCompleted event received for task " + taskAttID
                    + " with task status " + taskStatus + ".Propagate it to JobManager for the job " + jobID);
            // A completion for a job with no manager is logged and dropped rather than routed.
            JobManager jobM = jobManagerMap.get(jobID);
            if (jobM == null) {
                LOG.log(Level.INFO, "No JobManager for job " + jobID + ", task completion ignored");
                return;
            }
            jobM.taskCompleted(taskAttID, taskStatus);
        }

        @Override
        public void outputRetrieved(JobTask reduceJT,
                boolean completionState) {
            // The job id comes straight from the reduce task, not by parsing an attempt id.
            String jobID = reduceJT.getTask().getJobID();
            JobManager jobM = jobManagerMap.get(jobID);
            jobM.outputRetrieved(reduceJT, completionState);
        }

        @Override
        public void jobCompleted(String jobID, JobStatus.State jobState) {
            LOG.log(Level.INFO, "Job {0} completed with status {1}", new Object[]{jobID, jobState});
            // The job is removed from both the node module and the map, and its manager is
            // stopped, before any messages are sent. The PrimaryJob itself is kept for its lists.
            PrimaryJob pj = nodeFSM.getNodeModule().removePrimaryJob(jobID);
            JobManager jM = jobManagerMap.remove(jobID);
            jM.stop();
            updateLoad(-1);
            MessageEvent bjCompletedMsg = new MessageEvent(EventType.BACKUP_JOB_COMPLETED,
                    jobID);
            LOG.log(Level.INFO, "Sending completion msg to BackupMaster nodes");
            // Each backup gets BACKUP_JOB_COMPLETED. A send failure is logged and the loop moves
            // on to the next backup.
            for (String nodeID : pj.getBackupMasterList()) {
                try {
                    nodeFSM.getNodeModule().getNetworkModule().send(nodeID, bjCompletedMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            MessageEvent jCompletedMsg = new MessageEvent(EventType.JOB_COMPLETED,
                    jobID, jobState);
            LOG.log(Level.INFO, "Sending completion msg to slaves nodes");
            Set<String> notified = new HashSet<String>();
            for (JobTask jobTask : pj.getJobTaskList()) {
                String slaveID = jobTask.getSlaveID();
                // Skips tasks with no slave id, slaves already notified and slaves the stopped
                // manager has blacklisted.
                if (slaveID != null
                        && !notified.contains(slaveID) && !jM.isBlackListed(slaveID)) {
                    try {
                        // The slave is marked before the send, so a failed send is not retried for
                        // its other tasks.
                        notified.add(slaveID);
                        nodeFSM.getNetworkModule().send(slaveID, jCompletedMsg);
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        LOG.log(Level.SEVERE, null, ioex);
                    }
                }
            }
            LOG.log(Level.INFO, "Sending completion msg to user node");
            NodeInfo userNodeInfo = pj.getUserNodeInfo();
            try {
                nodeFSM.getNetworkModule().send(userNodeInfo, jCompletedMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, null, ex);
            }
            // Leaves PRIMARY only when the last primary job has just completed.
            if (nodeFSM.getNodeModule().getPrimaryJobList().isEmpty()) {
                LOG.log(Level.INFO, "No primary jobs available.Transition to NOT_PRIMARY");
                transition(NOT_PRIMARY);
            }
        }
    }

    /**
     * Timertask that generates a timeout event in the finite state machine.
     */
    private class TimeoutTask extends TimerTask {

        /**
         * Runs on the timer thread and passes a null parameter to the current state's timeout
         * handler.
         */
        @Override
        public void run() {
            //generates a timeout event
            timeout(null);
        }
    }
}
