/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.protocol;

import java.util.Enumeration;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.protocol.PeerGroupAdvertisement;

public class PeerGroupAdv extends PeerGroupAdvertisement {
  public static final String TYPE = PeerGroupAdvertisement.getAdvertisementType();
  private static final String[] FIELDS = {"GID", "Name", "Desc"};

  private PeerGroupID gid;
  private String name;
  private String description;

  public PeerGroupAdv() {
  }

  public PeerGroupAdv(PeerGroupID gid, String name, String description) {
    this.gid = gid;
    this.name = name;
    this.description = description;
  }

  public PeerGroupID getPeerGroupID() { return gid; }

  public String getName() { return name; }

  public String getDescription() { return description; }

  public ID getID() { return gid; }

  public String[] getIndexFields() { return FIELDS.clone(); }

  public String getAdvType() { return TYPE; }

  public Document getDocument(MimeMediaType asMimeType) {
    XmlDocument d = AdvSupport.newDoc(TYPE);
    AdvSupport.add(d, "GID", gid);
    AdvSupport.add(d, "Name", name);
    AdvSupport.add(d, "Desc", description);
    return d;
  }

  public static class Instantiator implements net.ixnerix.document.AdvertisementFactory.Instantiator {
    public String getAdvertisementType() { return TYPE; }

    public Advertisement newInstance() { return new PeerGroupAdv(); }

    public Advertisement newInstance(Element root) {
      PeerGroupAdv a = new PeerGroupAdv();
      for (Enumeration e = AdvSupport.check(root, TYPE).getChildren(); e.hasMoreElements();) {
        TextElement c = (TextElement) e.nextElement();
        if (c.getName().equals("GID")) {
          a.gid = (PeerGroupID) AdvSupport.id(c.getTextValue());
        } else if (c.getName().equals("Name")) {
          a.name = c.getTextValue();
        } else if (c.getName().equals("Desc")) {
          a.description = c.getTextValue();
        }
      }
      return a;
    }
  }
}
