/*
 * Wraps a bidirectional pipe as a ConnectionIF, carrying serialized objects as one message element
 * in both directions. The connecting constructor opens the pipe and waits, with a timeout, for the
 * pipe-open event. The accepting constructor takes a pipe that is already built. Both then send
 * their own NodeInfo and block until the peer's NodeInfo arrives through pipeMsgEvent, and after
 * that init starts two threads. ConnectionHandler checks reachability every CHECK_TIMEOUT.
 * Notifier drains a queue of events into eventNotifier one at a time. A pipe close event reports a
 * close to netModule and queues CLOSE_EVENT. An unreachable peer makes the Notifier finish its
 * queue, mark the connection broken and disconnected, and then report a failure and queue
 * CRASH_EVENT.
 */
package bririRia.impl.networkModule.jxta;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.endpoint.EndpointAddress;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.Messenger;
import net.ixnerix.endpoint.MessengerStateListener;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.protocol.PipeAdvertisement;
import net.ixnerix.util.JxtaBiDiPipe;
import net.ixnerix.util.PipeEventListener;
import net.ixnerix.util.PipeStateListener;

import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventNotifier;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.util.LoggingUtil;

public class JxtaBidiPipeConnection_old implements ConnectionIF, PipeMsgListener, PipeStateListener, PipeEventListener, MessengerStateListener {

    private static final transient Logger LOG = Logger.getLogger(JxtaBidiPipeConnection.class.getName());

    /**
     * In milliseconds: 5,000 ms bounds both the pipe-open wait and the NodeInfo wait, each
     * measured separately.
     */
    public static final int CONNECTION_OPENING_TIMEOUT = 5 * 1000;
    public static final int RECEIVE_TIMEOUT = 10 * 1000;
    /**
     * Time ConnectionHandler sleeps before each reachability check.
     */
    public static final int CHECK_TIMEOUT = 10 * 1000;

    /**
     * Every sent object is stored under this element name and namespace, and every received
     * message is read from the same pair, so both peers must agree on them.
     */
    public static final String MESSAGE_ELEMENT_NAME = "cont";
    public static final String MESSAGE_NAMESPACE_NAME = "P2MapReduce_message_namespace";
    PeerGroup peerGroup;
    NodeInfo localNodeInfo;
    NodeInfo remoteNodeInfo;
    /**
     * Stays null until a REMOTE_NODEINFO message arrives; it is written under remoteLock, and
     * receiveRemoteNodeInfo waits on it.
     */
    NodeInfo receivedNodeInfo;
    JxtaBiDiPipe bidiPipe;
    JxtaNetworkModule netModule;
    EventNotifier eventNotifier;
    Notifier notifier;
    /**
     * Set only by Notifier.broken, after every queued event has been delivered.
     */
    volatile boolean broken;
    /**
     * Set by close(), by a pipe close event or by Notifier.broken; both worker threads stop
     * looping once it is true.
     */
    volatile boolean disconnected;
    boolean nodeInfoExchanged;
    /**
     * Guarded by openLock; pipeEvent sets it when the pipe opens, and waitPipeOpenEvent waits on
     * it.
     */
    boolean pipeOpenEventReceived;
    volatile int count;
    final Object remoteLock = new Object();
    final Object openLock = new Object();

    /**
     * Connecting side: the steps run in a fixed order, namely build the pipe, register listeners,
     * wait for the open event, exchange NodeInfo and then start the threads.
     */
    public JxtaBidiPipeConnection_old(PeerGroup peerGroup, NodeInfo local, NodeInfo remote, PipeAdvertisement pipeADV, JxtaNetworkModule netModule,
            EventNotifier eventNotifier) throws IOException {
        this.peerGroup = peerGroup;
        this.localNodeInfo = local;
        this.remoteNodeInfo = remote;
        this.netModule = netModule;
        this.eventNotifier = eventNotifier;
        this.notifier = new Notifier();

        //blocking connect
        this.bidiPipe = new JxtaBiDiPipe(peerGroup, pipeADV, CONNECTION_OPENING_TIMEOUT, this /*MessageListener*/,
                true);

        bidiPipe.setPipeStateListener(this);//to be notified from messenger state event
        bidiPipe.setPipeEventListener(this);//to be notified when the pipe is closed
        // If the pipe is already bound once the constructor returns, it is marked as opened here,
        // so waitPipeOpenEvent returns at once and does not wait out the timeout for an event.
        synchronized (openLock) {
            if (bidiPipe.isBound()) {
                pipeOpenEventReceived = true;
            }
        }
        // If the open wait or the exchange fails, the pipe is closed before the exception is
        // rethrown, and init never runs, so no threads start.
        try {
            waitPipeOpenEvent();

            nodeInfoExchange();
        } catch (IOException ex) {
            bidiPipe.close();
            throw ex;
        }

        //initialization code
        init();
    }

