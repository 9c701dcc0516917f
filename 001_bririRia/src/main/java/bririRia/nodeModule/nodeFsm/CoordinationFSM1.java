/*
 * Runs the coordinator election among master nodes and, while this node is coordinator, keeps the
 * master and slave counts balanced. The election follows the bully rule: the node whose ID sorts
 * highest wins. Incoming events arrive through the synchronized dispatch methods, which forward
 * them to the current CoordinationState. A state that needs a deadline schedules a fresh
 * TimeoutTask on the shared timer in its entryAction, and every state's exitAction cancels it, so
 * a timeout only reaches the state that armed it. A winning node announces itself in COORDINATOR,
 * then alternates between ACTIVE, which rebalances, and IDLE, which waits a check period.
 */
package bririRia.nodeModule.nodeFsm;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.util.BririRiaConfig;

public class CoordinationFSM1 extends FSM{
    private static final transient Logger LOG = Logger.getLogger(CoordinationFSM1.class.getName());
    private static final String CHECKPERIOD_ATTR = "coordinator.checkperiod";
    private static final String MASTER_SLAVE_RATIO_ATTR ="coordinator.masterslave.ratio";
    /**
     * Length in milliseconds of each election round and of each wait for an announcement; it is
     * fixed at 5000, unlike the two configured values below.
     */
    private static final int ELECTION_TIME;
    /**
     * Interval in milliseconds between rebalancing checks while this node is coordinator; the
     * configuration gives it in seconds.
     */
    private static final int CHECK_PERIOD;
    /**
     * Target number of slaves per master used by Active; with the default 0.2 the coordinator aims
     * for one slave for every five masters.
     */
    public static final double MASTER_SLAVE_RATIO;
    final CoordinationState NOT_COORDINATOR;
    final CoordinationState WAITING_COORDINATOR;
    final CoordinationState ELECTING_COORDINATOR;
    final CoordinationState COORDINATOR;
    final CoordinationState ACTIVE;
    final CoordinationState IDLE;
    private NodeFSM nodeFSM;
    private MessageEvent newCoorinatorMsg;
    private MessageEvent electionMsg;
    /**
     * The timer thread is a daemon, so pending timeouts don't keep the JVM alive; all states share
     * this one timer.
     */
    Timer timer = new Timer("CoordinationFSM Timer",true);
    /**
     * Starts as an unscheduled task, so exitAction and cancel calls made before any schedule never
     * see null. Each entryAction that needs a timeout replaces it, because a TimerTask can be
     * scheduled only once.
     */
    TimeoutTask timeoutTask=new TimeoutTask();
    
    
    static {
        ELECTION_TIME = 5*1000;
        Properties p = BririRiaConfig.getConfiguration();
        // The property is in seconds and is multiplied into milliseconds, so the default 180 gives
        // 180000. A non-integer value makes parseInt throw, and class initialization fails.
        CHECK_PERIOD = 1000*Integer.parseInt(p.getProperty(CHECKPERIOD_ATTR,"180"));
        MASTER_SLAVE_RATIO =Double.parseDouble(p.getProperty(MASTER_SLAVE_RATIO_ATTR,"0.2"));
    }
      
    public CoordinationFSM1(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
        NOT_COORDINATOR = new NotCoordinator();
        WAITING_COORDINATOR = new WaitingCoordinator();
        ELECTING_COORDINATOR = new ElectingCoordinator();
        COORDINATOR = new Coordinator();
        ACTIVE = new Active();
        IDLE = new Idle();
        // Both messages carry this node's ID; they are built once here and reused for every send.
        newCoorinatorMsg = new MessageEvent(EventType.NEW_COORDINATOR,nodeFSM.getNodeModule().getNodeID());
        electionMsg = new MessageEvent(EventType.COORD_ELECTION_MESSAGE,nodeFSM.getNodeModule().getNodeID());
        
    }
    
    /**
     * All four dispatch methods lock this instance, so a message handler and a firing TimeoutTask
     * never run state code at the same time.
     */
    public synchronized void timeout(Object param){
        ((CoordinationState)currentState()).timeout(param);
    }
    
    public synchronized void coordinatorFailure() {
        ((CoordinationState)currentState()).coordinatorFailure();
    }
    
