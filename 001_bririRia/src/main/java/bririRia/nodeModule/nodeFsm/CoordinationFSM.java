/*
 * Runs a leader election among master nodes and, while this node is the winner, rebalances the
 * count of masters against slaves at a fixed period. The public event methods lock the FSM and
 * pass each event to the current state, which is one of the inner state objects. A single daemon
 * Timer delivers timeouts through TimeoutTask under that same lock, and every state's exitAction
 * cancels the pending task so an old timeout cannot reach the next state. IDs are compared as
 * strings: a node that gets no answer from a higher ID within ELECTION_TIME announces itself and
 * then cycles ACTIVE to IDLE and back each CHECK_PERIOD.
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

public class CoordinationFSM extends FSM {

    private static final transient Logger LOG = Logger.getLogger(CoordinationFSM.class.getName());
    private static final String CHECKPERIOD_ATTR = "coordinator.checkperiod";
    private static final String MASTER_SLAVE_RATIO_ATTR = "coordinator.master.ratio";
    /**
     * Blank final, assigned in the static block below, in milliseconds.
     */
    private static final int ELECTION_TIME; // in msecs

    static {

        // Configuration is read once, when the class is initialised, so later changes to it have
        // no effect on these constants.
        Properties p = BririRiaConfig.getConfiguration();

        ELECTION_TIME = 5 * 1000;
        // The property is given in seconds and scaled to milliseconds, so the default "180"
        // becomes 180000 ms; a non-integer value makes Integer.parseInt throw during class
        // initialisation.
        CHECK_PERIOD = 1000 * Integer.parseInt(p.getProperty(CHECKPERIOD_ATTR, "180"));
        // Master/Slave Selection Parameters
        MASTER_SLAVE_RATIO = Double.parseDouble(p.getProperty(MASTER_SLAVE_RATIO_ATTR, "0.2"));

    }
    private static final int CHECK_PERIOD;
    /**
     * Share of all nodes that should be masters; with a value of zero or less, Active aims for a
     * single master.
     */
    public static final double MASTER_SLAVE_RATIO;
    /**
     * One object per state is built in the constructor and reused, so re-entering a state runs its
     * entryAction again on the same object.
     */
    final CoordinationState NOT_COORDINATOR;
    final CoordinationState WAITING_COORDINATOR;
    final CoordinationState ELECTING_COORDINATOR;
    final CoordinationState COORDINATOR;
    final CoordinationState ACTIVE;
    final CoordinationState IDLE;
    private NodeFSM nodeFSM;//node to which this FSM relates
    /**
     * Built once with this node's ID and resent for every coordinator announcement and reply.
     */
    private MessageEvent newCoorinatorMsg;
    private MessageEvent electionMsg;
    /**
     * Runs as a daemon so it does not keep the JVM alive, and one timer thread runs every timeout
     * task in turn.
     */
    Timer timer = new Timer("CoordinationFSM Timer", true); //daemon timer thread
    /**
     * Never scheduled; it gives exitAction and the handlers a non-null task to cancel before any
     * state has scheduled its own.
     */
    TimeoutTask timeoutTask = new TimeoutTask();

    public CoordinationFSM(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
        //instantiates all the states
        NOT_COORDINATOR = new NotCoordinator();
        WAITING_COORDINATOR = new WaitingCoordinator();
        ELECTING_COORDINATOR = new ElectingCoordinator();
        COORDINATOR = new Coordinator();
        ACTIVE = new Active();
        IDLE = new Idle();
        //creates common messages set
        newCoorinatorMsg = new MessageEvent(EventType.NEW_COORDINATOR, nodeFSM.getNodeModule().getNodeID());
        electionMsg = new MessageEvent(EventType.COORD_ELECTION_MESSAGE, nodeFSM.getNodeModule().getNodeID());
    }

    /**
     * TimeoutTask calls this with a null param while holding the lock it already owns, so the
     * re-entrant synchronized call does not block.
     */
    public synchronized void timeout(Object param) {
        ((CoordinationState) currentState()).timeout(param);
    }

    public synchronized void coordinatorFailure() {
        ((CoordinationState) currentState()).coordinatorFailure();
    }

    public synchronized void electionMessage(String senderID) {
        ((CoordinationState) currentState()).electionMessage(senderID);
    }

    public synchronized void newCoordinator(String senderID) {
        ((CoordinationState) currentState()).newCoordinator(senderID);
    }

    //true if this node's id is lower than the given one
    private boolean lowerThan(String otherID) {
        // The comparison is lexicographic, not numeric: "node10" is lower than "node9" because '1'
        // sorts before '9'.
        NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
        String nodeID = netModule.getNodeInfo().getID();
        return nodeID.compareTo(otherID) < 0;
    }

    //utility method used by several states to remove not 0-loaded nodes from
    //a set so as to choose only idle nodes to change their roles
    private Set<NodeInfo> removeNotIdle(Set<NodeInfo> nodes) {
        // Removes entries in place through the iterator, so the caller's set shrinks as well. A
        // load of 0 or less keeps a node. Returning the same set lets callers loop over it
        // directly.
        Iterator<NodeInfo> it = nodes.iterator();
        while (it.hasNext()) {
            NodeInfo nodeInfo = it.next();
            if (nodeInfo.getLoad() > 0) {
                it.remove();
            }
        }
        return nodes;
    }

    /**
     * Base for every state. Its exitAction cancels the pending timeout on each transition, so a
     * state never receives a timeout that an earlier state scheduled.
     */
    private abstract class CoordinationState extends NodeState {

        @Override
        protected void exitAction() {
            timeoutTask.cancel();
        }
    }

    /**
     * State of a node that either knows a coordinator or is waiting a short while before starting
     * an election.
     */
    private class NotCoordinator extends CoordinationState {

        @Override
        protected void entryAction() {
            if (nodeFSM.getNodeModule().getCoordinatorID() == null) {
                // The delay comes from getNextTimeout, with ELECTION_TIME and twice it (5000 and
                // 10000 ms) as its arguments.
                int nextTimeout = getNextTimeout(ELECTION_TIME, 2 * ELECTION_TIME);
                LOG.log(Level.CONFIG, "Entrering COORDINATOR.NOT_COORDINATOR\nCoordinator not founded. Transition to ELECTING_COORDINATOR after " + nextTimeout);
                // A fresh task is needed because java.util.Timer refuses to schedule a task that
                // was already scheduled or cancelled.
                timeoutTask = new TimeoutTask();
                timer.schedule(timeoutTask, nextTimeout);
            } else {
                LOG.log(Level.CONFIG, "Entrering COORDINATOR.NOT_COORDINATOR\nCoordinator founded.");
            }
        }

        @Override
        public void newCoordinator(String senderID) {
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: " + senderID + ".Transition to NOT_COORDINATOR");
            nodeFSM.getNodeModule().setCoordinatorID(senderID);
            // Re-entering this state runs entryAction with the coordinator ID now set, so no
            // election check is scheduled.
            transition(NOT_COORDINATOR);
        }

        @Override
        public void coordinatorFailure() {
            LOG.log(Level.CONFIG, "Coordinator failure detected. Transition to ELECTING_COORDINATOR");
            timeoutTask.cancel();
            transition(ELECTING_COORDINATOR);
        }

        //upon a timeout checks for coordinator existance
        @Override
        public void timeout(Object param) {
            // Only starts an election if no coordinator turned up during the delay. Otherwise
            // nothing is rescheduled, and a later loss of the coordinator is reported through
            // coordinatorFailure.
            if (nodeFSM.getNodeModule().getCoordinatorID() == null) {
                LOG.log(Level.CONFIG, "Coordinator not founded. Transition to ELECTING_COORDINATOR");
                transition(ELECTING_COORDINATOR);
            } else {
                LOG.log(Level.CONFIG, "Coordinator founded.");
            }

        }
    }

    private class ElectingCoordinator extends CoordinationState {

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.ELECTING_COORDINATOR: sending election messages to higher masters");
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            //sends election messages to all other master nodes
            Set<NodeInfo> masters = netModule.getOtherMasters();
            LOG.log(Level.CONFIG, "Available masters: " + masters);
            for (NodeInfo master : masters) {
                try {
                    LOG.log(Level.CONFIG, "Sending to " + master.getID());
                    netModule.send(master, electionMsg);
                    LOG.log(Level.CONFIG, "Sent");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            //launch election time timeout
            timeoutTask = new TimeoutTask();
            // If no higher-ID master answers within 5000 ms, the timeout makes this node
            // coordinator.
            timer.schedule(timeoutTask, ELECTION_TIME);
            LOG.log(Level.CONFIG, "Messages sent. Waitinig for " + ELECTION_TIME);
        }
        //reacts to election messages

        @Override
        public void electionMessage(String senderID) {
            // Example: if this node is "B", a message from "C" means a higher node will take over,
            // so this node waits for its announcement. A message from "A" gets a reply, so "A"
            // backs off instead.
            boolean higherID = lowerThan(senderID);
            if (higherID) {
                timeoutTask.cancel();
                LOG.log(Level.CONFIG, "Received a response from higher(" + senderID + ").Transition to WAITING_COORDINATOR");
                transition(WAITING_COORDINATOR);
            } else {                //lower ID: responds
                LOG.log(Level.CONFIG, "Received a response from lower(" + senderID + "). Sending response.");
                NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
                try {
                    // The reply is addressed by the sender's ID string rather than a NodeInfo.
                    netModule.send(senderID, electionMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        @Override
        public void newCoordinator(String senderID) {
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: " + senderID + ".Transition to NOT_COORDINATOR");
            nodeFSM.getNodeModule().setCoordinatorID(senderID);
            transition(NOT_COORDINATOR);
        }

        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "Becoming the new coordinator");
            transition(COORDINATOR);
        }
    }

    /**
     * Entered after a higher node answered. If no announcement arrives within ELECTION_TIME, that
     * node is treated as gone and the election is restarted.
     */
    private class WaitingCoordinator extends CoordinationState {

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.WAITING_COORDINATOR");
            //waits for new coordinator message
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, ELECTION_TIME);
        }

        @Override
        public void newCoordinator(String senderID) {
            timeoutTask.cancel();
            LOG.log(Level.CONFIG, "Received new coordinator id: " + senderID);
            nodeFSM.getNodeModule().setCoordinatorID(senderID);
            transition(NOT_COORDINATOR);
        }

        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "Coordinator id not received in time.Transition to ELECTING_COORDINATOR");
            //new coordinator message not received
            transition(ELECTING_COORDINATOR);

        }
    }

    /**
     * Active and Idle extend this state, so they inherit its election and announcement handling
     * and keep settling conflicts while rebalancing.
     */
    private class Coordinator extends CoordinationState {

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.NEW_COORDINATOR.\nSending my id as new coordinator to other masters");
            // set my node id as coordinator id
            nodeFSM.getNodeModule().setCoordinatorID(nodeFSM.getNodeModule().getNodeInfo().getID());
            //sends new coordinator message to all others master nodes
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            Set<NodeInfo> masters = netModule.getOtherMasters();
            LOG.log(Level.CONFIG, "Available masters: " + masters);
            for (NodeInfo master : masters) {
                try {
                    LOG.log(Level.FINE, "Sending to " + master.getID());
                    netModule.send(master, newCoorinatorMsg);
                    LOG.log(Level.FINE, "Sent");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            LOG.log(Level.CONFIG, "Messages sent.Transition to ACTIVE");
            // The transition is made from inside entryAction, so this state only passes through to
            // ACTIVE and then, in the same call, to IDLE.
            transition(ACTIVE);
        }

        @Override
        public void electionMessage(String senderID) {
            try {
                LOG.log(Level.CONFIG, "Received an election message from: " + senderID + ". Sending new coordinator msg");
                // Any late or lower candidate gets the announcement in reply, which moves it to
                // NOT_COORDINATOR.
                nodeFSM.getNodeModule().getNetworkModule().send(senderID, newCoorinatorMsg);
            } catch (IOException ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void newCoordinator(String senderID) {
            // When two nodes both announce, the higher ID wins. The loser yields. The winner
            // re-announces to the sender, whose own Coordinator-derived state then sees a higher
            // ID and yields too.
            boolean lower = lowerThan(senderID);
            if (lower) {
                timeoutTask.cancel();
                LOG.log(Level.CONFIG, "Received new higher coordinator id: " + senderID + ".Transition to NOT_COORDINATOR");
                nodeFSM.getNodeModule().setCoordinatorID(senderID);
                transition(NOT_COORDINATOR);
            } else {
                LOG.log(Level.CONFIG, "Received new lower coordinator id: " + senderID + ".Sending NEW_COORDINATOR message.");
                try {
                    nodeFSM.getNodeModule().getNetworkModule().send(senderID, newCoorinatorMsg);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(CoordinationFSM.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Example: with 1 other master, 20 slaves and ratio 0.2, numMasters is 2, desired is floor(22
     * * 0.2) = 4 and delta is 2, so up to two idle slaves are asked to become masters. With 3
     * other masters, 16 slaves and the same ratio, desired is floor(4.0) = 4 and delta is 0.
     */
    private class Active extends Coordinator {

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.ACTIVE");
            NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
            //Get the other masters and slaves
            Set<NodeInfo> masters = netModule.getOtherMasters();
            Set<NodeInfo> slaves = netModule.getOtherSlaves();
            // Adds 1 for this node, which is a master but is not in getOtherMasters.
            double numMasters = masters.size() + 1; // masters does not include me
            double numSlaves = slaves.size();
            double desiredMasters = 1; // default when no ratio is enforced
            /*
             * Enforce master/slave ratio: master = (m+s)*ratio
             if MASTER_SLAVE_RATIO = 0, no ratio enforcing
             */
            if (MASTER_SLAVE_RATIO > 0) {
                // Small clusters can round down to 0. For example, 1 master and 3 slaves give
                // floor(0.8) = 0 and delta -1, but no other masters exist, so no message is sent.
                desiredMasters = Math.floor((numMasters + numSlaves) * MASTER_SLAVE_RATIO);
            }
            double delta = (desiredMasters - numMasters);
            LOG.log(Level.INFO, "Masters: {0} Slaves: {1} Master %: {2} Desired Master: {3} delta: {4}",
                    new Object[]{numMasters, numSlaves, MASTER_SLAVE_RATIO, desiredMasters, delta});
            // Send message to slave nodes to become master
            if (delta > 0) {
                LOG.log(Level.CONFIG, delta + " new master required.");
                MessageEvent becomeMasterMsg = new MessageEvent(EventType.BECOME_MASTER,
                        nodeFSM.getNodeModule().getNodeID());
                // count only grows after a successful send, so failed sends do not use up delta.
                // delta is always a whole number here, which lets the == test match. If there are
                // fewer idle nodes than delta, the loop ends short and the next ACTIVE pass tries
                // again.
                int count = 0;
                // Sends become master msg to idle (with 0 load) slaves
                for (NodeInfo slaveNode : removeNotIdle(slaves)) {
                    try {
                        LOG.log(Level.CONFIG, "Sending becomeMaster to " + slaveNode.getID());
                        netModule.send(slaveNode, becomeMasterMsg);
                        count++;
                        if (count == delta) {
                            break;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(CoordinationFSM.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                // Send message to master nodes to become slave
            } else if (delta < 0) {
                delta = -delta; // Absolute value to send messages
                LOG.log(Level.CONFIG, delta + " new slaves required.");
                MessageEvent becomeSlaveMsg = new MessageEvent(EventType.BECOME_SLAVE);
                int count = 0;
                // This node is never in masters, so the coordinator never asks itself to become a
                // slave.
                for (NodeInfo masterNode : removeNotIdle(masters)) {
                    try {
                        LOG.log(Level.CONFIG, "Sending becomeSlave to " + masterNode.getID());
                        netModule.send(masterNode, becomeSlaveMsg);
                        count++;
                        if (count == delta) {
                            break;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        LOG.log(Level.SEVERE, null, ex);
                    }

                }

            } else {
                LOG.log(Level.CONFIG, "New masters or slaves not required");
            }
            // Every pass ends in IDLE, which schedules the next check.
            transition(IDLE);
        }
    }

    private class Idle extends Coordinator {

        @Override
        protected void entryAction() {
            LOG.log(Level.CONFIG, "Entering COORDINATOR.IDLE");
            // timeout to re-check de master/slave ratio
            timeoutTask = new TimeoutTask();
            // With the default configuration, the next rebalancing pass comes after 180000 ms.
            timer.schedule(timeoutTask,CHECK_PERIOD);
        }

        @Override
        public void timeout(Object param) {
            LOG.log(Level.CONFIG, "timeout");
            // Going back to ACTIVE repeats the rebalancing once per CHECK_PERIOD for as long as
            // this node stays coordinator.
            transition(ACTIVE);
        }
    }

    private class TimeoutTask extends TimerTask {
        /**
         * Set by the thread that handles events and read by the timer thread, so it is volatile to
         * make the write visible.
         */
        private volatile boolean cancelled;

        @Override
        public boolean cancel() {
            // TimerTask.cancel cannot stop a run that has already started and is blocked on the
            // FSM lock. The flag covers that case.
            cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            // A task cancelled by a state change while it waited for the lock does nothing.
            synchronized (CoordinationFSM.this) {
                if (!cancelled) {
                    timeout(null);
                }
            }
        }
    }
}
