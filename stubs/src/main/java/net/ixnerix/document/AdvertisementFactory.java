/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.impl.protocol.ModuleImplAdv;
import net.ixnerix.impl.protocol.PeerAdv;
import net.ixnerix.impl.protocol.PeerGroupAdv;
import net.ixnerix.impl.protocol.PipeAdv;

/** Makes advertisements by type name, or from XML by the name of the root element. */
public class AdvertisementFactory {
  private static final Map<String, Instantiator> TYPES = new ConcurrentHashMap<String, Instantiator>();

  static {
    registerAdvertisementInstance(PipeAdv.TYPE, new PipeAdv.Instantiator());
    registerAdvertisementInstance(PeerGroupAdv.TYPE, new PeerGroupAdv.Instantiator());
    registerAdvertisementInstance(PeerAdv.TYPE, new PeerAdv.Instantiator());
    registerAdvertisementInstance(ModuleImplAdv.TYPE, new ModuleImplAdv.Instantiator());
  }

  public static Advertisement newAdvertisement(String advertisementType) {
    Instantiator i = TYPES.get(advertisementType);
    if (i == null) {
      throw new IllegalArgumentException("no advertisement type registered as " + advertisementType);
    }
    return i.newInstance();
  }

  public static Advertisement newAdvertisement(MimeMediaType mimetype, InputStream stream) throws IOException {
    return newAdvertisement(XmlDocument.parse(stream));
  }

  /** The advertisement of a parsed document, by the registered type of its root element. */
  public static Advertisement newAdvertisement(TextElement root) throws IOException {
    Instantiator i = TYPES.get(root.getName());
    if (i == null) {
      throw new IOException("no advertisement type registered as " + root.getName());
    }
    try {
      return i.newInstance(root);
    } catch (RuntimeException e) {
      throw new IOException("cannot read a " + root.getName() + ": " + e, e);
    }
  }

  /** Registers (or registers again) the instantiator of a root element name. */
  public static boolean registerAdvertisementInstance(String rootType, Instantiator instantiator) {
    return TYPES.put(rootType, instantiator) == null;
  }

  public interface Instantiator {
    String getAdvertisementType();
    Advertisement newInstance();
    Advertisement newInstance(Element root);
  }
}
