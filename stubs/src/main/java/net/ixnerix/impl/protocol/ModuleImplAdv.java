/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.protocol;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.id.ID;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.impl.id.IdText;
import net.ixnerix.protocol.ModuleImplAdvertisement;

/** The all-purpose peer group implementation, the only one this platform has. */
public class ModuleImplAdv extends ModuleImplAdvertisement {
  public static final String TYPE = ModuleImplAdvertisement.getAdvertisementType();
  private static final ID ALL_PURPOSE = new IdText.Codat("allpurpose");

  public ID getID() { return ALL_PURPOSE; }

  public String[] getIndexFields() { return new String[] {"MSID"}; }

  public String getAdvType() { return TYPE; }

  public Document getDocument(MimeMediaType asMimeType) {
    XmlDocument d = AdvSupport.newDoc(TYPE);
    AdvSupport.add(d, "MSID", ALL_PURPOSE);
    AdvSupport.add(d, "Desc", "all-purpose peer group");
    return d;
  }

  public static class Instantiator implements net.ixnerix.document.AdvertisementFactory.Instantiator {
    public String getAdvertisementType() { return TYPE; }

    public Advertisement newInstance() { return new ModuleImplAdv(); }

    public Advertisement newInstance(Element root) {
      AdvSupport.check(root, TYPE);
      return new ModuleImplAdv();
    }
  }
}
