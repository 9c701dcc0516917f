/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.ixnerix.document.Attributable;
import net.ixnerix.document.Element;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.TextElement;

/** One element of an XML document: a name, an optional text value, attributes and child elements. */
public class XmlElement implements TextElement, Attributable {

  final String name;
  String value;
  final Map<String, String> attributes = new LinkedHashMap<String, String>();
  final List<XmlElement> children = new ArrayList<XmlElement>();
  XmlDocument doc;
  XmlElement parent;

  XmlElement(XmlDocument doc, String name, String value) {
    this.doc = doc;
    this.name = name;
    this.value = value;
  }

  public Object getKey() { return name; }

  public Object getValue() { return value; }

  public String getName() { return name; }

  public String getTextValue() { return value; }

  public Enumeration getChildren() {
    return Collections.enumeration(new ArrayList<Element>(children));
  }

  public StructuredDocument getRoot() { return doc; }

  public void appendChild(Element element) {
    XmlElement child = (XmlElement) element;
    if (child.parent != null) {
      child.parent.children.remove(child);
    }
    child.parent = this;
    child.adopt(doc);
    children.add(child);
  }

  private void adopt(XmlDocument d) {
    doc = d;
    for (XmlElement c : children) {
      c.adopt(d);
    }
  }

  public boolean addAttribute(String attrName, String attrValue) {
    boolean fresh = !attributes.containsKey(attrName);
    attributes.put(attrName, attrValue);
    return fresh;
  }

  public String getAttribute(String attrName) { return attributes.get(attrName); }

  void write(StringBuilder out, String indent) {
    out.append(indent).append('<').append(name);
    for (Map.Entry<String, String> a : attributes.entrySet()) {
      out.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
    }
    boolean hasValue = value != null && value.length() > 0;
    if (!hasValue && children.isEmpty()) {
      out.append("/>\n");
      return;
    }
    out.append('>');
    if (hasValue) {
      out.append(escape(value));
    }
    if (!children.isEmpty()) {
      out.append('\n');
      for (XmlElement c : children) {
        c.write(out, indent + "  ");
      }
      out.append(indent);
    }
    out.append("</").append(name).append(">\n");
  }

  /** Escapes markup and line breaks, so the text stays the same when a reader drops newlines. */
  static String escape(String s) {
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\n': b.append("&#10;"); break;
        case '\r': b.append("&#13;"); break;
        case '\t': b.append("&#9;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  public String toString() {
    StringBuilder out = new StringBuilder();
    write(out, "");
    return out.toString();
  }
}
