/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import net.ixnerix.document.Advertisement;
import net.ixnerix.peergroup.PeerGroupID;

/** Names a peer group: its ID, name and description. */
public abstract class PeerGroupAdvertisement extends Advertisement {
  public static String getAdvertisementType() { return "ixnerix:PeerGroupAdvertisement"; }
  public abstract PeerGroupID getPeerGroupID();
  public abstract String getName();
  public abstract String getDescription();
}
