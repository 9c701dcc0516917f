/*
 * Wraps a bidirectional peer pipe as a ConnectionIF: each object sent is serialized into one named
 * element of a pipe message, and arriving messages are decoded in pipeMsgEvent and routed by type.
 * Both constructors first swap NodeInfo with the peer, blocking under remoteLock until the peer's
 * copy arrives, and only then call init to start two threads. Notifier drains a queue of events
 * into the EventNotifier one at a time, while ConnectionHandler runs an echo heartbeat whose
 * failure marks the connection broken. The volatile flags broken, disconnected and closedLocally
 * are shared by the pipe callbacks and both threads, and disconnected ends both thread loops.
 */
package bririRia.impl.networkModule.jxta;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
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

import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventNotifier;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.util.LoggingUtil;

/*
 * Wrapper di JxtBiDiPipe
 */
public class JxtaBidiPipeConnection implements
        ConnectionIF,
        PipeMsgListener,
        PipeEventListener,
        MessengerStateListener {

    /**
     * Transient and static, so the logger is shared by every connection and is never part of any
     * serialized state.
     */
    private static final transient Logger LOG = Logger
            .getLogger(JxtaBidiPipeConnection.class.getName());
    // timeout apertura pipe
    public static final int CONNECTION_OPENING_TIMEOUT = 5000;
    // timeout di ricezione
    public static final int RECEIVE_TIMEOUT = 10000;
    // tempo di controllo della connessione locale
    public static final int CHECK_TIMEOUT = 60000;
    /**
     * Element name and namespace used by both send and the decoding paths, so both peers must use
     * the same pair or decoding finds no object.
     */
    public static final String MESSAGE_ELEMENT_NAME = "cont";
    public static final String MESSAGE_NAMESPACE_NAME = "P2MapReduce_message_namespace";
    /**
     * Used by check to reach the endpoint service when probing the remote peer.
     */
    PeerGroup peerGroup;
    NodeInfo localNodeInfo;
    /**
     * Set by the caller on the outgoing side, then overwritten by whatever the peer sends as
     * REMOTE_NODEINFO.
     */
    NodeInfo remoteNodeInfo;
    /**
     * Stays null until a REMOTE_NODEINFO message arrives; receiveRemoteNodeInfo waits on this
     * becoming non-null.
     */
    NodeInfo receivedNodeInfo;
    JxtaBiDiPipe bidiPipe;
    JxtaNetworkModule netModule;
    EventNotifier eventNotifier;
    Notifier notifier;
    ConnectionHandler connectionHandler;
    /**
     * True on the side that opened the pipe; it decides which heartbeat role ConnectionHandler
     * takes.
     */
    boolean startedLocally;
    /**
     * Set by Notifier.broken after pending events are delivered; notifyClose reads it to avoid
     * queuing a close event after a crash event.
     */
    volatile boolean broken;
    volatile boolean disconnected;
    /**
     * Set before the pipe is closed so a heartbeat that fails because of our own close is not
     * reported as a broken connection.
     */
    volatile boolean closedLocally;
    // mutua esclusione con la ricezione del nodeinfo remoto
    final Object remoteLock = new Object();
    /**
     * Only read by pipeMsgEvent to log events that arrive before the exchange finished; they are
     * still delivered.
     */
    boolean nodeInfoExchanged;
    final Object openLock = new Object();
    /**
     * Guarded by openLock; set by pipeEvent when the pipe reports it is open.
     */
    boolean pipeOpenEventReceived;

    /**
     * Outgoing side: opens the pipe, waits for it to report open, swaps NodeInfo, then starts the
     * threads.
     */
    public JxtaBidiPipeConnection(PeerGroup peerGroup, NodeInfo local, NodeInfo remote, PipeAdvertisement pipeADV,
            JxtaNetworkModule netModule,
            EventNotifier eventNotifier) throws IOException {

        this.peerGroup = peerGroup;
        this.localNodeInfo = local;
        this.remoteNodeInfo = remote;
        this.netModule = netModule;
        this.eventNotifier = eventNotifier;
        startedLocally = true;
        notifier = new Notifier();
        connectionHandler = new ConnectionHandler();

        // Passes this as listener at creation, so a REMOTE_NODEINFO reply can arrive before
        // receiveRemoteNodeInfo starts waiting; that method checks the field before waiting, so no
        // reply is missed.
        bidiPipe = new JxtaBiDiPipe(peerGroup, pipeADV, CONNECTION_OPENING_TIMEOUT, this, true);
        try {
            bidiPipe.setPipeEventListener(this);
            waitPipeOpenEvent();
            // Scambio informazioni a livello di nodo 
            nodeInfoExchange();
        } catch (IOException ex) {
            // Any failure while opening or exchanging closes the pipe before rethrowing, so the
            // caller never gets a half-built connection.
            close();
            throw ex;
        }
        // Threads start only after a successful exchange, because Notifier names itself from
        // remoteNodeInfo.
        init();
    }

    /**
     * Incoming side: the pipe is already open, so there is no open wait; an exchange failure here
     * propagates without closing the pipe.
     */
    public JxtaBidiPipeConnection(JxtaBiDiPipe bipipe, PeerGroup peerGroup, NodeInfo local,
            JxtaNetworkModule netModule,
            EventNotifier eventNotifier) throws IOException {
        this.bidiPipe = bipipe;
        this.peerGroup = peerGroup;
        this.localNodeInfo = local;
        this.netModule = netModule;
        this.eventNotifier = eventNotifier;
        startedLocally = false;
        notifier = new Notifier();
        connectionHandler = new ConnectionHandler();
        // The message listener must be registered before the exchange, or the peer's NodeInfo
        // would not reach pipeMsgEvent.
        bidiPipe.setMessageListener(this);
        bidiPipe.setPipeEventListener(this);
        // Scambio informazioni a livello di nodo 
        nodeInfoExchange();
        init();
    }

    /**
     * Sends first, then waits, so both peers can run this at the same time without deadlocking on
     * each other.
     */
    private void nodeInfoExchange() throws IOException {
        //scambio informazioni
        sendLocalNodeInfo();
        receiveRemoteNodeInfo();
        // indica che il nodeinfo è stato scambiato
        nodeInfoExchanged = true;
        LOG.log(Level.CONFIG, "Node info exchanged");
    }

    /**
     * Waits at most CONNECTION_OPENING_TIMEOUT in total across wake-ups, not per wake-up.
     */
    private void receiveRemoteNodeInfo() throws IOException {
        // non vi è garanzia siano ricevuti in ordine per
        // quindi viene creata una mutua esclusione
        final long timeout = CONNECTION_OPENING_TIMEOUT;
        long remainingTime = timeout;
        // The same monitor that pipeMsgEvent holds while setting the field and calling notifyAll,
        // so the check and the wait cannot miss the notification.
        synchronized (remoteLock) {
            while (receivedNodeInfo == null) {
                try {
                    LOG.log(Level.INFO, "Waiting remote node info");
                    long start = System.currentTimeMillis();
                    remoteLock.wait(remainingTime);
                    // Elapsed time is subtracted after each wake-up: a spurious wake after 1200 ms
                    // leaves 3800 ms for the next wait, and the loop throws once this reaches zero
                    // or below with nothing received.
                    remainingTime -= (System.currentTimeMillis() - start);
                    if (receivedNodeInfo != null) {
                        LOG.log(Level.CONFIG, "Remote node info received");
                    }
                    if (remainingTime <= 0 && receivedNodeInfo == null) {
                        throw new IOException("Remote nodeinfo not received in time");
                    }
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    // Restores the interrupt flag before turning the interruption into an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting remote node info", ex);
                }
            }
        }
    }

    /**
     * The NodeInfo travels as a MessageEvent of type REMOTE_NODEINFO through the normal send path.
     */
    private void sendLocalNodeInfo() throws IOException {
        // Spedisce subito le informazioni sul nodo come messaggio
        LOG.log(Level.CONFIG, "Sending local NodeInfo");
        MessageEvent me = new MessageEvent(EventType.REMOTE_NODEINFO, localNodeInfo);
        send(me);
        LOG.log(Level.CONFIG, "Local NodeInfo sended");
    }

    private void init() {
        connectionHandler.start();
        notifier.start();
    }

    @Override
    public void send(Serializable o) throws IOException {
        LOG.log(Level.INFO, "Sending {0} to {1}", new Object[]{o, remoteNodeInfo == null ? "null" : remoteNodeInfo.getID()});
        Message message = new Message();
        JxtaUtil.addObjectToMessage(message, MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME, o);
        boolean success = bidiPipe.sendMessage(message);
        if (!success) {
            LOG.log(Level.SEVERE, "Failed to send {0} to {1}", new Object[]{o, remoteNodeInfo == null ? "null" : remoteNodeInfo.getID()});
            throw new IOException("Jxta failed to enqueue the message!");
        }
    }

    @Override
    public void pipeMsgEvent(PipeMsgEvent event) {
        try {
            // Every incoming message is decoded from the same namespace and element that send
            // writes.
            Object o = JxtaUtil.getObjectFromMessage(event.getMessage(), MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME);
            if (o instanceof MessageEvent) {
                LOG.log(Level.INFO, "Received message event: {0} from {1}",
                        new Object[]{o, remoteNodeInfo == null ? null : remoteNodeInfo.getID()});
                MessageEvent me = (MessageEvent) o;
                // The NodeInfo message is consumed here and never queued for the EventNotifier.
                if (me.getType() == EventType.REMOTE_NODEINFO) {
                    synchronized (remoteLock) {
                        // The first parameter is cast directly and may be null; it replaces any
                        // NodeInfo the caller supplied.
                        receivedNodeInfo = (NodeInfo) me.getParam(0);//o null
                        remoteNodeInfo = receivedNodeInfo;
                        // nel caso si stia attendendo il remoteNodeInfo lo si notifica
                        LOG.log(Level.CONFIG, "Remote node info received " + receivedNodeInfo);
                        remoteLock.notifyAll();
                    }
                } else if (!nodeInfoExchanged) {
                    // Evento ricevuto prima del completamento dello scambio del nodeinfo
                    LOG.log(Level.SEVERE, "No remote node info received. Notify anyway");
                    // Events arriving before the exchange completes are still queued; only the log
                    // level differs from the normal branch.
                    notifyEvent((EventIF) o);
                } else {
                    notifyEvent((EventIF) o);
                }
            } else if (o instanceof EchoMessage) {
                // check connessione
                LOG.log(Level.FINE, "Received an echo message: " + o);
                // Heartbeat messages go straight to ConnectionHandler and never reach the event
                // queue.
                connectionHandler.handle((EchoMessage) o);
            } else {
                LOG.log(Level.FINE, "Received generic object {0}", o);
                // Objects of any other type are only logged and then dropped.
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

    /**
     * Synchronous pull with a 10 second timeout, separate from the listener path.
     */
    @Override
    public Serializable receive() throws IOException {
        return receive(RECEIVE_TIMEOUT);
    }

    private Serializable receive(int timeout) throws IOException {
        try {
            Message m = bidiPipe.getMessage(timeout);
            // Returns null when no message arrives within the timeout.
            return m == null ? null : (Serializable) JxtaUtil.getObjectFromMessage(m, MESSAGE_NAMESPACE_NAME, MESSAGE_ELEMENT_NAME);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, null, ex);
        }
        // Decode failures and interruptions also yield null, so callers cannot tell them apart
        // from a timeout.
        return null;
    }

    @Override
    public void close() throws IOException {
        // Set before closing the pipe, because closing may make a heartbeat wait or send fail on
        // the handler thread.
        closedLocally = true;
        bidiPipe.close();
        // Ends the Notifier and ConnectionHandler loops on their next check.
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

    @Override
    public void setEventNotifier(EventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    /*
     * Gestisce gli eventi della pipe: alla chiusura
     * notifica al modulo la chiusura della connessione
     */
    @Override
    public void pipeEvent(int event) {
        // Dispatches on pipe event codes, which the log messages name as closed, opened and
        // failed; any other code throws AssertionError.
        switch (event) {
            case 1:
                // notifico che e' stata chiusa la connessione
                LOG.log(Level.INFO, "PIPE CLOSED");
                // Passing broken keeps a crash that was already reported from also producing a
                // close event.
                notifyClose(broken);
                disconnected = true;
                break;
            case 2:
                // Wakes waitPipeOpenEvent, which waits on the same monitor.
                synchronized (openLock) {
                    // sulla pipe e' stato eseguito il bind
                    LOG.log(Level.INFO, "PIPE OPENED");
                    pipeOpenEventReceived = true;
                    openLock.notifyAll();
                }
                break;
            case 4:
                LOG.log(Level.SEVERE, "PIPE FAILED");
                break;
            default:
                throw new AssertionError();
        }
    }

    @Override
    public boolean messengerStateChanged(int newState) {
        // Returning true keeps this listener registered for later state changes.
        return true; // continue listen
    }

    /**
     * Verifica se il peer remoto e' ancora raggiungibile
     */
    private boolean check() {
        // verifico che il peer remoto sia ancora raggiungibile
        PeerID remoteId = PeerID.create(URI.create(remoteNodeInfo.getID()));
        // Builds an endpoint address for the remote peer from the ID text in remoteNodeInfo, so
        // this needs the NodeInfo exchange to have happened.
        EndpointAddress addr = new EndpointAddress(remoteId, null, null);
        Messenger mess;
        mess = peerGroup.getEndpointService().getMessenger(addr);
        if (mess != null) {
            // Resolves the messenger before its state is logged.
            mess.resolve();
            LOG.log(Level.INFO, "Endpoint "
                    + addr
                    + " isClosed=" + mess.isClosed()
                    + " state=" + mess.getState() + " " + toString(mess.getState()));
            // The binding state is only logged; it does not affect the result.
            boolean isBound = bidiPipe.isBound();
            if (!isBound) {
                LOG.log(Level.INFO, "BidiPipe to " + remoteId + " is not bound");
            }
            boolean isReachable = peerGroup.getEndpointService().isReachable(remoteId, false);
            if (!isReachable) {
                LOG.log(Level.INFO, "Peer " + remoteId + " is not reachable");
            }
            // The result is the endpoint service's reachability answer, and false when no
            // messenger could be obtained.
            return isReachable;
        } else {
            LOG.log(Level.INFO, "Messenger to " + remoteId + " is null");
        }
        return false;
    }

    /**
     * Reports the failure to the network module first, then queues a CRASH_EVENT carrying this
     * connection.
     */
    private void notifyBrokenConnection() {
        // notifico al modulo la chiusura della connessione
        netModule.nodeFailure(remoteNodeInfo);
        InnerEvent event = new InnerEvent(EventType.CRASH_EVENT, this);
        notifyEvent(event);
    }

    /**
     * The module is always told the connection closed; the CLOSE_EVENT is queued only if no crash
     * was reported before.
     */
    private void notifyClose(boolean alreadyBroken) {
        // notifico al modulo la chiusura della connessione
        netModule.connectionClosed(remoteNodeInfo);
        if (!alreadyBroken) {
            InnerEvent event = new InnerEvent(EventType.CLOSE_EVENT, this);
            notifyEvent(event);
        }
    }

    /**
     * Only enqueues; the Notifier thread delivers the event later, so callers never block on
     * listeners.
     */
    private void notifyEvent(EventIF event) {

        LOG.log(Level.CONFIG, "notifier add start");
        // notifica al modulo il messaggio
        notifier.add(event);
        LOG.log(Level.CONFIG, "notifier add end");
    }

    /**
     * Used only by the outgoing constructor; it throws once 5000 ms pass in total without the open
     * event.
     */
    private void waitPipeOpenEvent() throws IOException {

        synchronized (openLock) {
            final long timeout = CONNECTION_OPENING_TIMEOUT;
            long remainingTime = timeout;
            while (!pipeOpenEventReceived) {
                try {
                    long start = System.currentTimeMillis();
                    // Returns early when the event already arrived before the wait started,
                    // because the loop condition is checked first.
                    openLock.wait(remainingTime);
                    remainingTime -= (System.currentTimeMillis() - start);
                    if (!pipeOpenEventReceived) {
                        if (remainingTime <= 0) {
                            throw new IOException("Pipe open event not received in time");
                        }
                    } else {
                        return;
                    }
                } catch (InterruptedException ex) {
                    // Interruptions are logged and the loop keeps waiting for the remaining time.
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Identifies the connection by the remote node's ID, so it needs remoteNodeInfo to be set.
        return remoteNodeInfo.getID();
    }

    /**
     * Maps messenger state codes to names for the log line in check; an unlisted code throws
     * AssertionError.
     */
    private static String toString(int msgState) {
        switch (msgState) {
            case 1:
                return "UNRESOLVED";
            case 2:
                return "RESOLVING";
            case 4:
                return "CONNECTED";
            case 8:
                return "DISCONNECTED";
            case 16:
                return "RESOLPENDING";
            case 32:
                return "RESOLSATURATED";
            case 64:
                return "SENDING";
            case 128:
                return "SENDINGSATURATED";
            case 256:
                return "RECONNECTING";
            case 512:
                return "RECONSATURATED";
            case 1024:
                return "RESOLCLOSING";
            case 2048:
                return "CLOSING";
            case 4096:
                return "RECONCLOSING";
            case 8192:
                return "UNRESOLVING";
            case 16384:
                return "BREAKING";
            case 32768:
                return "DISCONNECTING";
            case 65536:
                return "UNRESOLVABLE";
            case 131072:
                return "BROKEN";
            case 262144:
                return "CLOSED";
        }
        throw new AssertionError();
    }

    /*
     * Thread che notifica al modulo ricevitore 
     * gli eventi per cui è registrato
     */
    private class Notifier extends Thread {

        /**
         * FIFO queue guarded by lock; add appends at the tail and run removes from the head, which
         * keeps delivery order equal to arrival order.
         */
        LinkedList<EventIF> toNotify = new LinkedList<EventIF>();
        /**
         * A fair lock, so waiting threads get it in arrival order.
         */
        Lock lock = new ReentrantLock(true);
        /**
         * pieno signals the queue got an item and wakes run; vuoto signals the queue was emptied
         * and wakes broken.
         */
        Condition pieno = lock.newCondition();
        Condition vuoto = lock.newCondition();
        /**
         * Copied from disconnected after each drain; add only logs when it is true and still
         * queues the event.
         */
        boolean terminated = false;

        public Notifier() {
        }

        /**
         * Called from pipe callbacks and from notifyBrokenConnection.
         */
        public void add(EventIF event) {
            lock.lock();
            try {
                if (terminated) {
                    LOG.log(Level.SEVERE, "Connection towards {0} is disconnected.No message will be notified", new Object[]{remoteNodeInfo.getID()});
                }
                toNotify.add(event);
                LOG.log(Level.CONFIG, "To notify:\n" + LoggingUtil.elementByLine(toNotify));
                pieno.signalAll();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Runs on the ConnectionHandler thread and blocks until run has delivered every queued
         * event, so the crash event comes after all earlier messages.
         */
        public void broken() {
            lock.lock();
            try {
                while (toNotify.size() > 0) {
                    try {
                        LOG.log(Level.INFO, "Wait for message delivering: " + toNotify.size());
                        vuoto.await();
                    } catch (InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                LOG.log(Level.INFO, "All messages delivered.Notify broken connection");
                // Both flags are set while the lock is held, after the queue has emptied.
                broken = true;
                disconnected = true;
            } finally {
                lock.unlock();
            }
            // viene notificata connessione (con broken=true)
            notifyBrokenConnection();
            try {
                // Closes the pipe after the crash is reported; closedLocally is set only at this
                // point, after the heartbeat thread has already given up.
                JxtaBidiPipeConnection.this.close();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Loops until disconnected, each pass waiting for items and then draining the whole queue
         * while holding the lock.
         */
        @Override
        public void run() {
            // Depends on init running after the NodeInfo exchange, which sets remoteNodeInfo.
            setName("Notifier " + remoteNodeInfo.getID());
            while (!disconnected) {
                lock.lock();
                try {
                    // Attende che ci siano messaggi nella lista toNotify
                    while (toNotify.isEmpty()) {
                        try {
                            LOG.log(Level.CONFIG, "Notifier waiting");
                            // Waits for add to signal; an interrupt is logged and the emptiness
                            // check repeats.
                            pieno.await();
                            LOG.log(Level.CONFIG, "Notifier notified");
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            LOG.log(Level.SEVERE, null, ex);
                        }
                    }
                    LOG.log(Level.CONFIG, "Notifier starts");

                    // notifica un messaggio alla volta
                    while (!toNotify.isEmpty()) {
                        // Listeners run while the lock is held, so add and broken wait until a
                        // listener returns.
                        EventIF event = toNotify.removeFirst();
                        LOG.log(Level.CONFIG, "Notifier notify " + event);
                        eventNotifier.notifyEvent(event);
                        LOG.log(Level.CONFIG, "Notifier notified " + event);
                    }
                    LOG.log(Level.CONFIG, "Notify empty state");
                    // Wakes broken, which may be waiting for the queue to empty.
                    vuoto.signalAll();
                    terminated = disconnected;
                } catch (Throwable t) {
                    t.printStackTrace();
                    LOG.log(Level.INFO, "Throwable " + t.getLocalizedMessage(), t);
                } finally {

                    lock.unlock();
                }
            }
        }
    }

    /**
     * Heartbeat: the opening side sends echo requests, the other side answers them, and a missing
     * message marks the connection broken unless it was closed locally.
     */
    private class ConnectionHandler extends Thread {

        /**
         * Half of CHECK_TIMEOUT: 60000 * 0.5 = 30000 ms.
         */
        private static final long TOLERANCE_TIME = (long) (CHECK_TIMEOUT * 0.5);
        private Lock lock = new ReentrantLock(true);
        private Condition echoRequestCond = lock.newCondition();
        private Condition echoReplyCond = lock.newCondition();
        /**
         * One flag serves both conditions; each side only waits for one kind of echo, and the flag
         * is reset after each echo is consumed.
         */
        boolean received;

        @Override
        public void run() {
            // controllo connessione
            while (!disconnected) {
                try {
                    // Se e' stata iniziata localmente invia le richieste di echo,
                    // altrimenti attende le richieste e risponde
                    boolean rec;
                    if (startedLocally) {
                        try {
                            // The opener sleeps 60 s between probes, then allows 30 s for the
                            // reply.
                            Thread.sleep(CHECK_TIMEOUT);
                        } catch (InterruptedException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        LOG.log(Level.FINE, "Sending echo request");
                        sendEchoRequest();
                        LOG.log(Level.FINE, "Waiting echo replay");
                        rec = waitEchoReply(TOLERANCE_TIME);
                        // After a local close the loop goes on, and the disconnected flag set by
                        // close ends it.
                        if (!rec && !closedLocally) {
                            LOG.log(Level.INFO, "Echo reply not received in time");
                            notifier.broken();
                            return;
                        }
                    } else {
                        LOG.log(Level.FINE, "Waiting echo request");
                        // The responder allows one full period plus tolerance, 60000 + 30000 =
                        // 90000 ms, for the next request, matching the opener's 60 s sleep plus
                        // the send delay.
                        rec = waitEchoRequest(CHECK_TIMEOUT + TOLERANCE_TIME);
                        if (rec) {
                            LOG.log(Level.FINE, "Sending echo reply");
                            sendEchoReply();
                        } else if (!closedLocally) {
                            LOG.log(Level.INFO, "Echo request not received in time");
                            notifier.broken();
                            return;
                        }
                    }
                } catch (IOException ex) {
                    // A failed send is treated as a broken link unless the close was local; the
                    // thread ends either way.
                    LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    if (!closedLocally) {
                        notifier.broken();
                    }
                    return;
                }
            }
        }

        private void sendEchoRequest() throws IOException {
            send(EchoMessage.ECHO_REQUEST);
        }

        private void sendEchoReply() throws IOException {
            send(EchoMessage.ECHO_REPLY);
        }

        /**
         * Converts the timeout from milliseconds to nanoseconds for awaitNanos: 30000 ms becomes
         * 30,000,000,000 ns.
         */
        private boolean waitEchoReply(long waitTime) {
            long timeRemaining = waitTime * 1000000;
            lock.lock();
            try {
                while (!received) {
                    if (timeRemaining <= 0) {
                        return false;
                    }
                    try {
                        timeRemaining = echoReplyCond.awaitNanos(timeRemaining);
                    } catch (InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                // Consumes the echo so the next round must get a fresh one.
                received = false;
                return true;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Same as waitEchoReply but waits on the request condition.
         */
        private boolean waitEchoRequest(long waitTime) {
            long timeRemaining = waitTime * 1000000;
            lock.lock();
            try {
                while (!received) {
                    if (timeRemaining <= 0) {
                        return false;
                    }
                    try {
                        timeRemaining = echoRequestCond.awaitNanos(timeRemaining);
                    } catch (InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                received = false;
                return true;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Runs on the pipe callback thread; sets the flag and wakes whichever wait matches the
         * echo type; an unknown type throws AssertionError.
         */
        private void handle(EchoMessage echoMessage) {
            lock.lock();
            try {
                switch (echoMessage.type) {
                    case EchoMessage.REQUEST:
                        received = true;
                        echoRequestCond.signalAll();
                        break;
                    case EchoMessage.REPLY:
                        received = true;
                        echoReplyCond.signalAll();
                        break;
                    default:
                        throw new AssertionError();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Externalizable, so only the type int goes on the wire; the public no-argument constructor is
     * required to rebuild it on read.
     */
    private static class EchoMessage implements Externalizable {

        /**
         * These shared instances are what gets sent on every probe; REQUEST and REPLY are
         * compile-time constants, so their values are usable here even though they are declared
         * below.
         */
        static final EchoMessage ECHO_REQUEST = new EchoMessage(EchoMessage.REQUEST);
        static final EchoMessage ECHO_REPLY = new EchoMessage(EchoMessage.REPLY);
        static final int REQUEST = 0;
        static final int REPLY = 1;
        int type;

        public EchoMessage() {
        }

        public EchoMessage(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeInt(type);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            type = in.readInt();
        }

        @Override
        public String toString() {
            // Any type other than REQUEST prints as a reply.
            return type == REQUEST ? "ECHO REQUEST" : "ECHO REPLY";
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Logs an error when a connection is collected without having been disconnected.
        if (!disconnected) {
            LOG.log(Level.SEVERE, "FINALIZE A JXTA CONNECTION WHILE NOT DISCONNECTED");
        }
        super.finalize();
    }
}
