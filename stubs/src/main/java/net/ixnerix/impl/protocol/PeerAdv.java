/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.protocol;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.protocol.PeerAdvertisement;

/** A peer's advertisement; as a platform config it also carries the configured settings. */
public class PeerAdv extends PeerAdvertisement {
  public static final String TYPE = PeerAdvertisement.getAdvertisementType();
  private static final String[] FIELDS = {"PID", "Name"};

  private PeerID pid;
  private PeerGroupID gid;
  private String name;
  private final Map<String, String> config = new LinkedHashMap<String, String>();

  public PeerAdv() {
  }

  public PeerAdv(PeerID pid, PeerGroupID gid, String name) {
    this.pid = pid;
    this.gid = gid;
    this.name = name;
  }

  public PeerID getPeerID() { return pid; }

  public PeerGroupID getPeerGroupID() { return gid; }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  /** A configured setting (key such as "rdv.isRendezVous"), or null. */
  public String getConfig(String key) { return config.get(key); }

  public void setConfig(String key, Object value) {
    if (value == null) {
      config.remove(key);
    } else {
      config.put(key, value.toString());
    }
  }

  public ID getID() { return pid; }

  public String[] getIndexFields() { return FIELDS.clone(); }

  public String getAdvType() { return TYPE; }

  public Document getDocument(MimeMediaType asMimeType) {
    XmlDocument d = AdvSupport.newDoc(TYPE);
    AdvSupport.add(d, "PID", pid);
    AdvSupport.add(d, "GID", gid);
    AdvSupport.add(d, "Name", name);
    if (!config.isEmpty()) {
      Element c = d.createElement("Config");
      d.appendChild(c);
      for (Map.Entry<String, String> e : config.entrySet()) {
        Element p = d.createElement("Param", e.getValue());
        ((net.ixnerix.document.Attributable) p).addAttribute("key", e.getKey());
        c.appendChild(p);
      }
    }
    return d;
  }

  public static class Instantiator implements net.ixnerix.document.AdvertisementFactory.Instantiator {
    public String getAdvertisementType() { return TYPE; }

    public Advertisement newInstance() { return new PeerAdv(); }

    public Advertisement newInstance(Element root) {
      PeerAdv a = new PeerAdv();
      for (Enumeration e = AdvSupport.check(root, TYPE).getChildren(); e.hasMoreElements();) {
        TextElement c = (TextElement) e.nextElement();
        if (c.getName().equals("PID")) {
          a.pid = (PeerID) AdvSupport.id(c.getTextValue());
        } else if (c.getName().equals("GID")) {
          a.gid = (PeerGroupID) AdvSupport.id(c.getTextValue());
        } else if (c.getName().equals("Name")) {
          a.name = c.getTextValue();
        } else if (c.getName().equals("Config")) {
          for (Enumeration p = c.getChildren(); p.hasMoreElements();) {
            net.ixnerix.impl.document.XmlElement param = (net.ixnerix.impl.document.XmlElement) p.nextElement();
            String key = param.getAttribute("key");
            if (key != null) {
              a.config.put(key, param.getTextValue() == null ? "" : param.getTextValue());
            }
          }
        }
      }
      return a;
    }
  }
}
