package bririRia.nodeModule.nodeFsm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.entity.PrimaryJob;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.BackupJobManager;
import bririRia.util.LoggingUtil;

/**
 * Implements a finite state machine that represent the node recovery
 * management.
 * 
 * 
 */
public class RecoveryFSM extends FSM {

    private static final Logger LOG
            = Logger.getLogger(RecoveryFSM.class.getName());
    /**
     * NOT_BACKUP state.
     */
    final RecoveryState NOT_BACKUP;
    /**
     * BACKUP state.
     */
    final RecoveryState BACKUP;
    /**
     * The NodeFSM of the node to which this RecoveryFSM belongs. This is mainly
     * used to get the correct references to the node information.
     */
    private NodeFSM nodeFSM;
    /**
     * Map containing references to all the backup Job Manager active on this
     * node.
     */
    private HashMap<String, BackupJobManager> backupJobManagerMap;
    /**
     * Timer of this FSM.
     */
    Timer timer;
    /**
     * Timeout task associated with this timer.
     */
    TimeoutTask timeoutTask;

    /**
     * Class constructor.
     *
     * @param nodeFSM node controlled by this fsm.
     */
    public RecoveryFSM(NodeFSM nodeFSM) {
        // Daemon timer thread, so it does not keep the JVM alive on exit.
        timer = new Timer("RecoveryFSM Timer", true);
        timeoutTask = new TimeoutTask();
        this.nodeFSM = nodeFSM;
        NOT_BACKUP = new NotBackup();
        BACKUP = new Backup();
        backupJobManagerMap = new HashMap<>();
    }

    /**
     * When receiving a timeout event, this method is called.
     *
     * @param param parameters of the timeout event.
     */
    public synchronized void timeout(Object param) {
        ((RecoveryState) currentState()).timeout(param);
    }

