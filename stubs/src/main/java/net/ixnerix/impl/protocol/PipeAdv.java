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
import net.ixnerix.protocol.PipeAdvertisement;

public class PipeAdv extends PipeAdvertisement {
  public static final String TYPE = PipeAdvertisement.getAdvertisementType();
  private static final String[] FIELDS = {"Id", "Name"};

  private ID pipeId;
  private String name;
  private String type;

  public ID getPipeID() { return pipeId; }

  public void setPipeID(ID pipeId) { this.pipeId = pipeId; }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public String getType() { return type; }

  public void setType(String type) { this.type = type; }

  public ID getID() { return pipeId; }

  public String[] getIndexFields() { return FIELDS.clone(); }

  public String getAdvType() { return TYPE; }

  public Document getDocument(MimeMediaType asMimeType) {
    XmlDocument d = AdvSupport.newDoc(TYPE);
    AdvSupport.add(d, "Id", pipeId);
    AdvSupport.add(d, "Type", type);
    AdvSupport.add(d, "Name", name);
    return d;
  }

  public static class Instantiator implements net.ixnerix.document.AdvertisementFactory.Instantiator {
    public String getAdvertisementType() { return TYPE; }

    public Advertisement newInstance() { return new PipeAdv(); }

    public Advertisement newInstance(Element root) {
      PipeAdv a = new PipeAdv();
      for (Enumeration e = AdvSupport.check(root, TYPE).getChildren(); e.hasMoreElements();) {
        TextElement c = (TextElement) e.nextElement();
        if (c.getName().equals("Id")) {
          a.pipeId = AdvSupport.id(c.getTextValue());
        } else if (c.getName().equals("Type")) {
          a.type = c.getTextValue();
        } else if (c.getName().equals("Name")) {
          a.name = c.getTextValue();
        }
      }
      return a;
    }
  }
}
