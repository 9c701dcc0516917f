/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.io.*;
import java.util.*;
import java.net.*;
import net.ixnerix.access.*;
import net.ixnerix.codat.*;
import net.ixnerix.content.*;
import net.ixnerix.credential.*;
import net.ixnerix.discovery.*;
import net.ixnerix.endpoint.*;
import net.ixnerix.exception.*;
import net.ixnerix.id.*;
import net.ixnerix.impl.id.UUID.*;
import net.ixnerix.impl.util.threads.*;
import net.ixnerix.membership.*;
import net.ixnerix.peer.*;
import net.ixnerix.peergroup.*;
import net.ixnerix.pipe.*;
import net.ixnerix.platform.*;
import net.ixnerix.protocol.*;
import net.ixnerix.rendezvous.*;
import net.ixnerix.resolver.*;
import net.ixnerix.service.*;
import net.ixnerix.socket.*;
import net.ixnerix.util.*;
import net.ixnerix.util.config.*;
import sun.net.www.protocol.urn.*;

public class AdvertisementFactory {
  public static Advertisement newAdvertisement(String advertisementType) { return null; }
  public static Advertisement newAdvertisement(MimeMediaType mimetype, InputStream stream) throws IOException { return null; }
  public static boolean registerAdvertisementInstance(String rootType, Instantiator instantiator) { return false; }
  public interface Instantiator {
    String getAdvertisementType();
    Advertisement newInstance();
    Advertisement newInstance(Element root);
  }
}
