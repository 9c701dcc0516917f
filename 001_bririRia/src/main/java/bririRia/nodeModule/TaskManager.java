package bririRia.nodeModule;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.SlaveTask;
import bririRia.entity.Task;
import bririRia.entity.TaskRunner;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.nodeModule.nodeFsm.FSM;
import bririRia.nodeModule.nodeFsm.NodeFSM;
import bririRia.nodeModule.nodeFsm.NodeState;
import bririRia.util.LoggingUtil;

public class TaskManager extends FSM implements Runnable {

    private static final transient Logger LOG = Logger.getLogger(TaskManager.class.getName());
    private String LOG_PREFIX;
    /**
     * Milliseconds: a check message is re-sent every 40 s while in CHECK_PRIMARY.
     */
    public static final int CHECK_TIMEOUT = 40000;
    /**
     * Milliseconds: 3 minutes without a new primary leads to PRIMARY_UNAVAILABLE.
     */
    private static final int WAIT_PRIMARY_TIMEOUT = 180000;
    final TaskManagerState CHECK_PRIMARY;
    final TaskManagerState WAITING_PRIMARY;
    final TaskManagerState PRIMARY_UNAVAILABLE;
    //node state machine the task managed by this TaskManager belongs to
    private NodeFSM nodeFSM;
    //SlaveTask managed by this TaskManager
    private SlaveTask managedSlaveTask;
    //task_executor thread
    private Thread executorThread;
    //state timeout
    Timer timer;

    private enum TimeoutEvent {

        CHECK, WAIT_PRIMARY
    }
    /**
     * Created unscheduled so stop() and handleTaskCompletion() can cancel it before any state has
     * armed a timeout; cancelling an unscheduled TimerTask does nothing.
     */
    TimeoutTask timeoutTask = new TimeoutTask(TimeoutEvent.CHECK);
    private final Object lock;
    /*guards against spurious wake ups: set only when someone really notified */
    private boolean notified;
    //informs if stop is called
    private boolean stopped;

    public TaskManager(NodeFSM nodeFSM, SlaveTask slaveTask) {
        this.nodeFSM = nodeFSM;
        this.managedSlaveTask = slaveTask;
        LOG_PREFIX = "TaskManger(" + managedSlaveTask.getTask().getTaskAttIDAsString() + ")";
        // Runtime concatenation yields a new String object, so each manager waits and notifies on
        // its own monitor rather than a shared one.
        lock = this.LOG_PREFIX + "lock";
        // A daemon timer, so pending timeouts never keep the JVM alive.
        timer = new Timer(LOG_PREFIX + "Timer", true);

        CHECK_PRIMARY = new CheckPrimary();
        WAITING_PRIMARY = new WaitingPrimary();
        PRIMARY_UNAVAILABLE = new PrimaryUnavailable();

    }

    //called by the timeout
    private synchronized void timeout(Object param) {
        ((TaskManagerState) currentState()).timeout(param);
    }

    public synchronized void primaryMasterFailure(String failedPrimaryID) {
        ((TaskManagerState) currentState()).primaryMasterFailure(failedPrimaryID);
    }

    public synchronized void primaryUpdate(String updatedJobID, String primaryNodeID, double primaryLoad) {
        ((TaskManagerState) currentState()).primaryUpdate(updatedJobID, primaryNodeID, primaryLoad);
    }

    /**
     * One executor thread is expected per manager; a second call is only logged.
     */
    public synchronized void start() {
        if (executorThread != null) {
            LOG.log(Level.SEVERE, "{0} ERROR : Starting another thread", new Object[]{LOG_PREFIX});
        }
        executorThread = new Thread(this);
        executorThread.start();
    }

