/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.protocol;

import net.ixnerix.document.Element;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;
import net.ixnerix.impl.document.XmlDocument;

/** Helpers the built-in advertisements share to write and read their child elements. */
final class AdvSupport {
  private AdvSupport() {
  }

  static XmlDocument newDoc(String type) {
    return new XmlDocument(type);
  }

  static void add(XmlDocument d, String name, Object value) {
    if (value != null) {
      d.appendChild(d.createElement(name, value.toString()));
    }
  }

  static TextElement check(Element root, String type) {
    TextElement r = (TextElement) root;
    if (!type.equals(r.getName())) {
      throw new IllegalArgumentException("a " + type + " cannot be read from a " + r.getName());
    }
    return r;
  }

  static ID id(String text) {
    if (text == null || text.trim().length() == 0) {
      return null;
    }
    try {
      return IDFactory.fromURI(new java.net.URI(text.trim()));
    } catch (java.net.URISyntaxException e) {
      throw new IllegalArgumentException("not an ID: " + text, e);
    }
  }
}