    /**
     * Allows a node to take the role of backup node for a specific primary
     * node.
     *
     * @param primaryJob job to be backuped.
     * @param primaryNodeID primary node identifier.
     */
    public synchronized void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID) {
        ((RecoveryState) currentState()).backupJobAssigned(primaryJob, primaryNodeID);
    }

    /**
     * Makes a new primary election message by a backup node.
     *
     * @param primaryID identifier of the failed primary node.
     */
    public synchronized void primaryMasterFailure(String primaryID) {
        ((RecoveryState) currentState()).primaryMasterFailure(primaryID);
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
        ((RecoveryState) currentState()).primaryElectionMessage(jobID, senderID, senderLoad);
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
        ((RecoveryState) currentState()).primaryUpdate(updatedJobID, updatedPrimaryID, updatedPrimaryLoad);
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
        ((RecoveryState) currentState()).jobUpdate(jobID, updatedBackupMasterList, updatedJobTaskList);
    }

    /**
     * Removes the information related to the new completed job in a specific
     * backup node.
     *
     * @param completedJobID Identifier of the completed job.
     */
    public synchronized void backupJobCompleted(String completedJobID) {
        ((RecoveryState) currentState()).backupJobCompleted(completedJobID);
    }

    /**
     * Puts a new BackupJobManager in the backupJobManagerMap.
     *
     * @param bJ BackupJob object related to the new BackupJobManager.
     */
    private void startBackupJobManager(BackupJob bJ) {
        // One manager per job ID. It is stored before start, so a lookup by job ID finds it as
        // soon as it runs.
        BackupJobManager bjManager = new BackupJobManager(nodeFSM, bJ);
        backupJobManagerMap.put(bJ.getJobID(), bjManager);
        bjManager.start();
    }

    /**
     * Updates the current load of this node and publishes it on the network.
     *
     * @param numTasks number of tasks newly assigned or removed.
     */
    private void updateLoad(int numTasks) {
        NodeInfo thisNode = nodeFSM.getNodeModule().getNodeInfo();
        // Each backup job counts as one unit of load: a load of 2 becomes 3 when a backup job is
        // assigned and returns to 2 when it completes. Publishing after the update lets other
        // nodes see the new value.
        thisNode.setLoad(thisNode.getLoad() + numTasks);
        LOG.log(Level.INFO, "Current load=" + thisNode.getLoad());
        nodeFSM.getNetworkModule().publish();
    }

    /**
     * Base class for recovery fsm states.
     */
    private class RecoveryState extends NodeState {

        @Override
        public void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID) {
            LOG.log(Level.INFO, "New backup job assigned: {0} from {1}", new Object[]{primaryJob, primaryNodeID});
            // Both states follow this order: record the job in the node module, start its manager,
            // then raise the load by one.
            BackupJob bJ = new BackupJob(primaryJob, primaryNodeID);
            nodeFSM.getNodeModule().addBackupJob(bJ);
            startBackupJobManager(bJ);
            updateLoad(1);
        }
    }

    /**
     * NOT_BACKUP state.
     *
     */
    private class NotBackup extends RecoveryState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering RECOVERY.NOT_BACKUP");
        }

        @Override
        public void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID) {
            // The first backup job moves this FSM to BACKUP. The job is registered before the
            // transition, so BACKUP always starts with at least one job.
            super.backupJobAssigned(primaryJob, primaryNodeID);
            transition(BACKUP);
        }
    }

    /**
     * BACKUP state.
     *
     */
    private class Backup extends RecoveryState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering RECOVERY.BACKUP");
        }

        @Override
        public void backupJobAssigned(PrimaryJob primaryJob, String primaryNodeID) {
            // Already in BACKUP: further jobs are added and the state stays.
            super.backupJobAssigned(primaryJob, primaryNodeID);
        }

        @Override
        public synchronized void primaryMasterFailure(String primaryID) {
            LOG.log(Level.INFO, "Primary master failure for node {0}", new Object[]{primaryID});
            // Managers are collected first and notified after the scan, so notifying them never
            // runs inside the iteration over the map's values. One failed primary may own several
            // backed-up jobs, and each of their managers is told.
            Set<BackupJobManager> bjManagers = new HashSet<>();
            for (BackupJobManager bjM : backupJobManagerMap.values()) {
                if (primaryID.equals(bjM.getPrimaryID())) {
                    bjManagers.add(bjM);
                }
            }
            for (BackupJobManager bjM : bjManagers) {
                bjM.primaryMasterFailure(primaryID);
            }
        }

        @Override
        public synchronized void primaryElectionMessage(String jobID, String senderID, double senderLoad) {
            LOG.log(Level.INFO, "Primary election message received for job {0} from {1}", new Object[]{jobID, senderID});
            // A job ID with no manager on this node makes get return null, and the next call
            // throws NullPointerException.
            BackupJobManager bJManager = backupJobManagerMap.get(jobID);
            bJManager.primaryElectionMessage(jobID, senderID, senderLoad);
        }

        @Override
        public void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
            LOG.log(Level.INFO, "Primary update received for {0} from {1}", new Object[]{jobID, updatedPrimaryID});
            // Same rule: the job must already have a manager on this node.
            BackupJobManager bJManager = backupJobManagerMap.get(jobID);
            bJManager.primaryUpdate(jobID, updatedPrimaryID, updatedPrimaryLoad);
        }

        @Override
        public void jobUpdate(String jobID, LinkedList<String> updatedBackupMasterList, LinkedList<JobTask> updatedJobTaskList) {
            LOG.log(Level.INFO, "Job update received for {0} "
                    + "updateBackupMasterList:\n{1}\n"
                    + "updatedJobList:\n{2}",
                    new Object[]{jobID, LoggingUtil.elementByLine(updatedBackupMasterList),
                        LoggingUtil.elementByLine(updatedJobTaskList)});
            // The job must be backed up on this node, since the result is used without a null
            // check.
            BackupJob bJ = nodeFSM.getNodeModule().getBackupJob(jobID);

            // The backup master list is replaced wholesale, while tasks are merged one by one.
            // Progress is recomputed once, after all merges.
            bJ.setBackupMasterList(updatedBackupMasterList);

            for (JobTask updatedJobTask : updatedJobTaskList) {
                bJ.update(updatedJobTask);

            }
            bJ.updateProgress();

        }

        @Override
        public void backupJobCompleted(String completedJobID) {
            LOG.log(Level.INFO, "BackupJob completion received for: " + completedJobID);
            // Removal from the node module comes first because the emptiness check below reads
            // that list. An ID without a manager makes remove return null, and stop then throws
            // NullPointerException.
            nodeFSM.getNodeModule().removeBackupJob(completedJobID);
            BackupJobManager bJManager = backupJobManagerMap.remove(completedJobID);
            bJManager.stop();
            // Undoes the +1 applied in backupJobAssigned.
            updateLoad(-1);

            // Leaves BACKUP only when the last backup job is gone.
            if (nodeFSM.getNodeModule().getBackupJobList().isEmpty()) {
                LOG.log(Level.INFO, "No more backup job managed."
                        + "Transition to RECOVERY.NOT_BACKUP");
                transition(NOT_BACKUP);
            }

        }
    }

    /**
     * Inner class for the TimeoutTask of RecoveryFSM timer.
     *
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread. timeout is synchronized on this RecoveryFSM, so it waits
            // for any handler in progress.
            timeout(null);
        }
    }

}
