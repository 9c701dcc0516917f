/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import net.ixnerix.document.Advertisement;
import net.ixnerix.peer.PeerID;

/** Names a peer: its ID and name (and, in a platform config, the configured settings). */
public abstract class PeerAdvertisement extends Advertisement {
  public static String getAdvertisementType() { return "ixnerix:PeerAdvertisement"; }
  public abstract PeerID getPeerID();
  public abstract String getName();
  public abstract void setName(String name);
}