    public synchronized void electionMessage(String senderID){
        ((CoordinationState)currentState()).electionMessage(senderID);
    }
    
    public synchronized void newCoordinator(String senderID){
        ((CoordinationState)currentState()).newCoordinator(senderID);
    }
    
    /**
     * True when this node's ID sorts before otherID by String.compareTo, meaning the other node
     * outranks this one. The order is lexicographic, so "node10" sorts before "node9".
     */
    private boolean lowerThan(String otherID){
        NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
        String nodeID = netModule.getNodeInfo().getID();
        return nodeID.compareTo(otherID)<0;
    }
    
    /**
     * Removes every node whose load is above zero from the given set and returns that same set,
     * which then holds only idle nodes.
     */
    private Set<NodeInfo> removeNotIdle(Set<NodeInfo> nodes) {
        Iterator<NodeInfo> it=nodes.iterator();
        while(it.hasNext()){
            NodeInfo nodeInfo=it.next();
            if (nodeInfo.getLoad() > 0) {
                it.remove();
            }
        }
        return nodes;
    }
    
    private abstract class CoordinationState extends NodeState{

        /**
         * Inherited by every state: leaving any state cancels its pending timeout, so the timer of
         * an old state can't act on the next one.
         */
        @Override
        protected void exitAction() {
            timeoutTask.cancel();
        }
        
    }
    
    private class NotCoordinator extends CoordinationState{

        @Override
        protected void entryAction() {
            // When a coordinator is already known, no timer is set; the node stays here until a
            // failure report or an announcement arrives.
            if(nodeFSM.getNodeModule().getCoordinatorID()==null){
                // Bounds passed to getNextTimeout are ELECTION_TIME and twice that, 5000 and 10000
                // ms.
                int nextTimeout = getNextTimeout(ELECTION_TIME,2*ELECTION_TIME);
                LOG.log(Level.CONFIG, "Entrering COORDINATOR.NOT_COORDINATOR\nCoordinator not founded. Transition to ELECTING_COORDINATOR after "+nextTimeout);
                timeoutTask=new TimeoutTask();
                timer.schedule(timeoutTask, nextTimeout);
            }else{
                LOG.log(Level.CONFIG, "Entrering COORDINATOR.NOT_COORDINATOR\nCoordinator founded.");
            }
        }
        
        @Override
        public void newCoordinator(String senderID){
            // Re-entering NOT_COORDINATOR with the ID now set runs exitAction and entryAction
            // again, which leaves the node waiting with no timer.
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: "+senderID+".Transition to NOT_COORDINATOR");
            nodeFSM.getNodeModule().setCoordinatorID(senderID); 
            transition(NOT_COORDINATOR);
        }
        
        public void coordinatorFailure(){
            LOG.log(Level.CONFIG, "Coordinator failure detected. Transition to ELECTING_COORDINATOR");
            timeoutTask.cancel();
            transition(ELECTING_COORDINATOR);           
        }
        
        @Override
        public void timeout(Object param) {
            // If a coordinator ID is known by the time the timer fires, the node stays here and
            // sets no new timer.
            if(nodeFSM.getNodeModule().getCoordinatorID()==null) {
                LOG.log(Level.CONFIG, "Coordinator not founded. Transition to ELECTING_COORDINATOR");
                transition(ELECTING_COORDINATOR);
            }
            else {
                LOG.log(Level.CONFIG, "Coordinator founded.");
            }
        }
    }
    
