/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

/** A MIME type such as text/xml; documents of every type are written as XML text. */
public class MimeMediaType {
  public static final MimeMediaType XMLUTF8 = new MimeMediaType("text/xml");

  private final String type;
  private final String subtype;

  public MimeMediaType(String mimetype) {
    String t = mimetype == null ? "" : mimetype.trim();
    int semi = t.indexOf(';');
    if (semi >= 0) {
      t = t.substring(0, semi).trim();
    }
    int slash = t.indexOf('/');
    type = slash < 0 ? t : t.substring(0, slash);
    subtype = slash < 0 ? "" : t.substring(slash + 1);
  }

  public MimeMediaType(String type, String subtype) {
    this.type = type;
    this.subtype = subtype;
  }

  public String getType() { return type; }

  public String getSubtype() { return subtype; }

  public String toString() { return type + "/" + subtype; }

  public boolean equals(Object o) {
    return o instanceof MimeMediaType && toString().equalsIgnoreCase(o.toString());
  }

  public int hashCode() { return toString().toLowerCase().hashCode(); }
}