    /**
     * Acceptors connection constructor
     */
    public JxtaBidiPipeConnection_old(JxtaBiDiPipe bipipe, PeerGroup peerGroup, NodeInfo local, JxtaNetworkModule netModule,
            EventNotifier eventNotifier) throws IOException {
        // Accepting side: the pipe already exists, so there is no open wait. An IOException from
        // the exchange reaches the caller before init runs.
        this.bidiPipe = bipipe;
        this.peerGroup = peerGroup;
        this.localNodeInfo = local;
        this.netModule = netModule;
        this.eventNotifier = eventNotifier;
        this.notifier = new Notifier();

        bidiPipe.setMessageListener(this);//to be notified from messages on the bidipipe
        bidiPipe.setPipeStateListener(this);//to be notified from messenger state event
        bidiPipe.setPipeEventListener(this);//to be notified when the pipe is closed  

        nodeInfoExchange();

        //initialization code
        init();
    }

    /**
     * Each side sends first and then waits, so the two peers never wait on each other before
     * either has sent.
     */
    private void nodeInfoExchange() throws IOException {
        //send local node info
        sendLocalNodeInfo();
        //receive remote node info: blocking!
        receiveRemoteNodeInfo();
        nodeInfoExchanged = true;
        LOG.log(Level.CONFIG, "Node info exchanged");
    }

    /**
     * Waits on remoteLock until pipeMsgEvent stores the peer's NodeInfo. The 5,000 ms budget is
     * shared across wakeups: a wakeup after 2,000 ms leaves 3,000, and once it reaches zero with
     * nothing received, an IOException is thrown.
     */
    private void receiveRemoteNodeInfo() throws IOException {
        long remainingTime = CONNECTION_OPENING_TIMEOUT;
        //a sincronizzarmi sul lock è la pipeMsgEvent()
        synchronized (remoteLock) {
            while (receivedNodeInfo == null) {
                try {
                    LOG.log(Level.INFO, "Waiting remote node info");
                    long start = System.currentTimeMillis();
                    remoteLock.wait(remainingTime);
                    remainingTime -= (System.currentTimeMillis() - start);
                    if (receivedNodeInfo != null) {
                        LOG.log(Level.CONFIG, "Remote node info received");
                    }
                    if (remainingTime <= 0 && receivedNodeInfo == null) {
                        throw new IOException("Remote nodeinfo not received in time");
                    }
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    // Restores the interrupt flag and turns the interrupt into an IOException, so
                    // the constructor fails.
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting remote node info", ex);
                }
            }
        }
    }

    private void sendLocalNodeInfo() throws IOException {
        LOG.log(Level.CONFIG, "Sending local NodeInfo");
        //send local nodeinfo
        MessageEvent me = new MessageEvent(EventType.REMOTE_NODEINFO, localNodeInfo);
        send(me);
        LOG.log(Level.CONFIG, "Local NodeInfo sended");
    }

    /**
     * Called only after the NodeInfo exchange succeeds, so check() and toString() can rely on
     * remoteNodeInfo being set.
     */
    private void init() {
        //start a ConnectionHandler
        new ConnectionHandler().start();
        //start a Notifier thread
        notifier.start();
    }

    @Override
    public void send(Serializable o) throws IOException {
        // remoteNodeInfo can still be null here on the accepting side while the exchange runs,
        // hence the "null" placeholder.
        LOG.log(Level.INFO, "Sending {0} to {1}", new Object[]{o, (remoteNodeInfo == null ? "null" : remoteNodeInfo.getID())});
        //create a message with object
        Message message = new Message();
        JxtaUtil.addObjectToMessage(message, MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME, o);
        //send the message throug the bidipipe
        boolean success = bidiPipe.sendMessage(message);
        if (success == false) {
            LOG.log(Level.SEVERE, "Failed to send {0} to {1}", new Object[]{o, (remoteNodeInfo == null ? "null" : remoteNodeInfo.getID())});
            throw new IOException("Jxta failed to enqueue the message!");
        }
    }