    /**
     * Sends a check message to the primary, enters the check state and runs
     * the task. On completion (or failure) the primary is informed, waiting
     * for a new primary if the current one failed.
     */
    @Override
    public void run() {
        try {
            sendCheckMsg();
            transition(CHECK_PRIMARY);

            LOG.log(Level.INFO, "{0} Starting task runner", new Object[]{LOG_PREFIX});
            TaskRunner taskRunner = managedSlaveTask.getTask().createTaskRunner(managedSlaveTask, nodeFSM.getNodeModule());
            Task.TaskStatus completionStatus = taskRunner.call();
            handleTaskCompletion(completionStatus);
        } catch (Throwable ex) {
            LOG.log(Level.SEVERE, "{0} Task manager for task {1} interrupted by ex:\n{2}\n{3}",
                    new Object[]{LOG_PREFIX, managedSlaveTask.getTask().getTaskAttIDAsString(), ex, LoggingUtil.listStackTrace(ex.getStackTrace())});
            handleTaskCompletion(Task.TaskStatus.FAILED);
        }
    }

    /** Cancels the timers and marks this task manager as stopped.
     */
    public synchronized void stop() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timer.cancel();
        }

        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
        LOG.log(Level.INFO, LOG_PREFIX + " stopped");
    }

    /**
     * Runs on the executor thread. If the primary has failed, it blocks until a new primary is
     * known or PRIMARY_UNAVAILABLE gives up, then reports the status only in the first case.
     */
    private void handleTaskCompletion(Task.TaskStatus taskStatus) {
        synchronized (lock) {
            // After stop() nothing is reported and the thread ends.
            if (stopped) {
                LOG.log(Level.INFO, "{0} Task execution completed with status {1} but task manager stopped", new Object[]{LOG_PREFIX, taskStatus});
                return; //terminate thread
            }
            LOG.log(Level.INFO, LOG_PREFIX + "Task execution completed with status {0}", new Object[]{taskStatus});
            managedSlaveTask.setTaskStatus(taskStatus);//setting fail, completed,killed

            //primary still not available so i have to wait till a newPrimary available
            if (managedSlaveTask.getPrimaryID() == null) {
                LOG.log(Level.INFO, LOG_PREFIX + "Founded failed primary.Sleep until notified");
                // Loops because wait() may return without a notify; notified is cleared when a
                // primary fails, and stop() also ends the wait.
                while (!notified && !stopped) {
                    try {
                        lock.wait();
                        LOG.log(Level.INFO, LOG_PREFIX + "Task executor wake up. notified=" + notified);
                    } catch (InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        timeoutTask.cancel();
        //now primary is available maybe a new one and inform it of the task completion
        Task t = managedSlaveTask.getTask();
        //check again
        if (managedSlaveTask.getPrimaryID() == null) {
            LOG.log(Level.INFO, LOG_PREFIX + "Primary still unavailable.Return");
            return;
        }
        LOG.log(Level.INFO, LOG_PREFIX + "Notifing completion");
        InnerEvent taskCompletedEv = new InnerEvent(EventType.TASK_COMPLETED, t.getTaskAttIDAsString(), taskStatus);
        nodeFSM.handleEvent(taskCompletedEv);


    }

    private void sendCheckMsg() {
        try {
            MessageEvent me = new MessageEvent(EventType.SLAVE_CHECK, managedSlaveTask.getTaskID());
            nodeFSM.getNodeModule().getNetworkModule().send(managedSlaveTask.getPrimaryID(), me);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, LOG_PREFIX + ex.getLocalizedMessage(), ex);
        }
    }
    /*     * DEFINED TaskManager STATES     */

    private class TaskManagerState extends NodeState {
    }

    private class CheckPrimary extends TaskManagerState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, LOG_PREFIX + "Entering TASK_MANAGER.CHECK_PRIMARY");
            timeoutTask = new TimeoutTask(TimeoutEvent.CHECK);
            timer.schedule(timeoutTask, CHECK_TIMEOUT);
        }

        @Override
        protected void exitAction() {
            // Keeps a pending check timeout from firing in another state.
            timeoutTask.cancel();
        }

        @Override
        public void primaryMasterFailure(String failedPrimaryID) {
            LOG.log(Level.INFO, LOG_PREFIX + "PrimaryMaster " + failedPrimaryID + " failure. Transition to TASK_MANAGER.WAITING_PRIMARY");
            // Cleared under the lock so a runner finishing now sees null and waits instead of
            // reporting to the failed primary.
            synchronized (lock) {
                managedSlaveTask.setPrimaryID(null);
                notified = false;
            }

            transition(WAITING_PRIMARY);

        }

        @Override
        public void timeout(Object param) {
            // Stale WAIT_PRIMARY timeouts are ignored; each CHECK timeout re-arms itself, giving a
            // periodic check.
            if (param == TimeoutEvent.CHECK) {
                LOG.log(Level.INFO, LOG_PREFIX + "Timeout. Send check msg");
                timeoutTask = new TimeoutTask(TimeoutEvent.CHECK);
                timer.schedule(timeoutTask, CHECK_TIMEOUT);
                sendCheckMsg();

            }
        }
    }

    /** I detected failure of primaryMaster and I'm waiting notification of
     * a new primary*/
    private class WaitingPrimary extends TaskManagerState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, LOG_PREFIX + "Entering TASK_MANAGER.WAITING_PRIMARY");
            timeoutTask = new TimeoutTask(TimeoutEvent.WAIT_PRIMARY);
            timer.schedule(timeoutTask, WAIT_PRIMARY_TIMEOUT);
        }

        /** Arrived a notification of an eleted primary, notify the 
         * task and wake it up if it is sleeping
         *
         */
        @Override
        public void primaryUpdate(String updatedJobID, String primaryNodeID,double primaryLoad) {
            // Stops the WAIT_PRIMARY timeout so it cannot move to PRIMARY_UNAVAILABLE after a
            // primary is known.
            timeoutTask.cancel();
            LOG.log(Level.INFO, LOG_PREFIX + "PrimaryUpdate msg received: job {0} primaryID {1} ", new Object[]{updatedJobID, primaryNodeID});
            //sending check msg to be registered on the new master
            LOG.log(Level.INFO, LOG_PREFIX + "Sending check msg to the new primary");
            MessageEvent checkMsg = new MessageEvent(EventType.SLAVE_CHECK, managedSlaveTask.getTask().getTaskAttIDAsString());
            try {
                nodeFSM.getNodeModule().getNetworkModule().send(primaryNodeID, checkMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, LOG_PREFIX + ex.getLocalizedMessage(), ex);
            }

            synchronized (lock) {
                // Set before notifying so the woken runner finds the new primary on its recheck.
                managedSlaveTask.setPrimaryID(primaryNodeID);
                //WAKE UP THE RUNNER or as soon as the runner finish will inform the new primary
                LOG.log(Level.INFO, LOG_PREFIX + "Notifing task");
                notified = true;
                lock.notifyAll();
            }
            LOG.log(Level.INFO, LOG_PREFIX + "Transition to TASK_MANAGER.CHECK_PRYMARY");
            transition(CHECK_PRIMARY);
        }

        @Override
        public void timeout(Object param) {
            // Only the WAIT_PRIMARY timeout ends the wait; others are ignored.
            if (param == TimeoutEvent.WAIT_PRIMARY) {
                LOG.log(Level.INFO, LOG_PREFIX + "Timeout. Transition to TASK_MANAGER.PRIMARY_UNAVAILABLE");
                transition(PRIMARY_UNAVAILABLE);
            }
        }
    }

    private class PrimaryUnavailable extends TaskManagerState {

        @Override
        protected void entryAction() {
            LOG.log(Level.INFO, LOG_PREFIX + "Entering TASK_MANAGER.PRIMARY_UNAVAILABLE");
            
            //notify the task failure and
            //wake up the task so that it can terminate execution
            synchronized (lock) {
                LOG.log(Level.INFO, LOG_PREFIX + "Sending task failed completed ev");
                InnerEvent taskCompletedEv = new InnerEvent(EventType.TASK_COMPLETED, managedSlaveTask.getTask().getTaskAttIDAsString(), Task.TaskStatus.FAILED);
                nodeFSM.handleEvent(taskCompletedEv);
                LOG.log(Level.INFO, LOG_PREFIX + "Notifing task");
                notified = true;
                lock.notifyAll();
            }
        }
    }

    private class TimeoutTask extends TimerTask {

        Object param;

        public TimeoutTask(Object param) {
            this.param = param;
        }

        @Override
        public void run() {
            // Runs on the timer thread; timeout() is synchronized on the manager, so it is
            // serialized with primaryMasterFailure and primaryUpdate.
            timeout(param);
        }
    }
}
