/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The endpoint service of one peer group.
 */
package net.ixnerix.impl.pipe;

import java.util.Collection;
import java.util.Collections;

import net.ixnerix.endpoint.EndpointAddress;
import net.ixnerix.endpoint.EndpointService;
import net.ixnerix.endpoint.Messenger;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroup;

public class EndpointServiceImpl implements EndpointService {

    private final PeerGroup group;

    public EndpointServiceImpl(PeerGroup group) {
        this.group = group;
    }

    public Messenger getMessenger(EndpointAddress addr) {
        return null;
    }

    public boolean isReachable(PeerID pid, boolean tryToConnect) {
        return false;
    }

    public Collection<PeerID> getConnectedRelayPeers() {
        return Collections.emptyList();
    }

    public boolean isConnectedToRelayPeer() {
        return false;
    }
}
