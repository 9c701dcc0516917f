/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.credential;

import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;

public interface Credential {
  StructuredDocument getDocument(MimeMediaType as) throws Exception;
}
