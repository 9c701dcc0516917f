/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Document {
  void sendToStream(OutputStream stream) throws IOException;
  InputStream getStream() throws IOException;
}
