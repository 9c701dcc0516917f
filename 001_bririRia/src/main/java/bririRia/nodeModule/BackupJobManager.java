/*
 * Runs the primary-election protocol that a backup master uses for one job. On start() a fresh
 * thread prepares the job directory, downloads the input and jar directories from the user node,
 * and enters CHECK_PRIMARY. Network events and timer expiries arrive through synchronized methods
 * that forward to whichever state is current, so the states and the timeout task share one lock. A
 * reported primary failure starts an election: this node sends election messages to the other
 * backup masters, yields to any node that outranks it by load and ID, and becomes primary if no
 * update arrives before the timeout. The winner announces itself, then hands the job to the node
 * FSM as reassigned.
 */
package bririRia.nodeModule;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.BackupJob;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.Path;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.nodeModule.nodeFsm.CoordinationFSM;
import bririRia.nodeModule.nodeFsm.FSM;
import bririRia.nodeModule.nodeFsm.NodeFSM;
import bririRia.nodeModule.nodeFsm.NodeState;

/**
 * BackupJobManager for a BackupJob.
 *
 */
public class BackupJobManager extends FSM implements Runnable {

    //**************************************************************************
    //*****************************ATTRIBUTES***********************************
    //**************************************************************************
    private static final transient Logger LOG = Logger.getLogger(BackupJobManager.class.getName());

    /**
     * Log prefix
     */
    private String LOG_PREFIX;

    /**
     * Delay in milliseconds before an election, or a wait for a primary update, expires.
     */
    private static final int PRIMARY_ELECTION_TIMEOUT = 30000; // 30000 msecs

    /*
     * Possible states.
     */
    private final BackupJobManagerState CHECK_PRIMARY;
    /**
     * The four states share the outer instance's timer, messages and job; each overrides only the
     * events it reacts to.
     */
    private final BackupJobManagerState ELECTING_PRIMARY;
    private final BackupJobManagerState WAITING_PRIMARY;
    private final BackupJobManager.BackupJobManagerState NEW_PRIMARY;

    /**
     * Shared by all states: holds the primary ID that updates overwrite and the backup master list
     * that elections send to.
     */
    private final BackupJob managedBackupJob;

    /**
     * Gives access to the node module (network, FTP, file system, node ID) and receives the inner
     * events raised when this node becomes primary.
     */
    private NodeFSM nodeFSM;
    private Thread executorThread;
    /**
     * Both messages are built only in the ELECTING_PRIMARY entry action, carrying this node's ID
     * and load at that moment; NEW_PRIMARY is reached only from ELECTING_PRIMARY and relies on
     * primaryUpdateMsg having been built there.
     */
    private MessageEvent primaryUpdateMsg;
    private MessageEvent electionMsg;

    /**
     * Daemon timer that runs TimeoutTask; start() replaces it because a cancelled Timer rejects
     * new tasks.
     */
    Timer timer;
    /**
     * The single pending timeout; each state that schedules one replaces this field first, so
     * cancelling it targets the latest task. The initial instance is never scheduled, so
     * cancelling it before any election only sets its flag.
     */
    TimeoutTask timeoutTask = new TimeoutTask();

    //**************************************************************************
    //******************************CONSTRUCTOR*********************************
    //**************************************************************************
    /**
     * Constructor
     *
     * @param nodeFSM
     * @param managedBackupJob
     */
    public BackupJobManager(NodeFSM nodeFSM, BackupJob managedBackupJob) {
        this.nodeFSM = nodeFSM;
        this.managedBackupJob = managedBackupJob;

        // Prefix that identifies the job in log lines and in the timer thread name.
        this.LOG_PREFIX = "BackupJobManager for " + managedBackupJob.getJobID() + ": ";

        // The daemon flag keeps this timer's thread from holding the JVM open.
        this.timer = new Timer(LOG_PREFIX + "Timer", true);
        
        // The states are inner-class instances, so they are created here, once this object exists,
        // and they read the outer fields directly.
        CHECK_PRIMARY = new CheckPrimary();
        ELECTING_PRIMARY = new ElectingPrimary();
        WAITING_PRIMARY = new WaitingPrimary();
        NEW_PRIMARY = new NewPrimary();
    }

    //**************************************************************************
    //**************************UTILITY METHODS*********************************
    //**************************************************************************
    public synchronized void primaryMasterFailure(String primaryID) {
        ((BackupJobManager.BackupJobManagerState) currentState()).primaryMasterFailure(primaryID);
    }

