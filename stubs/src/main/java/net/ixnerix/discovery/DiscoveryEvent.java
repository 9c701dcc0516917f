/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.discovery;

import java.util.EventObject;
import net.ixnerix.protocol.DiscoveryResponseMsg;

/** The answer to one remote query. */
public class DiscoveryEvent extends EventObject {
  private final DiscoveryResponseMsg response;
  private final int queryId;

  public DiscoveryEvent(Object source, DiscoveryResponseMsg response, int queryId) {
    super(source);
    this.response = response;
    this.queryId = queryId;
  }

  public DiscoveryResponseMsg getResponse() { return response; }

  public int getQueryID() { return queryId; }
}
