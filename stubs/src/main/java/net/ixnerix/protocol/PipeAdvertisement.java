/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import net.ixnerix.document.Advertisement;
import net.ixnerix.id.ID;

/** Names a pipe: its ID, name and type (unicast or propagate). */
public abstract class PipeAdvertisement extends Advertisement {
  public static String getAdvertisementType() { return "ixnerix:PipeAdvertisement"; }
  public abstract ID getPipeID();
  public abstract void setPipeID(ID pipeId);
  public abstract String getName();
  public abstract void setName(String name);
  public abstract String getType();
  public abstract void setType(String type);
}
