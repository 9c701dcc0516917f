/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.impl.protocol.PeerAdv;
import net.ixnerix.protocol.PeerAdvertisement;

/** The platform config: a peer advertisement with the configured settings, read when the net peer group starts. */
public class PlatformConfiguration {
  public static PeerAdvertisement createDefaultPeerAdvertisement() throws IOException {
    return new PeerAdv();
  }

  public static void save(String location, PeerAdvertisement adv) throws IOException {
    File f = new File(location);
    if (f.getAbsoluteFile().getParentFile() != null) {
      f.getAbsoluteFile().getParentFile().mkdirs();
    }
    OutputStream out = new FileOutputStream(f);
    try {
      adv.getDocument(MimeMediaType.XMLUTF8).sendToStream(out);
    } finally {
      out.close();
    }
  }
}
