/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.IOException;
import java.io.Writer;

public interface StructuredTextDocument extends StructuredDocument, TextElement {
  void sendToWriter(Writer writer) throws IOException;
}
