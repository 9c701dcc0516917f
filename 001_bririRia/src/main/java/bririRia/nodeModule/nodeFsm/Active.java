/*
 * Slave-side working state of NodeFSM. It keeps the node module's slave-task map and task-manager
 * map in step, both keyed by task attempt ID: a TaskManager is created and started for each
 * assigned task, and stopped and removed when a task or its whole job completes. The node load
 * counts one unit per running task. Every load change is published on the network. When no slave
 * tasks are left the FSM moves to IDLE. Primary failure and primary update events go only to the
 * managers of affected tasks.
 */
package bririRia.nodeModule.nodeFsm;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.SlaveTask;
import bririRia.entity.Task;
import bririRia.mapreduceModule.JobStatus;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.TaskManager;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.util.LoggingUtil;

public class Active extends NodeState {

    private static final transient Logger LOG = Logger.getLogger(Active.class.getName());

    /**
     * Owning state machine, used to reach the node module and network module and to call
     * transition.
     */
    NodeFSM nodeFSM;

    public Active(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
    }

    @Override
    protected void entryAction() {
        // Adds the current slave-task count to the load instead of setting it: load 0 with 3 tasks
        // gives 3.
        updateLoad(nodeFSM.getNodeModule().getSlaveTaskMap().size());
    }


    @Override
    public void taskAssigned(LinkedList<Task> assignedTaskList, String primaryID) {

        LOG.log(Level.INFO, "New task list assigned: {0} from {1}", new Object[]{assignedTaskList, primaryID});

        /**Create and start the task manager for each task*/
        for (Task t : assignedTaskList) {

            // An attempt ID that is already known means the same attempt was assigned again. The
            // old SlaveTask and TaskManager are dropped before the new ones are registered.
            SlaveTask st = nodeFSM.getNodeModule().getSlaveTask(t.getTaskAttIDAsString());
            if (st != null) {
                LOG.log(Level.SEVERE, "ERROR Task with ID:{0} already exists with slave task:{1}.Stopping the old one", new Object[]{t.getTaskAttIDAsString(), st});
                /**Remove state and taskmanager*/

                nodeFSM.getNodeModule().removeSlaveTask(t.getTaskAttIDAsString());
                TaskManager tm = nodeFSM.getNodeModule().removeTaskManager(t.getTaskAttIDAsString());

                /* stop the taskManager*/
                if (tm != null) {
                    tm.stop();
                    // Takes back the unit of load added for the running old attempt.
                    updateLoad(-1);
                }
            }

            // The SlaveTask records primaryID, which taskCompleted later uses as the destination
            // of the completion message.
            st = new SlaveTask(t, primaryID);
            TaskManager tm = new TaskManager(nodeFSM, st);

            /**Save the slave task*/
            nodeFSM.getNodeModule().addSlaveTask(st);
            // Stored under the attempt ID before start. taskCompleted and jobCompleted use that
            // same key to find and stop the manager.
            nodeFSM.getNodeModule().addTaskManager(t.getTaskAttIDAsString(), tm);
            tm.start();

        }

        // Load rises once by the list size after the loop: 3 tasks on a load of 2 gives 5. A
        // replaced attempt was already subtracted above, so it nets zero.
        updateLoad(assignedTaskList.size());

        LOG.log(Level.INFO, "TaskManagers started.");
    }

