/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import net.ixnerix.document.Advertisement;

/** Names the implementation a peer group runs; this platform has one, the all-purpose one. */
public abstract class ModuleImplAdvertisement extends Advertisement {
  public static String getAdvertisementType() { return "ixnerix:ModuleImplAdvertisement"; }
}
