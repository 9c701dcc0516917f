/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util;

public interface PipeEventListener {
  void pipeEvent(int event);
}
