/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.peergroup;

import java.io.IOException;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.impl.peergroup.Peer;

public class PeerGroupFactory {
  /** Starts (once per process) and returns the net peer group of this process's peer. */
  public static PeerGroup newNetPeerGroup() throws PeerGroupException {
    try {
      return Peer.defaultPeer().netGroup();
    } catch (IOException e) {
      throw new PeerGroupException("cannot start the net peer group: " + e.getMessage(), e);
    }
  }
}
