/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.id;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import net.ixnerix.codat.CodatID;
import net.ixnerix.impl.id.IdText;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.pipe.PipeID;

/** Makes new IDs and reads IDs back from their URI text. */
public class IDFactory {
  public static PipeID newPipeID(PeerGroupID groupID) {
    return new IdText.Pipe(IdText.random());
  }

  /** The same group, seed and stream give the same ID. */
  public static CodatID newCodatID(PeerGroupID groupID, byte[] seed, InputStream in) throws IOException {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      if (groupID != null) {
        md.update(String.valueOf(groupID.getUniqueValue()).getBytes("UTF-8"));
      }
      if (seed != null) {
        md.update(seed);
      }
      if (in != null) {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
          md.update(buf, 0, n);
        }
      }
      return new IdText.Codat(IdText.hex(md.digest()));
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  public static ID fromURI(URI uri) throws URISyntaxException {
    return IdText.fromText(uri.toString());
  }

  public static URL jxtaURL(String protocol, String host, String file) throws MalformedURLException {
    return new URL(protocol, host, -1, file,
        "urn".equals(protocol) ? new sun.net.www.protocol.urn.Handler() : null);
  }
}
