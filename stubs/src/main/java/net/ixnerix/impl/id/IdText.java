/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.id;

import java.net.URISyntaxException;
import java.security.SecureRandom;
import net.ixnerix.codat.CodatID;
import net.ixnerix.id.ID;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.pipe.PipeID;

/** The platform's ID kinds; the text of each is urn:ixnerix:&lt;kind&gt;-&lt;value&gt;. */
public final class IdText {
  public static final String PREFIX = "urn:ixnerix:";
  private static final SecureRandom RANDOM = new SecureRandom();

  private IdText() {
  }

  public static String random() {
    byte[] b = new byte[16];
    RANDOM.nextBytes(b);
    return hex(b);
  }

  public static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) {
      s.append(String.format("%02X", x & 0xff));
    }
    return s.toString();
  }

  /** Reads the text an ID's toString() gave. */
  public static ID fromText(String text) throws URISyntaxException {
    if (text == null || !text.startsWith(PREFIX)) {
      throw new URISyntaxException(String.valueOf(text), "not an ID of this platform");
    }
    String rest = text.substring(PREFIX.length());
    if (rest.equals(Null.FORMAT)) {
      return ID.nullID;
    }
    int dash = rest.indexOf('-');
    if (dash <= 0 || dash == rest.length() - 1) {
      throw new URISyntaxException(text, "not an ID of this platform");
    }
    String kind = rest.substring(0, dash);
    String value = rest.substring(dash + 1);
    if (kind.equals(Peer.FORMAT)) {
      return new Peer(value);
    } else if (kind.equals(Group.FORMAT)) {
      return new Group(value);
    } else if (kind.equals(Pipe.FORMAT)) {
      return new Pipe(value);
    } else if (kind.equals(Codat.FORMAT)) {
      return new Codat(value);
    }
    throw new URISyntaxException(text, "unknown ID kind " + kind);
  }

  public static final class Null extends ID {
    private static final long serialVersionUID = 1L;
    static final String FORMAT = "null";

    public String getIDFormat() { return FORMAT; }

    public Object getUniqueValue() { return FORMAT; }

    public String toString() { return PREFIX + FORMAT; }

    private Object readResolve() { return ID.nullID; }
  }

  public static final class Peer extends PeerID {
    private static final long serialVersionUID = 1L;
    static final String FORMAT = "peer";
    private final String value;

    public Peer(String value) { this.value = value; }

    public String getIDFormat() { return FORMAT; }

    public Object getUniqueValue() { return value; }
  }

  public static final class Group extends PeerGroupID {
    private static final long serialVersionUID = 1L;
    static final String FORMAT = "group";
    private final String value;

    public Group(String value) { this.value = value; }

    public String getIDFormat() { return FORMAT; }

    public Object getUniqueValue() { return value; }
  }

  public static final class Pipe extends PipeID {
    private static final long serialVersionUID = 1L;
    static final String FORMAT = "pipe";
    private final String value;

    public Pipe(String value) { this.value = value; }

    public String getIDFormat() { return FORMAT; }

    public Object getUniqueValue() { return value; }
  }

  public static final class Codat extends CodatID {
    private static final long serialVersionUID = 1L;
    static final String FORMAT = "codat";
    private final String value;

    public Codat(String value) { this.value = value; }

    public String getIDFormat() { return FORMAT; }

    public Object getUniqueValue() { return value; }
  }
}
