/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.rendezvous;

import java.util.EventObject;
import net.ixnerix.id.ID;

/** A change of rendezvous connection: type 0 = connected to a rendezvous, 4 = disconnected from it. */
public class RendezvousEvent extends EventObject {
  public static final int RDVCONNECT = 0;
  public static final int RDVDISCONNECT = 4;

  private final int type;
  private final ID peer;

  public RendezvousEvent(Object source, int type, ID peer) {
    super(source);
    this.type = type;
    this.peer = peer;
  }

  public int getType() { return type; }

  public ID getPeer() { return peer; }
}
