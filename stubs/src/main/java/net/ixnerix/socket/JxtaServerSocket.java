/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * A server socket on a free loopback port, bound to the pipe ID in the shared folder.
 */
package net.ixnerix.socket;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import net.ixnerix.impl.pipe.Bindings;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.protocol.PipeAdvertisement;

public class JxtaServerSocket extends ServerSocket {

    private final File binding;

    public JxtaServerSocket(PeerGroup group, PipeAdvertisement adv) throws IOException {
        super(0, 50, InetAddress.getLoopbackAddress());
        binding = Bindings.register(Bindings.pipeId(adv), Bindings.SERVER_SOCKET, getLocalPort(),
                String.valueOf(group.getPeerID()));
    }

    public JxtaSocket accept() throws IOException {
        JxtaSocket s = new JxtaSocket();
        implAccept(s);
        return s;
    }

    public void close() throws IOException {
        Bindings.remove(binding);
        super.close();
    }
}
