/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.peer;

import java.net.URI;
import java.net.URISyntaxException;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;

public abstract class PeerID extends ID {
  /** The peer ID of this URI text. */
  public static PeerID create(URI uri) {
    try {
      return (PeerID) IDFactory.fromURI(uri);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("not a peer ID: " + uri, e);
    }
  }
}