    @Override
    public void taskCompleted(String taskAttID, Task.TaskStatus taskStatus) {

        LOG.log(Level.INFO, "Task {0} completed with status {1}", new Object[]{taskAttID, taskStatus});

        // The SlaveTask and TaskManager are both looked up by taskAttID and then dereferenced, so
        // both must exist for this attempt.
        SlaveTask st = nodeFSM.getNodeModule().getSlaveTask(taskAttID);

        TaskManager tm = nodeFSM.getNodeModule().removeTaskManager(taskAttID);

        /** stop the task manager */
        tm.stop();

        /** Notify the primary that the task is completed */
        String primaryID = st.getPrimaryID();
        // With no primary recorded, nothing is sent. The SlaveTask stays in the map, and
        // primaryUpdate can later send its status to a new primary once its manager is gone.
        if (primaryID == null) {
            LOG.log(Level.INFO, "Failed primary for task " + taskAttID + ". No notification to primary is possible");
        } else {
            try {
                MessageEvent taskCompletedMsg = new MessageEvent(EventType.TASK_COMPLETED, taskAttID, taskStatus);
                LOG.log(Level.INFO, "Propagate event to primary " + primaryID);
                nodeFSM.getNodeModule().getNetworkModule().send(primaryID, taskCompletedMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        // One unit of load is released per completed task, even when the send above failed.
        updateLoad(-1);

        // The move to IDLE depends on the slave-task map as it stands; this method does not remove
        // the entry itself.
        if (nodeFSM.getNodeModule().getSlaveTaskMap().isEmpty()) {
            LOG.log(Level.INFO, "No slave task remainig.Transition to SLAVE.IDLE");
            nodeFSM.transition(nodeFSM.IDLE);
        } else {
            LOG.log(Level.INFO, "Task remaining:\n{0}",
                    LoggingUtil.elementByLine(nodeFSM.getNodeModule().getSlaveTaskMap().values()));
        }
    }

    @Override
    public void jobCompleted(String jobID, JobStatus.State jobState) {

        LOG.log(Level.INFO, "Job completion received for " + jobID + " Removing all the associated slave tasks");
        Set<Map.Entry<String, SlaveTask>> entrySet = nodeFSM.getNodeModule().getSlaveTaskMap().entrySet();
        for (Iterator<Map.Entry<String, SlaveTask>> it = entrySet.iterator(); it.hasNext();) {
            Map.Entry<String, SlaveTask> entry = it.next();
            if (entry.getValue().getTask().getJobID().equals(jobID)) {
                // Removing through the iterator takes the entry out of the backing map while
                // iterating, without a ConcurrentModificationException.
                it.remove();
                TaskManager tm = nodeFSM.getNodeModule().removeTaskManager(entry.getValue().getTask().getTaskAttIDAsString());
                // Load is lowered only when a manager existed, matching the unit added when that
                // manager was started.
                if (tm != null) {
                    tm.stop();
                    updateLoad(-1);
                }
            }
        }

        if (nodeFSM.getNodeModule().getSlaveTaskMap().isEmpty()) {
            LOG.log(Level.INFO, "No slave task remainig.Transition to SLAVE.IDLE");
            nodeFSM.transition(nodeFSM.IDLE);
        } else {
            LOG.log(Level.INFO, "Task remaining:\n{0}",
                    LoggingUtil.elementByLine(nodeFSM.getNodeModule().getSlaveTaskMap().values()));
        }

    }

    @Override
    public void primaryMasterFailure(String failedPrimaryID) {
        LOG.log(Level.INFO, "PrimaryMaster " + failedPrimaryID + " failed. Propagating event to interested TaskManagers");
        for (SlaveTask st : nodeFSM.getNodeModule().getSlaveTaskMap().values()) {
            // Calling equals on failedPrimaryID skips tasks whose primary is null; failedPrimaryID
            // itself must not be null.
            if (failedPrimaryID.equals(st.getPrimaryID())) {
                TaskManager tm = nodeFSM.getNodeModule().getTaskManager(st.getTask().getTaskAttIDAsString());
                if (tm != null) {
                    //Forward event
                    tm.primaryMasterFailure(failedPrimaryID);
                } else {
                    LOG.log(Level.INFO, "PrimaryMaster " + failedPrimaryID + " failed.TaskManager for slave task" + st + " not exists");

                }
            }

        }

    }

    @Override
    public void primaryUpdate(String updatedJobID, String primaryNodeID, double updatedPrimaryLoad) {

        LOG.log(Level.INFO, "PrimaryUpdate received for job:{0} with primary:{1}.Propagating event to interested TaskManagers.", new Object[]{updatedJobID, primaryNodeID});

        for (SlaveTask st : nodeFSM.getNodeModule().getSlaveTaskMap().values()) {
            // Tasks are matched by job ID rather than by primary, because the update names a new
            // primary for the whole job.
            if (st.getTask().getJobID().equals(updatedJobID)) {
                TaskManager tm = nodeFSM.getNodeModule().getTaskManager(st.getTask().getTaskAttIDAsString());
                if (tm != null) {
                    //Forward event
                    tm.primaryUpdate(updatedJobID, primaryNodeID, updatedPrimaryLoad);
                } else {
                    // With its manager gone, the task's last known status is sent straight to the
                    // new primary in place of forwarding.
                    LOG.log(Level.INFO, "TaskManager for slave task" + st + " not exists. Send completion event (" + st.getTaskStatus() + ") to new primary");
                    /* Forward completion event to the new primary because the taskManager is no longer active */
                    MessageEvent taskCompletedMsg = new MessageEvent(EventType.TASK_COMPLETED, st.getTaskID(), st.getTaskStatus());
                    try {
                        nodeFSM.getNodeModule().getNetworkModule().send(primaryNodeID, taskCompletedMsg);
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }

        }
    }

    //Update the current NodeInfo load and publish it on the network
    private void updateLoad(int numTasks) {
        // numTasks may be negative. The load is read, adjusted and written back on the node's
        // NodeInfo, then broadcast: a load of 4 with -1 becomes 3.
        NodeInfo thisNode = nodeFSM.getNodeModule().getNodeInfo();
        thisNode.setLoad(thisNode.getLoad() + numTasks);
        LOG.log(Level.INFO, "Current load={0}", thisNode.getLoad());
        nodeFSM.getNetworkModule().publish();
    }

}
