/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The endpoint service of one peer group: a peer is reachable while its process runs (see Bindings.isAlive).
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
        return addr == null ? null : new MessengerImpl(addr.getProtocolAddress());
    }

    public boolean isReachable(PeerID pid, boolean tryToConnect) {
        return pid != null && (pid.equals(group.getPeerID()) || Bindings.isAlive(pid.toString()));
    }

    /** No relays on loopback. */
    public Collection<PeerID> getConnectedRelayPeers() {
        return Collections.emptyList();
    }

    public boolean isConnectedToRelayPeer() {
        return false;
    }

    /** A messenger to a peer: CONNECTED (4) while the peer runs, else BROKEN (131072). */
    private static final class MessengerImpl implements Messenger {

        private final String peerId;
        private volatile boolean alive;

        MessengerImpl(String peerId) {
            this.peerId = peerId;
            this.alive = Bindings.isAlive(peerId);
        }

        public void resolve() {
            alive = Bindings.isAlive(peerId);
        }

        public boolean isClosed() {
            return !alive;
        }

        public int getState() {
            return alive ? 4 : 131072;
        }
    }
}
