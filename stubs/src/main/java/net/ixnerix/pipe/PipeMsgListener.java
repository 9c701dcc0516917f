/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

public interface PipeMsgListener {
  void pipeMsgEvent(PipeMsgEvent event);
}