    /*
     * from PipeMsgListener - MessageListener
     */
    @Override
    public void pipeMsgEvent(PipeMsgEvent event) {
        // Runs on the pipe's callback thread; it never throws, and any decoding failure is logged
        // and the message dropped.
        try {
            //get message from the pipe
            Object o = JxtaUtil.getObjectFromMessage(event.getMessage(), MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME);

            if (o instanceof MessageEvent) {
                LOG.log(Level.INFO, "Received message event: {0} from {1}", new Object[]{o, (remoteNodeInfo == null ? null : remoteNodeInfo.getID())});
                //message from node module
                MessageEvent me = (MessageEvent) o;
                if (me.getType() == EventType.REMOTE_NODEINFO) {
                    // Both fields are set under remoteLock, and notifyAll wakes
                    // receiveRemoteNodeInfo.
                    synchronized (remoteLock) {
                        receivedNodeInfo = (NodeInfo) me.getParam(0);
                        remoteNodeInfo = receivedNodeInfo;
                        LOG.log(Level.CONFIG, "Remote node info received " + receivedNodeInfo);
                        remoteLock.notifyAll();
                    }
                } else {
                    //notify the event to interested listeners
                    if (!nodeInfoExchanged) {
                        LOG.log(Level.SEVERE, "No remote node info received. Notify anyway");
                        notifyEvent((EventIF) o);
                    } else {
                        //notify the event to interested listeners,if any
                        notifyEvent((EventIF) o);
                    }
                }
            } else {
                // Objects that are not a MessageEvent are logged and not delivered.
                LOG.log(Level.INFO, "Received generic object {0}", o);
                if (remoteNodeInfo == null) {
                    LOG.log(Level.SEVERE, "No remote nodeinfo received");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Serializable receive() throws IOException {
        return receive(RECEIVE_TIMEOUT);
    }

    /**
     * Reads straight from the pipe's queue. It returns null on timeout or interrupt, and turns a
     * ClassNotFoundException into an IOException.
     */
    private Serializable receive(int timeout) throws IOException {
        try {
            Message m = bidiPipe.getMessage(timeout);
            return m == null ? null : (Serializable) JxtaUtil.getObjectFromMessage(m, MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            Logger.getLogger(JxtaBidiPipeConnection.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Logger.getLogger(JxtaBidiPipeConnection.class.getName()).log(Level.SEVERE, null, ex);
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // Only sets the flag; the close notifications are sent from pipeEvent when the pipe
        // reports code 1.
        bidiPipe.close();
        disconnected = true;
    }

    @Override
    public boolean isDisconnected() {
        return disconnected;
    }

    @Override
    public boolean isBroken() {
        return broken;
    }

    @Override
    public NodeInfo getRemoteNodeInfo() {
        return remoteNodeInfo;
    }

    public void setEventNotifier(EventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    /**
     * from PipeStateListener
     */
    @Deprecated
    @Override
    public void stateEvent(Object source, int event) {
        // Only logs and changes no state; any code outside 1, 2 and 4 throws AssertionError.
        switch (event) {
            case 1:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE CLOSED");
                break;
            case 2:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE OPENED");
                break;
            case 4:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE FAILED");
                break;
            default:
                throw new AssertionError();
        }
    }

    /**
     * from PipeEventListener
     */
    @Override
    public void pipeEvent(int event) {
        // Code 1 marks the connection disconnected and sends close notifications; code 2 sets the
        // open flag under openLock and wakes waitPipeOpenEvent; code 4 is only logged.
        switch (event) {
            case 1:
                LOG.log(Level.INFO, "PIPE CLOSED");
                disconnected = true;
                notifyClose();
                break;
            case 2:
                synchronized (openLock) {
                    LOG.log(Level.INFO, "PIPE OPENED");
                    pipeOpenEventReceived = true;
                    openLock.notifyAll();
                    // Leaving the switch from inside the synchronized block releases openLock.
                    break;
                }
            case 4:
                LOG.log(Level.SEVERE, "PIPE FAILED");
                break;
            default:
                throw new AssertionError();
        }
    }

    /**
     * from MessengerStateListener
     */
    @Override
    public boolean messengerStateChanged(int newState) {
        // continue listening.
        return true;
    }

    /*
     * Control on the remote peer reachability
     */
    private boolean check() {
        // Turns the remote NodeInfo ID into a PeerID through a URI and gets a messenger to that
        // address. A null messenger counts as unreachable. Otherwise the result comes from
        // isReachable alone, and the bound state is only logged.
        PeerID remoteId = PeerID.create(URI.create(remoteNodeInfo.getID()));
        EndpointAddress addr = new EndpointAddress(remoteId, null, null);
        Messenger mess = peerGroup.getEndpointService().getMessenger(addr);

        if (mess != null) {
            //check for the messenger state            
            mess.resolve();
            LOG.log(Level.INFO, "Endpoint " + addr + " isClosed=" + mess.isClosed() + " state=" + mess.getState() + " " + toString(mess.getState()));
            boolean isBound = bidiPipe.isBound();
            if (!isBound) {
                LOG.log(Level.INFO, "BidiPipe to " + remoteId + " is not bound");
            }
            boolean isReachable = peerGroup.getEndpointService().isReachable(remoteId, false);
            if (!isReachable) {
                LOG.log(Level.INFO, "Peer " + remoteId + " is not reachable");
            }
            return isReachable;
        }
        LOG.log(Level.INFO, "Messenger to " + remoteId + " is null");
        return false;

    }

    /**
     * Tells netModule first, then queues CRASH_EVENT carrying this connection for the node module.
     */
    private void notifyBrokenConnection() {
        //netModule level
        netModule.nodeFailure(remoteNodeInfo);
        //nodeModule level
        InnerEvent event = new InnerEvent(EventType.CRASH_EVENT, this);
        notifyEvent(event);
    }

    /**
     * Same pattern as notifyBrokenConnection, but with connectionClosed and CLOSE_EVENT.
     */
    private void notifyClose() {
        //netModule level
        netModule.connectionClosed(remoteNodeInfo);
        //nodeModule level
        InnerEvent event = new InnerEvent(EventType.CLOSE_EVENT, this);
        notifyEvent(event);
    }

    /**
     * Only queues the event and returns; Notifier delivers it later on its own thread.
     */
    private void notifyEvent(EventIF event) {
        LOG.log(Level.CONFIG, "notifier add start");
        notifier.add(event);
        LOG.log(Level.CONFIG, "notifier add end");
    }

    /**
     * A single-consumer queue guarded by a fair lock. add signals pieno after adding, and run
     * signals vuoto after each batch it drains, which is what broken waits for.
     */
    private class Notifier extends Thread {

        LinkedList<EventIF> toNotify = new LinkedList<>();
        Lock lock = new ReentrantLock(true);
        Condition pieno = lock.newCondition();
        Condition vuoto = lock.newCondition();
        boolean terminated = false;

        /**
         * Add a new element to the queue
         *
         * @param event
         */
        public void add(EventIF event) {
            lock.lock();
            try {
                // Once terminated, events are still added to the queue, but the run loop has
                // already ended, so they are only logged.
                if (terminated) {
                    LOG.log(Level.SEVERE, "Connection towards {0} is disconnected.No message will be notified",
                            new Object[]{remoteNodeInfo.getID()});
                }
                toNotify.add(event);
                LOG.log(Level.CONFIG, "To notify:\n" + LoggingUtil.elementByLine(toNotify));
                pieno.signalAll();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Called from ConnectionHandler. Holding the lock, it waits until the queue is empty, then
         * sets broken and disconnected. notifyBrokenConnection runs after the lock is released: a
         * run thread waiting on pieno then wakes, delivers CRASH_EVENT, and sets terminated once
         * it sees disconnected.
         */
        public void broken() {
            lock.lock();
            try {
                while (toNotify.size() > 0) {
                    try {
                        LOG.log(Level.INFO, "Wait for message delivering: " + toNotify.size());
                        // An interrupt here is logged and the wait goes on until the queue is
                        // empty.
                        vuoto.await();
                    } catch (InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                LOG.log(Level.INFO, "All messages delivered.Notify broken connection");
                broken = true;
                disconnected = true;
            } finally {
                lock.unlock();
            }
            notifyBrokenConnection();
        }

        /**
         * Waiting for new messages to notify
         */
        @Override
        public void run() {
            // Delivers events in FIFO order while holding the lock, so add blocks during each
            // eventNotifier call. The outer loop tests disconnected only after a batch has been
            // delivered.
            EventIF event;
            while (!disconnected) {
                lock.lock();
                try {
                    //waiting for new messages
                    while (toNotify.isEmpty()) {
                        try {
                            LOG.log(Level.CONFIG, "Notifier waiting");
                            pieno.await();
                            LOG.log(Level.CONFIG, "Notifier notified");
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            LOG.log(Level.SEVERE, null, ex);
                        }
                    }
                    //delivering messages
                    LOG.log(Level.CONFIG, "Notifier starts");
                    while (!toNotify.isEmpty()) {
                        // The event is removed before delivery, so if delivery throws, that event
                        // is lost and the rest stay queued for the next pass.
                        event = toNotify.removeFirst();
                        LOG.log(Level.CONFIG, "Notifier notify " + event);
                        eventNotifier.notifyEvent(event);
                        LOG.log(Level.CONFIG, "Notifier notified " + event);
                    }
                    //notifying empty state
                    LOG.log(Level.CONFIG, "Notify empty state");
                    vuoto.signalAll();
                    // Marks the queue as closed to later adds once a batch finishes after
                    // disconnection.
                    if (disconnected) {
                        terminated = true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    LOG.log(Level.INFO, "Throwable " + t.getLocalizedMessage(), t);
                }
                finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Sleeps before each check, so the first check comes CHECK_TIMEOUT after start. An unreachable
     * peer is reported once and the thread ends. Exceptions are logged and checking continues.
     */
    private class ConnectionHandler extends Thread {

        @Override
        public void run() {
            while (!disconnected) {
                try {
                    Thread.sleep(CHECK_TIMEOUT);
                    boolean isAlive = check();
                    // Checking disconnected again stops a connection that was closed during the
                    // sleep from being reported as a crash.
                    if (!disconnected && !isAlive) {
                        //connection not disconnected and remote peer not reachable
                        LOG.log(Level.INFO, "Remote Peer " + remoteNodeInfo.getID() + " not reachable");
                        notifier.broken();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Relies on remoteNodeInfo being set, which holds after the NodeInfo exchange.
        return remoteNodeInfo.getID();
    }

    /**
     * Maps a messenger state code to a name for the log line in check(); any code not listed
     * throws AssertionError.
     */
    private static String toString(int msgState) {
        switch (msgState) {
            case 16384:
                return "BREAKING";
            case 131072:
                return "BROKEN";
            case 262144:
                return "CLOSED";
            case 2048:
                return "CLOSING";
            case 4:
                return "CONNECTED";
            case 8:
                return "DISCONNECTED";
            case 32768:
                return "DISCONNECTING";
            case 4096:
                return "RECONCLOSING";
            case 256:
                return "RECONNECTING";
            case 512:
                return "RECONSATURATED";
            case 1024:
                return "RESOLCLOSING";
            case 16:
                return "RESOLPENDING";
            case 32:
                return "RESOLSATURATED";
            case 2:
                return "RESOLVING";
            case 64:
                return "SENDING";
            case 128:
                return "SENDINGSATURATED";
            case 65536:
                return "UNRESOLVABLE";
            case 1:
                return "UNRESOLVED";
            case 8192:
                return "UNRESOLVING";
            default:
                throw new AssertionError();
        }
    }

    /**
     * Works like receiveRemoteNodeInfo, but on openLock with its own 5,000 ms budget. An interrupt
     * is logged and the wait resumes without rethrowing.
     */
    private void waitPipeOpenEvent() throws IOException {
        synchronized (openLock) {
            long remainingTime = CONNECTION_OPENING_TIMEOUT;
            while (!pipeOpenEventReceived) {
                try {
                    long start = System.currentTimeMillis();
                    openLock.wait(remainingTime);
                    remainingTime -= (System.currentTimeMillis() - start);
                    if (pipeOpenEventReceived) {
                        return;
                    }
                    if (remainingTime <= 0) {
                        throw new IOException("Pipe open event not received in time");
                    }
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when a connection is collected without having been disconnected; it does not
        // close the pipe.
        if (!disconnected) {
            LOG.log(Level.SEVERE, "FINALIZE A JXTA CONNECTION WHILE NOT DISCONNECTED");

        }
        super.finalize();
    }
}
