/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * An input pipe: a loopback server socket bound to the pipe ID; the listener is called on the pipe's own thread.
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

    private final PipeAdvertisement adv;
    private final PipeMsgListener listener;
    private final ServerSocket server;
    private final File binding;
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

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
        Thread dispatch = new Thread("input pipe " + adv.getName()) {
            public void run() {
                dispatchLoop();
            }
        };
        dispatch.start();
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
        while (true) {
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
                try {
                    listener.pipeMsgEvent(new PipeMsgEvent(this, (Message) o));
                } catch (Throwable t) {
                    t.printStackTrace();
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
