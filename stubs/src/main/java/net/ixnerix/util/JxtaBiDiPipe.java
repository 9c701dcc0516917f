/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * A bidirectional pipe: a loopback TCP connection to the server pipe bound on the pipe ID.
 * Listeners are called on the pipe's own thread; OPENED (2) is told to each event listener set on an open pipe,
 * CLOSED (1) when either side closes it or the other side goes away.
 */
package net.ixnerix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.ixnerix.endpoint.Message;
import net.ixnerix.impl.pipe.BiDiHandshake;
import net.ixnerix.impl.pipe.Bindings;
import net.ixnerix.impl.pipe.MessageWire;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

public class JxtaBiDiPipe {

    private static final int CLOSED = 1;
    private static final int OPENED = 2;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final PeerAdvertisement remotePeer;
    private final PipeAdvertisement remotePipe;
    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
    private final ExecutorService events;
    private volatile PipeMsgListener msgListener;
    private volatile PipeEventListener eventListener;
    private volatile PipeStateListener stateListener;
    private volatile boolean closed;

    /** Connects to the server pipe of the advertisement, waiting up to timeout ms for one to be bound. */
    public JxtaBiDiPipe(PeerGroup group, PipeAdvertisement adv, int timeout, PipeMsgListener listener, boolean reliable) throws IOException {
        this(Bindings.connectAny(Bindings.pipeId(adv), Bindings.SERVER_PIPE, timeout), group,
                BiDiHandshake.ownPipe(group, adv), listener);
    }

    /** The accepting side, made by JxtaServerPipe. */
    JxtaBiDiPipe(Socket socket, PeerGroup group, PipeAdvertisement localPipe, PipeMsgListener listener) throws IOException {
        this.socket = socket;
        this.msgListener = listener;
        try {
            Bindings.markAlive(String.valueOf(group.getPeerID()));
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(10000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            BiDiHandshake hs = BiDiHandshake.exchange(group, localPipe, in, out);
            remotePeer = hs.getRemotePeer();
            remotePipe = hs.getRemotePipe();
            socket.setSoTimeout(0);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
        String name = "bidi pipe " + localPipe.getName();
        events = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        Thread reader = new Thread(name + " reader") {
            public void run() {
                readLoop();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        try {
            byte[] frame;
            while ((frame = MessageWire.readFrame(in)) != null && frame.length > 0) {
                final Message msg = MessageWire.decode(frame);
                post(() -> deliver(msg));
            }
        } catch (IOException e) {
            // the other side went away
        }
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        post(() -> fire(CLOSED, eventListener, stateListener));
        events.shutdown();
    }

    private void deliver(Message msg) {
        PipeMsgListener l = msgListener;
        if (l == null) {
            queue.add(msg);
        } else {
            l.pipeMsgEvent(new PipeMsgEvent(this, msg));
        }
    }

    private void fire(int event, PipeEventListener el, PipeStateListener sl) {
        if (el != null) {
            el.pipeEvent(event);
        }
        if (sl != null) {
            sl.stateEvent(this, event);
        }
    }

    private void post(Runnable task) {
        try {
            events.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (RejectedExecutionException e) {
            // pipe closed
        }
    }

    public void setPipeEventListener(PipeEventListener l) {
        eventListener = l;
        if (!closed && l != null) {
            post(() -> fire(OPENED, l, null));
        }
    }

    /** Messages that came before a listener was set go to it first, in order. */
    public void setMessageListener(PipeMsgListener l) {
        post(() -> {
            msgListener = l;
            Message m;
            while (l != null && (m = queue.poll()) != null) {
                l.pipeMsgEvent(new PipeMsgEvent(this, m));
            }
        });
    }

    public void setPipeStateListener(PipeStateListener l) {
        stateListener = l;
        if (!closed && l != null) {
            post(() -> fire(OPENED, null, l));
        }
    }

    /** False when the pipe is closed or the message could not be written. */
    public boolean sendMessage(Message msg) throws IOException {
        if (closed) {
            return false;
        }
        byte[] frame = MessageWire.encode(msg);
        try {
            synchronized (out) {
                MessageWire.writeFrame(out, frame);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The next message not given to a message listener; null after timeout ms (0: no limit). */
    public Message getMessage(int timeout) throws InterruptedException {
        return timeout <= 0 ? queue.take() : queue.poll(timeout, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            synchronized (out) {
                MessageWire.writeFrame(out, new byte[0]);
            }
        } catch (IOException e) {
            // the other side is gone already
        }
        socket.close();
    }

    public boolean isBound() {
        return !closed;
    }

    public PeerAdvertisement getRemotePeerAdvertisement() {
        return remotePeer;
    }

    public PipeAdvertisement getRemotePipeAdvertisement() {
        return remotePipe;
    }
}
