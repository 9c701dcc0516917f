/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * An output pipe: sends to the bindings of its pipe ID (unicast: the newest live one; propagate: all).
 */
package net.ixnerix.impl.pipe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.protocol.PipeAdvertisement;

class OutputPipeImpl implements OutputPipe {

    /** How long a receiver may take to take in a message. */
    private static final int ACK_TIMEOUT = 15000;

    private final PipeAdvertisement adv;
    private final String pipeId;
    private final boolean propagate;
    private final Map<File, Link> links = new HashMap<File, Link>();
    private boolean closed;

    OutputPipeImpl(PipeAdvertisement adv) throws IOException {
        this.adv = adv;
        this.pipeId = Bindings.pipeId(adv);
        this.propagate = Bindings.isPropagate(adv);
    }

    /** Whether a unicast pipe has a live receiver now (it then stays connected to it); propagate pipes always do. */
    synchronized boolean resolve() {
        if (propagate) {
            return true;
        }
        for (File f : Bindings.list(pipeId, Bindings.INPUT)) {
            if (link(f) != null) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("output pipe closed");
        }
        byte[] frame = MessageWire.encode(msg);
        List<File> targets = Bindings.list(pipeId, Bindings.INPUT);
        for (Iterator<Map.Entry<File, Link>> it = links.entrySet().iterator(); it.hasNext();) {
            Map.Entry<File, Link> e = it.next();
            if (!targets.contains(e.getKey())) {
                e.getValue().close();
                it.remove();
            }
        }
        boolean sent = false;
        for (File f : targets) {
            if (sendTo(f, frame)) {
                sent = true;
                if (!propagate) {
                    break;
                }
            }
        }
        if (!sent && !propagate) {
            throw new IOException("nobody listens on pipe " + pipeId);
        }
        return sent;
    }

    private boolean sendTo(File f, byte[] frame) {
        boolean cached = links.containsKey(f);
        for (int attempt = 0; attempt < (cached ? 2 : 1); attempt++) {
            Link link = link(f);
            if (link == null) {
                return false;
            }
            try {
                MessageWire.writeFrame(link.out, frame);
                if (link.in.read() == 1) {
                    return true;
                }
            } catch (IOException e) {
                // retried once on a fresh connection when the old one had gone stale
            }
            link.close();
            links.remove(f);
        }
        return false;
    }

    private Link link(File f) {
        Link link = links.get(f);
        if (link == null) {
            Socket s = Bindings.connect(f, ACK_TIMEOUT);
            if (s == null) {
                return null;
            }
            try {
                link = new Link(s);
            } catch (IOException e) {
                return null;
            }
            links.put(f, link);
        }
        return link;
    }

    public synchronized void close() {
        closed = true;
        for (Link link : links.values()) {
            link.close();
        }
        links.clear();
    }

    public PipeAdvertisement getAdvertisement() {
        return adv;
    }

    private static final class Link {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
