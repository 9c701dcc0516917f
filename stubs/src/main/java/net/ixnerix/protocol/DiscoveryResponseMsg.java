/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import net.ixnerix.document.Advertisement;

/** The answer to a discovery query: the advertisements found. */
public class DiscoveryResponseMsg {
  private final List<Advertisement> responses;

  public DiscoveryResponseMsg(List<Advertisement> responses) {
    this.responses = new ArrayList<Advertisement>(responses);
  }

  public Enumeration getResponses() {
    return Collections.enumeration(responses);
  }
}