    private class ElectingCoordinator extends CoordinationState{

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.ELECTING_COORDINATOR: sending election messages to higher masters");
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            // Election messages go to every master returned by getOtherMasters; a failed send is
            // logged and the loop moves on to the next master.
            Set<NodeInfo> masters = netModule.getOtherMasters();
            LOG.log(Level.CONFIG, "Available masters: "+masters);
            for(NodeInfo master:masters){
                try {
                    LOG.log(Level.CONFIG, "Sending to "+master.getID());
                    netModule.send(master, electionMsg);
                    LOG.log(Level.CONFIG, "Sent");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            // If no higher node answers within ELECTION_TIME, timeout makes this node the
            // coordinator.
            timeoutTask=new TimeoutTask();
            timer.schedule(timeoutTask, ELECTION_TIME);
            LOG.log(Level.CONFIG, "Messages sent. Waitinig for "+ELECTION_TIME);
        }
        
             
        public void electionMessage(String senderID){
            // A message from a higher ID makes this node stand down and wait for that node's
            // announcement. A message from a lower ID is answered with this node's own election
            // message, and that makes the sender stand down in turn.
            boolean higherID = lowerThan(senderID);
            if(higherID) {
                timeoutTask.cancel();
                LOG.log(Level.CONFIG, "Received a response from higher("+senderID+").Transition to WAITING_COORDINATOR");              
                transition(WAITING_COORDINATOR);
            }else{//lower
                LOG.log(Level.CONFIG, "Received a response from lower("+senderID+"). Sending response.");
                NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
                try {
                    netModule.send(senderID, electionMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
        
        @Override
        public void newCoordinator(String senderID){
            // Any announcement ends the election, whatever the sender's ID; no ID comparison is
            // made here.
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: "+senderID+".Transition to NOT_COORDINATOR");
            nodeFSM.getNodeModule().setCoordinatorID(senderID);
            transition(NOT_COORDINATOR);
        }
        
        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "Becoming the new coordinator");
            transition(COORDINATOR);
        }
    }
    
    private class WaitingCoordinator extends CoordinationState{

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.WAITING_COORDINATOR");
            // Gives the higher node one election period to announce itself; if the timer fires
            // first, the election restarts from ELECTING_COORDINATOR.
            timeoutTask=new TimeoutTask();
            timer.schedule(timeoutTask, ELECTION_TIME);
        }
        
        @Override
        public void newCoordinator(String senderID) {
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: "+senderID);
            nodeFSM.getNodeModule().setCoordinatorID(senderID);
            transition(NOT_COORDINATOR);
        }

        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "Coordinator id not received in time.Transition to ELECTING_COORDINATOR");
            transition(ELECTING_COORDINATOR);
        }
    }

