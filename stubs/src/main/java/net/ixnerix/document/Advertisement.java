/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.ixnerix.id.ID;

/** Something peers publish and discover; its XML document is its wire form. */
public abstract class Advertisement {
  public abstract Document getDocument(MimeMediaType asMimeType);
  public abstract ID getID();
  public abstract String[] getIndexFields();

  /** The root element name of this advertisement's document. */
  public String getAdvType() {
    Document d = getDocument(MimeMediaType.XMLUTF8);
    return d instanceof TextElement ? ((TextElement) d).getName() : null;
  }

  /** The advertisement as XML text. */
  public String toString() {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      getDocument(new MimeMediaType("text/xml")).sendToStream(out);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      return super.toString();
    }
  }
}
