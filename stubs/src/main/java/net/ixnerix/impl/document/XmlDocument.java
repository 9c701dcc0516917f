/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import net.ixnerix.document.Element;
import net.ixnerix.document.StructuredTextDocument;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** An XML document; it is its own root element. Written as UTF-8 text, one element per line. */
public class XmlDocument extends XmlElement implements StructuredTextDocument {

  public XmlDocument(String rootName) {
    super(null, rootName, null);
    doc = this;
  }

  public Element createElement(Object key) {
    return createElement(key, null);
  }

  public Element createElement(Object key, Object value) {
    return new XmlElement(this, String.valueOf(key), value == null ? null : value.toString());
  }

  public String toXml() {
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    write(out, "");
    return out.toString();
  }

  public void sendToStream(OutputStream stream) throws IOException {
    stream.write(toXml().getBytes(StandardCharsets.UTF_8));
    stream.flush();
  }

  public InputStream getStream() throws IOException {
    return new ByteArrayInputStream(toXml().getBytes(StandardCharsets.UTF_8));
  }

  public void sendToWriter(Writer writer) throws IOException {
    writer.write(toXml());
    writer.flush();
  }

  public String toString() {
    return toXml();
  }

  /** Reads an XML document; element names are kept as written (prefixes included). */
  public static XmlDocument parse(InputStream in) throws IOException {
    org.w3c.dom.Document dom;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setValidating(false);
      f.setExpandEntityReferences(false);
      try {
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (Exception ignored) {
        // not every parser knows the feature
      }
      DocumentBuilder b = f.newDocumentBuilder();
      b.setErrorHandler(null);
      dom = b.parse(in);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("not a readable XML document: " + e.getMessage(), e);
    }
    org.w3c.dom.Element r = dom.getDocumentElement();
    XmlDocument d = new XmlDocument(r.getTagName());
    fill(d, d, r);
    return d;
  }

  private static void fill(XmlDocument d, XmlElement target, org.w3c.dom.Element src) {
    org.w3c.dom.NamedNodeMap attrs = src.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      target.attributes.put(a.getNodeName(), a.getNodeValue());
    }
    StringBuilder text = new StringBuilder();
    boolean hasChildren = false;
    NodeList nodes = src.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        hasChildren = true;
        org.w3c.dom.Element e = (org.w3c.dom.Element) n;
        XmlElement child = new XmlElement(d, e.getTagName(), null);
        target.appendChild(child);
        fill(d, child, e);
      } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(n.getNodeValue());
      }
    }
    String value = text.toString();
    if (hasChildren) {
      value = value.trim();
      target.value = value.length() == 0 ? null : value;
    } else {
      target.value = value;
    }
  }
}
