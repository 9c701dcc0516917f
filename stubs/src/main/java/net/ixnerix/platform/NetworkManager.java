/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.platform;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.impl.peergroup.Peer;
import net.ixnerix.peergroup.PeerGroup;

/** Starts a peer with a given home folder and mode, for programs that pass their own home. */
public class NetworkManager {
  public enum ConfigMode {
    EDGE, RENDEZVOUS_RELAY;
  }

  private final ConfigMode mode;
  private final String instanceName;
  private final URI instanceHome;
  private Peer peer;

  /**
   * @param mode EDGE, or RENDEZVOUS_RELAY to start as a rendezvous
   * @param instanceName the peer name unless a platform config or net.ixnerix.peer.name gives one
   * @param instanceHome the peer's home folder (its peer ID is kept there); null for the default home
   */
  public NetworkManager(ConfigMode mode, String instanceName, URI instanceHome) {
    this.mode = mode;
    this.instanceName = instanceName;
    this.instanceHome = instanceHome;
  }

  public synchronized PeerGroup startNetwork() throws PeerGroupException {
    if (peer == null) {
      try {
        peer = new Peer(instanceHome == null ? null : new File(instanceHome), instanceName,
            mode == ConfigMode.RENDEZVOUS_RELAY);
      } catch (IOException e) {
        throw new PeerGroupException("cannot start the peer: " + e.getMessage(), e);
      }
    }
    return peer.netGroup();
  }

  public synchronized PeerGroup getNetPeerGroup() {
    return peer == null ? null : peer.netGroup();
  }

  public synchronized void stopNetwork() {
    if (peer != null) {
      peer.stop();
      peer = null;
    }
  }

  public ConfigMode getMode() {
    return mode;
  }
}
