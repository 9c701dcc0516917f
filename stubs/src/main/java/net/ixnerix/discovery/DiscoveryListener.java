/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.discovery;

public interface DiscoveryListener {
  void discoveryEvent(DiscoveryEvent event);
}
