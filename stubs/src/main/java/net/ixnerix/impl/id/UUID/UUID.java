/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.id.UUID;

/** A random unique value; only its text is used. */
public class UUID {
  private final java.util.UUID value;

  UUID(java.util.UUID value) {
    this.value = value;
  }

  public String toString() {
    return value.toString();
  }
}
