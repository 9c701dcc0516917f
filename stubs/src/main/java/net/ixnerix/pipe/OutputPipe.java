/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

import java.io.IOException;
import net.ixnerix.endpoint.Message;
import net.ixnerix.protocol.PipeAdvertisement;

public interface OutputPipe {
  boolean send(Message msg) throws IOException;
  void close();
  PipeAdvertisement getAdvertisement();
}