    /**
     * Announces this node as coordinator and answers later election and announcement messages.
     * Active and Idle extend it, so this message handling stays in force for the whole term.
     */
    private class Coordinator extends CoordinationState{
        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.NEW_COORDINATOR.\nSending my id as new coordinator to other masters");
            // The node records its own ID as coordinator before any announcement goes out.
            nodeFSM.getNodeModule().setCoordinatorID(nodeFSM.getNodeModule().getNodeInfo().getID());
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            Set<NodeInfo> masters = netModule.getOtherMasters();
            LOG.log(Level.CONFIG, "Available masters: "+masters);
            for(NodeInfo master:masters){
                try {
                    LOG.log(Level.FINE, "Sending to "+master.getID());
                    netModule.send(master, newCoorinatorMsg);
                    LOG.log(Level.FINE, "Sent");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            LOG.log(Level.CONFIG, "Messages sent.Transition to ACTIVE");
            // This transition is nested inside entryAction. FSM.transition has already made
            // COORDINATOR current, so this call runs its exitAction and then Active's entryAction,
            // which moves straight on to IDLE.
            transition(ACTIVE);
        }
        
        @Override
        public void electionMessage(String senderID){
            try {
                LOG.log(Level.CONFIG, "Received an election message from: "+senderID+". Sending new coordinator msg");
                // If the sender is still in ELECTING_COORDINATOR, it accepts this announcement and
                // moves to NOT_COORDINATOR.
                nodeFSM.getNodeModule().getNetworkModule().send(senderID, newCoorinatorMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void newCoordinator(String senderID){
            // Two coordinators settle the role by ID: the higher one keeps it. The lower one is
            // sent this node's announcement, so that, if it is also in a Coordinator-derived
            // state, its own lowerThan check makes it step down.
            boolean lower = lowerThan(senderID);
            if(lower){
                timeoutTask.cancel();
                LOG.log(Level.CONFIG, "Received new higher coordinator id: "+senderID+".Transition to NOT_COORDINATOR");
                nodeFSM.getNodeModule().setCoordinatorID(senderID);
                transition(NOT_COORDINATOR);
            }else{ //send new coordinator msg to lower coordinator
                LOG.log(Level.CONFIG, "Received new lower coordinator id: "+senderID+".Sending NEW_COORDINATOR message.");
                try {
                    nodeFSM.getNodeModule().getNetworkModule().send(senderID, newCoorinatorMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(CoordinationFSM1.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Runs once per check period. It compares master and slave counts, asks idle nodes to switch
     * role, and then hands over to IDLE at once.
     */
    private class Active extends Coordinator{
        @Override
        protected void entryAction() {
            int delta;
            LOG.log(Level.CONFIG, "Entering COORDINATOR.ACTIVE");
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            Set<NodeInfo> masters=netModule.getOtherMasters();
            Set<NodeInfo> slaves=netModule.getOtherSlaves();
            // The +1 adds this node to the count of other masters.
            double numMasters = masters.size()+1.0;
            double numSlaves = slaves.size();
            // delta is the number of slaves to promote so that the slave count equals
            // MASTER_SLAVE_RATIO times the master count. It comes from solving S-d = r(M+d) for d
            // and rounding down. With r 0.2, M 2 and S 10, (10-0.4)/1.2 gives 8, leaving 10
            // masters and 2 slaves. With M 5 and S 0, floor(-1/1.2) is -1, so one master is
            // demoted.
            double desiredMaster = (numMasters+(double)(delta = (int)Math.floor((numSlaves-MASTER_SLAVE_RATIO*numMasters)/(MASTER_SLAVE_RATIO+1.0))));
            LOG.log(Level.INFO, "Masters: {0} Slaves: {1} Desired Master: {2} delta: {3}", new Object[]{numMasters, numSlaves, desiredMaster,delta});
            
            // A ratio of zero makes delta equal to the slave count, but the ratio check blocks any
            // promotion then, and delta can't be negative in that case.
            if(delta>0 && MASTER_SLAVE_RATIO>0){ //new masters required
                LOG.log(Level.CONFIG, delta+" new master required.");
                MessageEvent becomeMasterMsg = new MessageEvent(EventType.BECOME_MASTER,nodeFSM.getNodeModule().getNodeID());
                int count=0;
                // Only slaves with no load are asked, and count rises only after a send succeeds.
                // Fewer than delta nodes may therefore be asked when idle slaves run short or
                // sends fail.
                for(NodeInfo slaveNode:removeNotIdle(slaves)){
                    try{
                        LOG.log(Level.CONFIG, "Sending becomeMaster to "+slaveNode.getID());
                        netModule.send(slaveNode, becomeMasterMsg);
                        count++;
                        if(count==delta){
                            break;
                        }
                    }catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(CoordinationFSM1.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }else if (delta<0){ //new slaves required
                delta = -delta;
                LOG.log(Level.CONFIG, delta+" new slaves required.");
                MessageEvent becomeSlaveMsg = new MessageEvent(EventType.BECOME_SLAVE);
                int count=0;
                // Demotion likewise skips masters that have load and stops after delta successful
                // sends.
                Iterator masterIterator=removeNotIdle(masters).iterator();
                while(masterIterator.hasNext()){
                    NodeInfo masterNode=(NodeInfo)masterIterator.next();
                    try{
                        LOG.log(Level.CONFIG, "Sending becomeSlave to "+masterNode.getID());
                        netModule.send(masterNode, becomeSlaveMsg);
                        count++;
                        if(count==delta){
                            break;
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }else{
                LOG.log(Level.CONFIG, "New masters or slaves not required");
            }
            // Moving to IDLE starts the timer for the next check period.
            transition(IDLE);
        }
        
    }
    
    /**
     * Waits CHECK_PERIOD as coordinator, then returns to ACTIVE, so rebalancing repeats for as
     * long as this node holds the role.
     */
    private class Idle extends Coordinator{

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.IDLE");
            timeoutTask=new TimeoutTask();
            timer.schedule(timeoutTask, CHECK_PERIOD);
        }
        
        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "timeout");
            transition(ACTIVE);
        }
        
        
    }
    
    /**
     * cancel sets a flag as well as calling TimerTask.cancel, because TimerTask.cancel can't stop
     * a run that has already started and is waiting for the lock.
     */
    private class TimeoutTask extends TimerTask{
        private boolean cancelled;

        @Override
        public boolean cancel(){
            cancelled=true;
            return super.cancel();
        }

        @Override
        public void run(){
            // Waits for any message handler already in progress, then calls the outer timeout
            // only if this task was not cancelled by a state change in the meantime.
            synchronized(CoordinationFSM1.this){
                if(!cancelled){
                    timeout(null);
                }
            }
        }
    }
}
