/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

import java.net.URISyntaxException;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;
import java.net.URI;

public abstract class PipeID extends ID {
  public static PipeID create(URI uri) { try { return (PipeID) IDFactory.fromURI(uri); } catch (URISyntaxException e) { throw new IllegalArgumentException(e.getMessage(), e); } }
}
