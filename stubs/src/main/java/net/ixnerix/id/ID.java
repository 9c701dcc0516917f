/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.id;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import net.ixnerix.impl.id.IdText;

/** An identity; equal by its text, which is a URI for the platform's own IDs. */
public abstract class ID implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final ID nullID = new IdText.Null();

  public abstract String getIDFormat();
  public abstract Object getUniqueValue();

  public URL getURL() {
    String s = toString();
    try {
      return IDFactory.jxtaURL("urn", "", s.startsWith("urn:") ? s.substring(4) : s);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public String toString() {
    return IdText.PREFIX + getIDFormat() + "-" + getUniqueValue();
  }

  public boolean equals(Object o) {
    return o instanceof ID && toString().equals(o.toString());
  }

  public int hashCode() {
    return toString().hashCode();
  }
}
