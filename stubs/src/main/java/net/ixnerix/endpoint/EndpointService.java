/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import java.util.Collection;

import net.ixnerix.peer.PeerID;

public interface EndpointService {
  Messenger getMessenger(EndpointAddress addr);
  boolean isReachable(PeerID pid, boolean tryToConnect);
  Collection<PeerID> getConnectedRelayPeers();
  boolean isConnectedToRelayPeer();
}
