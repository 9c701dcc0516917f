/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.discovery;

import java.io.*;
import java.util.*;
import java.net.*;
import net.ixnerix.access.*;
import net.ixnerix.codat.*;
import net.ixnerix.content.*;
import net.ixnerix.credential.*;
import net.ixnerix.document.*;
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

public interface DiscoveryService {
  int PEER = 0;
  int GROUP = 1;
  int ADV = 2;
  int getRemoteAdvertisements(String peerid, int type, String attribute, String value, int threshold, DiscoveryListener listener);
  Enumeration<Advertisement> getLocalAdvertisements(int type, String attribute, String value) throws IOException;
  void publish(Advertisement adv) throws IOException;
  void publish(Advertisement adv, int type) throws IOException;
  void publish(Advertisement adv, int type, long lifetime, long expiration) throws IOException;
  void remotePublish(Advertisement adv);
  void remotePublish(Advertisement adv, int type);
  void remotePublish(Advertisement adv, int type, long expiration);
  void flushAdvertisements(String id, int type) throws IOException;
  void addDiscoveryListener(DiscoveryListener listener);
  boolean removeDiscoveryListener(DiscoveryListener listener);
  long getAdvLifeTime(Advertisement adv);
  long getAdvExpirationTime(Advertisement adv);
}
