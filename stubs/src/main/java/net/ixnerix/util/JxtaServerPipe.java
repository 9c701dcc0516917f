/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * A server pipe: a loopback server socket bound to the pipe ID; accept() gives the connecting side's bidi pipe.
 */
package net.ixnerix.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.ixnerix.impl.pipe.Bindings;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.protocol.PipeAdvertisement;

public class JxtaServerPipe {

    private final PeerGroup group;
    private final PipeAdvertisement adv;
    private final ServerSocket server;

    public JxtaServerPipe(PeerGroup group, PipeAdvertisement adv) throws IOException {
        this.group = group;
        this.adv = adv;
        String pipeId = Bindings.pipeId(adv);
        server = Bindings.listen();
        Bindings.register(pipeId, Bindings.SERVER_PIPE, server.getLocalPort(), String.valueOf(group.getPeerID()));
    }

    /** How long accept() waits, in ms; 0 waits with no limit. */
    public void setPipeTimeout(int timeout) throws SocketException {
        server.setSoTimeout(timeout);
    }

    public JxtaBiDiPipe accept() throws IOException {
        Socket s = server.accept();
        return new JxtaBiDiPipe(s, group, adv, null);
    }
}
