/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.id.UUID;

public class UUIDFactory {
  public static UUID newUUID() {
    return new UUID(java.util.UUID.randomUUID());
  }
}
