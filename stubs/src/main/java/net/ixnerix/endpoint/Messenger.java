/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

public interface Messenger {
  void resolve();
  boolean isClosed();
  int getState();
}
