/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * An input pipe: a loopback server socket bound to the pipe ID; the listener is called on the pipe's own thread.
 * A listener call that holds that thread longer than HANDOVER_MS keeps it, and the next message that arrives
 * starts a new one, as a platform delivers on more than one thread.
 */
package net.ixnerix.impl.pipe;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.protocol.PipeAdvertisement;

class InputPipeImpl implements InputPipe {

    private static final Object STOP = new Object();
    private static final long HANDOVER_MS = 5000;

    private final PipeAdvertisement adv;
    private final PipeMsgListener listener;
    private final ServerSocket server;
    private final File binding;
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;
    private volatile Thread dispatcher;
    private volatile long busySince;

    InputPipeImpl(PipeAdvertisement adv, PipeMsgListener listener, String peerId) throws IOException {
        this.adv = adv;
        this.listener = listener;
        String pipeId = Bindings.pipeId(adv);
        server = Bindings.listen();
        binding = Bindings.register(pipeId, Bindings.INPUT, server.getLocalPort(), peerId);
        Thread accept = new Thread("input pipe " + adv.getName() + " accept") {
            public void run() {
                acceptLoop();
            }
        };
        accept.setDaemon(true);
        accept.start();
        startDispatcher();
    }

    private synchronized void startDispatcher() {
        busySince = 0;
        dispatcher = new Thread("input pipe " + adv.getName()) {
            public void run() {
                dispatchLoop();
            }
        };
        dispatcher.start();
    }

    private synchronized void handOverIfHeld() {
        if (busySince != 0 && System.currentTimeMillis() - busySince > HANDOVER_MS) {
            startDispatcher();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket s = server.accept();
                connections.add(s);
                Thread reader = new Thread("input pipe " + adv.getName() + " reader") {
                    public void run() {
                        read(s);
                    }
                };
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] frame;
            while (!closed && (frame = MessageWire.readFrame(in)) != null) {
                Message msg = MessageWire.decode(frame);
                if (closed) {
                    break;
                }
                queue.add(msg);
                handOverIfHeld();
                out.write(1);
                out.flush();
            }
        } catch (IOException e) {
            // the sender went away
        } finally {
            connections.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private void dispatchLoop() {
        while (Thread.currentThread() == dispatcher) {
            Object o;
            try {
                o = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (o == STOP || closed) {
                return;
            }
            if (listener != null) {
                busySince = System.currentTimeMillis();
                try {
                    listener.pipeMsgEvent(new PipeMsgEvent(this, (Message) o));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                synchronized (this) {
                    if (Thread.currentThread() == dispatcher) {
                        busySince = 0;
                    }
                }
            }
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Bindings.remove(binding);
        try {
            server.close();
        } catch (IOException e) {
            // closed anyway
        }
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
        queue.add(STOP);
    }
}
