/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * A loopback stream socket connected to the server socket bound to the pipe ID.
 */
package net.ixnerix.socket;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import net.ixnerix.impl.pipe.Bindings;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.protocol.PipeAdvertisement;

public class JxtaSocket extends java.net.Socket {

    /** How long to wait for a server socket to be bound on the pipe ID. */
    private static final long CONNECT_TIME = 10000;

    /** The accepted side, made by JxtaServerSocket. */
    JxtaSocket() {
        super();
    }

    public JxtaSocket(PeerGroup group, PipeAdvertisement adv) throws IOException {
        super();
        String pipeId = Bindings.pipeId(adv);
        long end = System.currentTimeMillis() + CONNECT_TIME;
        while (true) {
            for (File f : Bindings.list(pipeId, Bindings.SERVER_SOCKET)) {
                InetSocketAddress addr = Bindings.address(f);
                if (addr != null) {
                    try {
                        connect(addr, 5000);
                        return;
                    } catch (java.net.ConnectException e) {
                        Bindings.remove(f);
                    }
                }
            }
            if (System.currentTimeMillis() >= end) {
                throw new IOException("nobody listens on pipe " + pipeId);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException("interrupted while connecting to pipe " + pipeId);
            }
        }
    }
}
