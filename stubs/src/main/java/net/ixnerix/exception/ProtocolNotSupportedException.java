/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.exception;

public class ProtocolNotSupportedException extends Exception {
  public ProtocolNotSupportedException() {
  }

  public ProtocolNotSupportedException(String message) {
    super(message);
  }

  public ProtocolNotSupportedException(String message, Throwable cause) {
    super(message, cause);
  }
}