    /**
     * Each handler is synchronized on this manager, so network events and timeouts reach the
     * current state one at a time.
     */
    public synchronized void primaryElectionMessage(String jobID, String senderID, double senderLoad) {
        ((BackupJobManager.BackupJobManagerState) currentState()).primaryElectionMessage(jobID, senderID, senderLoad);
    }

    public synchronized void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
        ((BackupJobManager.BackupJobManagerState) currentState()).primaryUpdate(jobID, updatedPrimaryID, updatedPrimaryLoad);
    }
    
    /**
     * Called only from TimeoutTask.run, which already holds this lock; the reentrant lock lets the
     * nested synchronized call proceed.
     */
    private synchronized void timeout(Object param) {
        ((BackupJobManager.BackupJobManagerState) currentState()).timeout(param);
    }

    //**************************************************************************
    //********************************RUNNABLE**********************************
    //**************************************************************************
    /**
     * Set up the environment, retrieve the job input and start in the
     * CHECK_PRIMARY state.
     */
    public void run() {
        // Order matters: the working directory is set before input is downloaded, and the state
        // machine starts only after both succeed. A RuntimeException from retrieveInput ends this
        // thread before CHECK_PRIMARY is entered.
        setupEnv();
        retrieveInput();

        transition(CHECK_PRIMARY);
    }

    //**************************************************************************
    //********************************FSM METHODS*******************************
    //**************************************************************************
    public void start() {
        // A stopped timer cannot schedule again, so each start gets a fresh one.
        timer.cancel();
        timer = new Timer(LOG_PREFIX + "Timer", true);
        //when the module starts, we start also the executor thread
        executorThread = new Thread(this);
        // run() executes on this new thread, so start() returns before setup and input download
        // finish.
        executorThread.start();
    }

    /**
     * Stop the backup job manager
     */
    public void stop() {
        // Cancelling the task sets its flag, so a timeout already waiting for the lock does
        // nothing; cancelling the timer then discards any tasks still scheduled.
        timeoutTask.cancel();
        timer.cancel();
        LOG.log(Level.INFO, "BackupJobManager for job {0} stopped", managedBackupJob.getJobID());
    }

    //**************************************************************************
    //*********************************GETTERS**********************************
    //**************************************************************************
    //**************************************************************************
    //*******************************SETTERS************************************
    //**************************************************************************
    public String getPrimaryID() {
        // Reads straight through to the managed job, so it reflects any update the states have
        // applied.
        return this.managedBackupJob.getPrimaryID();
    }

    /*
     * Update the primary node for the managed job
     */
    public void setPrimaryID(String primaryNodeID) {
        this.managedBackupJob.setPrimaryID(primaryNodeID);
    }

    //**************************************************************************
    //****************************PRIVATE METHODS*******************************
    //**************************************************************************
    
    /**
     * Return whether this node looses election against another node.
     * @return 
     */
    private boolean loss(String otherID, double otherLoadValue){
        // Ranking rule: the lower load wins. On equal load the lexicographically smaller node ID
        // wins, and an identical ID also counts as a loss. For example, own load 0.5 against 0.7
        // returns false, while own 0.5 against 0.5 with own ID "B" and other "A" gives a positive
        // compareTo, so it returns true.
        NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();

        double nodeLoadValue = netModule.getNodeInfo().getLoad();
        String nodeID = netModule.getNodeInfo().getID();
        
        // A strictly lower own load wins outright, without comparing IDs.
        if(nodeLoadValue < otherLoadValue){
            return false;
        }
        else if(nodeLoadValue == otherLoadValue){
            return nodeID.compareTo(otherID) >= 0;
        }
        
        return true;
    }

    /**
     * Setup the environment.
     */
    private void setupEnv() {
        LOG.log(Level.INFO, LOG_PREFIX + "Setup environment");
        // The job's working directory becomes the file-system root, and a subdirectory named after
        // the job ID is created beneath it.
        FileSystemView fsV = nodeFSM.getNodeModule().getFileSystemView();
        Job job = managedBackupJob.getJob();
        job.setWorkingDirectory(new Path(fsV.getRootDir()));
        String jobDir = managedBackupJob.getJobID().toString();
        fsV.mkdir(jobDir);
    }

    /**
     * Retrieve job input and jars from the user node.
     */
    private void retrieveInput() {
        LOG.log(Level.INFO, LOG_PREFIX + "Retrieving input");
        
        nodeFSM.getNetworkModule();
        NodeInfo userNode = managedBackupJob.getUserNodeInfo();
        Job job = managedBackupJob.getJob();
        FTPManager ftpM = nodeFSM.getNodeModule().getFtpManager();

        // Both directory paths come from the job configuration, and each directory is downloaded
        // from the user node over FTP.
        String inputDirPath = job.getConfiguration().get("mapreduce.job.input.dir");
        //download the job input dir
        boolean success = ftpM.downloadDir(userNode, inputDirPath);
        // A failed download throws, so this thread never reaches the election states for this job.
        if (success == false) {
            throw new RuntimeException("Unable to retrive input file from "
                    + userNode.getIpAddress() + " at " + userNode.getFtpPort() + " on " + managedBackupJob.getPrimaryID());
        }

        //download the job input jar dir
        String jarsDirPath = job.getConfiguration().get("mapreduce.job.jar.dir");
        // The same check for the jar directory, which is attempted only after the input directory
        // has succeeded.
        success = ftpM.downloadDir(userNode, jarsDirPath);
        if (success == false) {
            throw new RuntimeException("Unable to retrive input jar file from "
                    + userNode.getIpAddress() + " at " + userNode.getFtpPort() + " on " + managedBackupJob.getPrimaryID());
        }

        LOG.log(Level.INFO, "{0} input retrieved", new Object[]{LOG_PREFIX});
    }

    //**************************************************************************
    //*************************private inner class******************************
    //**************************************************************************
    private class BackupJobManagerState extends NodeState {

    }

    /**
     * First state entered by run(): the known primary is assumed alive until a failure report or
     * an election message arrives.
     */
    private class CheckPrimary extends BackupJobManagerState {

        //**************************************************************************
        //********************************ENTRY ACTION******************************
        //**************************************************************************
        //**************************************************************************
        //*******************************EXIT ACTION********************************
        //**************************************************************************
        //**************************************************************************
        //*************************EVENTS' FEASIBLE ACTIONS*************************
        //**************************************************************************
        /**
         * When the master fails to ping the primary, move to electing state.
         *
         */
        @Override
        public void primaryMasterFailure(String primaryID) {
            LOG.log(Level.INFO, "Primary " + primaryID + " failed."
                    + "Transition to BACKUP_JOB_MANAGER.ELECTING_PRIMARY");
            // Entering ELECTING_PRIMARY sends election messages to the other backup masters and
            // starts the timeout.
            transition(ELECTING_PRIMARY);
        }

        /**
         * When an election message is received from a higher priority node
         * (lower load value), stop election procedures and wait for a primary
         * update message; otherwise answer and start electing.
         *
         */
        @Override
        public void primaryElectionMessage(String jobID, String senderID, double senderLoad) {
            // A loss means the sender ranks higher, so this node stops competing.
            boolean loss = loss(senderID, senderLoad);
            
            if(loss){
                // Cancels any pending timeout before WAITING_PRIMARY schedules its own.
                timeoutTask.cancel();
                LOG.log(Level.INFO, "Received a response from higher priority (" + senderID + ")."
                        + "Transition to WAITING_COORDINATOR");
                transition(WAITING_PRIMARY);
            }
            else{
                LOG.log(Level.INFO, "Received a response from lower priority (" + senderID + "). Sending response.");
                // Entering ELECTING_PRIMARY first builds the election message with the current load.
                transition(ELECTING_PRIMARY);
                // Replies to the lower-ranked sender with the freshly built election message; the
                // sender's own ranking check then makes it wait.
                NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
                try {
                    netModule.send(senderID, electionMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    
        /**
         * Receipt of a primary update message with the primary id: update 
         * primary id accordingly.
         *
         */
        @Override
        public void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
            LOG.log(Level.INFO, "Received new primary id: " + updatedPrimaryID + "."
                    + "Transition to BACKUP_JOB_MANAGER.CHECK_PRIMARY");
            // Only the stored primary ID changes; the state stays CHECK_PRIMARY.
            managedBackupJob.setPrimaryID(updatedPrimaryID);
        }

    }

    /**
     * Election in progress: this node has announced itself and becomes primary unless a
     * higher-ranked node answers or a primary update arrives before the timeout.
     */
    private class ElectingPrimary extends BackupJobManagerState {

        //**************************************************************************
        //********************************ENTRY ACTION******************************
        //**************************************************************************
        /**
         * Send messages to higher backup masters and start a timeout timer.
         *
         */
        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering BACKUP_JOB_MANAGER.ELECTING_PRIMARY: sending election messages to higher masters");
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            NodeInfo nodeInfo = netModule.getNodeInfo();
            // This list holds the candidates; if it contains only this node's ID, no message is
            // sent and the timeout alone makes this node primary.
            LinkedList<String> backupMasters = managedBackupJob.getBackupMasterList();

            LOG.log(Level.INFO, "Available backupMasters for primary election algorithm: " + backupMasters.size());
            
            // Both messages are built in one pass, so they carry the same load snapshot; later
            // handlers resend these objects rather than rebuilding them.
            primaryUpdateMsg = new MessageEvent(EventType.PRIMARY_UPDATE,
                                                managedBackupJob.getJobID(), 
                                                nodeInfo.getID(),
                                                nodeInfo.getLoad());

            electionMsg = new MessageEvent(EventType.PRIMARY_ELECTION_MESSAGE,
                                           managedBackupJob.getJobID(),
                                           nodeInfo.getID(),
                                           nodeInfo.getLoad());

            for (String backupMaster : backupMasters) {
                // Skipping this node's own ID keeps it from sending an election message to itself.
                if(!backupMaster.equals(nodeInfo.getID())){
                    try {
                        LOG.log(Level.INFO, "Sending to " + backupMaster);
                        netModule.send(backupMaster, electionMsg);
                        LOG.log(Level.INFO, "Sent");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
            // A fresh task is needed because a TimerTask can be scheduled only once.
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, PRIMARY_ELECTION_TIMEOUT);
            LOG.log(Level.INFO, "Messages sent. Waitinig for " + PRIMARY_ELECTION_TIMEOUT + " secs");
        }

        //**************************************************************************
        //*******************************EXIT ACTION********************************
        //**************************************************************************
        //**************************************************************************
        //*************************EVENTS' FEASIBLE ACTIONS*************************
        //**************************************************************************
        /**
         * Receipt of an election message.
         *
         */
        @Override
        public void primaryElectionMessage(String jobID, String senderID, double senderLoad) {
            // Same ranking rule as in CHECK_PRIMARY, but a win only replies to the sender, without
            // re-entering this state.
            boolean loss = loss(senderID, senderLoad);
            
            if(loss){
                // Stops this state's timeout so it cannot promote this node after it has lost.
                timeoutTask.cancel();
                LOG.log(Level.INFO, "Received a response from higher priority (" + senderID + ")."
                        + "Transition to WAITING_COORDINATOR");
                transition(WAITING_PRIMARY);
            }
            else{
                LOG.log(Level.INFO, "Received a response from lower priority (" + senderID + "). Sending response.");
                NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
                try {
                    netModule.send(senderID, electionMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
        
         /**
         * Receipt of a primary update message: update node state accordingly.
         *
         */
        @Override
        public void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
            // A primary update ends the election whatever the sender's rank.
            timeoutTask.cancel();
            LOG.log(Level.INFO, "Received new primary id: " + updatedPrimaryID + "."
                    + "Transition to BACKUP_JOB_MANAGER.CHECK_PRIMARY");
            managedBackupJob.setPrimaryID(updatedPrimaryID);
            transition(CHECK_PRIMARY);
        }

        /**
         * No higher-ranked answer or update arrived within the timeout, so this node takes over.
         */
        @Override
        public void timeout(Object param) {
            LOG.log(Level.INFO, "Becoming the new primary");
            transition(NEW_PRIMARY);
        }

    }
    
    /**
     * Waits for the higher-ranked node to announce itself as primary; if it stays silent, the
     * election restarts.
     */
    private class WaitingPrimary extends BackupJobManagerState {

        //**************************************************************************
        //********************************ENTRY ACTION******************************
        //**************************************************************************
        /**
         * Start waiting the primary update message.
         *
         */
        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, "Entering BACKUP_JOB_MANAGER.WAITING_PRIMARY");
            // A new task is needed here because both transitions into this state cancel the
            // previous one first.
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, PRIMARY_ELECTION_TIMEOUT);
        }

        //**************************************************************************
        //*******************************EXIT ACTION********************************
        //**************************************************************************
        //**************************************************************************
        //*************************EVENTS' FEASIBLE ACTIONS*************************
        //**************************************************************************
        /**
         * Receipt of a primary update message: update node state accordingly.
         *
         */
        @Override
        public void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
            // Accepts the announced primary whatever its load, then goes back to watching it.
            timeoutTask.cancel();
            LOG.log(Level.INFO, "Primary update for " + jobID
                    + " with new primary " + updatedPrimaryID + "."
                    + "Transition to BACKUP_JOB_MANAGER.CHECK_PRIMARY");
            managedBackupJob.setPrimaryID(updatedPrimaryID);
            transition(CHECK_PRIMARY);
        }

        /**
         * The restarted election rebuilds both messages with this node's current load.
         */
        @Override
        public void timeout(Object param) {
            LOG.log(Level.INFO, "Primary update not received in time."
                    + "Transition to ELECTING_PRIMARY");
            transition(ELECTING_PRIMARY);
        }

    }
    
    /**
     * This node announces itself as primary and hands the job back to the node FSM, while still
     * answering late election and update messages.
     */
    private class NewPrimary extends BackupJobManagerState {

        //**************************************************************************
        //********************************ENTRY ACTION******************************
        //**************************************************************************
        @Override
        protected void entryAction() {
            // Removes this node's ID from the job's backup master list before the broadcast below.
            String nodeID = nodeFSM.getNodeModule().getNodeID();
            managedBackupJob.getBackupMasterList().remove(nodeID);
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();

            LOG.log(Level.INFO, "Sending PrimaryUpdate message to BackupMaster nodes");
            // Send failures are only logged, so one unreachable backup master does not stop the
            // others from being told.
            for (String backupMaster : managedBackupJob.getBackupMasterList()) {
                try {
                    netModule.send(backupMaster, primaryUpdateMsg);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            
            //transition toward the new state
            InnerEvent backupJobCompletedMsg = new InnerEvent(
                    EventType.BACKUP_JOB_COMPLETED,
                    managedBackupJob.getJobID());
            // The completion event is raised before the reassignment event, which carries the
            // whole BackupJob.
            nodeFSM.handleEvent(backupJobCompletedMsg);
            
            InnerEvent jobReassMsg = new InnerEvent(
                    EventType.JOB_REASSIGNED,
                    managedBackupJob
            );
            nodeFSM.handleEvent(jobReassMsg);
        }
        
        //**************************************************************************
        //*******************************EXIT ACTION********************************
        //**************************************************************************
        //**************************************************************************
        //*************************EVENTS' FEASIBLE ACTIONS*************************
        //**************************************************************************
        @Override
        public void primaryElectionMessage(String jobID, String senderID, double senderLoadValue){
            try {
                LOG.log(Level.INFO, "Received an election message from: " + senderID + ". "
                        + "Sending primary updated msg");
                // A node that is still electing gets the primary update rather than an election
                // reply.
                nodeFSM.getNodeModule().getNetworkModule().send(senderID, primaryUpdateMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(CoordinationFSM.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        /**
         * Receipt of a primary update message: if the new primary has higher
         * priority, adopt it and transition to CHECK_PRIMARY, otherwise send
         * back a primary update message.
         *
         */
        @Override
        public void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
            // A competing primary update is settled with the same ranking rule used in elections.
            boolean loss = loss(updatedPrimaryID, updatedPrimaryLoad);
            if (loss) {
                timeoutTask.cancel();
                LOG.log(Level.INFO, "Received new higher priority primary id: " + updatedPrimaryID + "."
                        + "Transition to BACKUP_JOB_MANAGER.CHECK_PRIMARY");
                managedBackupJob.setPrimaryID(updatedPrimaryID);
                // Yields to the higher-ranked primary and goes back to watching it.
                transition(CHECK_PRIMARY);

            }
            else{
                LOG.log(Level.INFO, "Received new lower priority primary id: " + updatedPrimaryID + "."
                        + "Sending primary update message.");
                try {
                    // Sends this node's own update back, so the lower-ranked claimant sees a
                    // higher-ranked primary.
                    nodeFSM.getNodeModule().getNetworkModule().send(updatedPrimaryID, primaryUpdateMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(CoordinationFSM.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }
    
    /*
    An internal class that implements a TimerTask representing a timeout task
    which notifies the current state of the timeout when it expires.
    */
    private class TimeoutTask extends TimerTask{
        /**
         * Set by cancel() so that run() can tell a state change has superseded this task.
         */
        private volatile boolean cancelled;

        @Override
        public boolean cancel(){
            cancelled=true;
            // TimerTask.cancel only stops runs that have not yet started, hence the extra flag.
            return super.cancel();
        }

        @Override
        public void run(){
            // Runs on the timer thread and takes the same lock as the message handlers; a task
            // cancelled by a state change while it waited for the lock does nothing.
            synchronized(BackupJobManager.this){
                if(!cancelled){
                    timeout(null);
                }
            }
        }
    }

}
