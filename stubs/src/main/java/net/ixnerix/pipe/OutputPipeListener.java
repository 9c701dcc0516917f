/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

public interface OutputPipeListener {
  void outputPipeEvent(OutputPipeEvent event);
}
