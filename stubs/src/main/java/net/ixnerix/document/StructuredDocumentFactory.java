/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.IOException;
import java.io.InputStream;
import net.ixnerix.impl.document.XmlDocument;

/** Makes XML documents: empty ones with a root name, or parsed from a stream. */
public class StructuredDocumentFactory {
  public static StructuredDocument newStructuredDocument(MimeMediaType mimetype, String doctype) {
    return new XmlDocument(doctype);
  }

  public static StructuredDocument newStructuredDocument(MimeMediaType mimetype, InputStream stream) throws IOException {
    return XmlDocument.parse(stream);
  }
}
