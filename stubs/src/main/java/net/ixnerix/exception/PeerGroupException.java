/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.exception;

public class PeerGroupException extends Exception {
  public PeerGroupException() {
  }

  public PeerGroupException(String message) {
    super(message);
  }

  public PeerGroupException(String message, Throwable cause) {
    super(message, cause);
  }
}
