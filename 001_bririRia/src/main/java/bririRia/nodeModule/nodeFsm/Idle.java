/*
 * Models a node with no work. On entry it takes the slave role, publishes itself, drops any
 * remembered coordinator and arms a timer with bounds of 60000 and 180000 ms that leads to
 * CHECK_MASTER. A becomeMaster order or a task assignment leaves the state early and cancels the
 * timer. Primary updates and job completions are handled without a change of state. The
 * TimeoutTask takes the nodeFSM monitor and checks its flag, so a timeout cancelled during a
 * transition does nothing.
 */
package bririRia.nodeModule.nodeFsm;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.SlaveTask;
import bririRia.entity.Task;
import bririRia.mapreduceModule.JobStatus;
import bririRia.nodeModule.Constants;
import bririRia.nodeModule.TaskManager;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

public class Idle extends NodeState {
    private static final transient Logger LOG = Logger.getLogger(Idle.class.getName());
    private static final int MIN_TIMEOUT = 60000;
    private static final int MAX_TIMEOUT = 180000;
    NodeFSM nodeFSM;
    Timer timer = new Timer("Idle Timer",true);
    TimeoutTask timeoutTask=new TimeoutTask();

    public Idle(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
    }
    
    @Override
    protected void entryAction() {
        int nextTimeout = getNextTimeout(MIN_TIMEOUT,MAX_TIMEOUT);
        // Integer division truncates the minutes shown in the log, so 150000 ms is logged as 2.
        LOG.log(Level.INFO, "entryAction: waiting for "+nextTimeout/1000/60+" min");
        nodeFSM.getNodeModule().getNodeInfo().setRole(Constants.SLAVE);
        nodeFSM.getNodeModule().getNetworkModule().publish();
        nodeFSM.getNodeModule().setCoordinatorID(null);
        // A new task is created on each entry because a TimerTask can be scheduled only once.
        timeoutTask=new TimeoutTask();
        timer.schedule(timeoutTask,nextTimeout);
    }

    @Override
    protected void exitAction() {
        timeoutTask.cancel();
    }
    
    @Override
    public void becomeMaster(String coordID){
        LOG.log(Level.INFO, "BecomeMaster msg received from: "+coordID+".Transition to MASTER");
        // Cancelling first means a timeout that races this message finds its flag set and does
        // nothing.
        timeoutTask.cancel();
        nodeFSM.getNodeModule().setCoordinatorID(coordID);
        nodeFSM.transition(nodeFSM.MASTER);
        nodeFSM.getNodeModule().getNetworkModule().becomeMaster();
    }
    
    @Override
    public void taskAssigned(LinkedList<Task> assignedTaskList,String primaryID){
        LOG.log(Level.INFO, "New task list assigned: {0} from {1}", new Object[]{assignedTaskList,primaryID});
        timeoutTask.cancel();
        // Each task gets its own SlaveTask and TaskManager, both registered under the task attempt
        // ID before the manager starts. An empty list still moves the node to ACTIVE with nothing
        // running.
        for(Task t:assignedTaskList){
            SlaveTask st = new SlaveTask(t,primaryID);
            TaskManager tm = new TaskManager(nodeFSM,st);
            nodeFSM.getNodeModule().addSlaveTask(st);
            nodeFSM.getNodeModule().addTaskManager(t.getTaskAttIDAsString(), tm);
            tm.start();
        }
        LOG.log(Level.INFO, "TaskManager started.Transition to SLAVE.ACTIVE");
        nodeFSM.transition(nodeFSM.ACTIVE);
    }
    
    @Override
    public void primaryUpdate(String updatedJobID,String primaryNodeID, double updatedPrimaryLoad){
        LOG.log(Level.INFO, "PrimaryUpdate received for job:{0} with primary:{1}.Try to finding slave task.",new Object[]{updatedJobID, primaryNodeID});
        // Every slave task of the updated job is reported to the new primary with its current
        // status, one TASK_COMPLETED message per match. The state and the timer stay unchanged.
        for(SlaveTask st:nodeFSM.getNodeModule().getSlaveTaskMap().values()){
            if(st.getTask().getJobID().equals(updatedJobID)){ //followed slaveTask founded
                LOG.log(Level.INFO, "Slave task founded:{0}. Send completion event ({1}) to new primary",new Object[]{st,st.getTaskStatus()});
                MessageEvent taskCompletedMsg=new MessageEvent (EventType.TASK_COMPLETED,st.getTaskID(),st.getTaskStatus());
                try {
                    nodeFSM.getNodeModule().getNetworkModule().send(primaryNodeID,taskCompletedMsg);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    @Override
    public void jobCompleted(String jobID,JobStatus.State jobState){
        LOG.log(Level.INFO, "Job completion received for "+jobID+" Removing all the associated slave tasks");
        Set <Map.Entry<String,SlaveTask>> entrySet = nodeFSM.getNodeModule().getSlaveTaskMap().entrySet();
        // Removing through the entry-set iterator changes the slave task map itself, since
        // entrySet is a view of it.
        Iterator<Map.Entry<String,SlaveTask>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String,SlaveTask> entry = it.next();
            if(entry.getValue().getTask().getJobID().equals(jobID)){
                it.remove();
            }
        }
    }
    
    @Override
    public void timeout(Object param){
        LOG.log(Level.INFO, "Transition to CHECK_MASTER");
        nodeFSM.transition(nodeFSM.CHECK_MASTER);
    }
    
    private class TimeoutTask extends TimerTask{
        /**
         * volatile because cancel may run on one thread while the timer thread reads the flag.
         */
        private volatile boolean cancelled=false;

        @Override
        public boolean cancel() {
            cancelled=true;
            return super.cancel();
        }

        @Override
        public void run() {
            // Locks nodeFSM rather than this state, so it waits for any code holding that same
            // monitor before it reads the flag.
            synchronized(nodeFSM){
                if(!cancelled){
                    timeout(null);
                }
            }
        }
        
    }

}
