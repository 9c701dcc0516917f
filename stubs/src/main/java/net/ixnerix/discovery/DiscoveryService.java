/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.discovery;

import java.io.IOException;
import java.util.Enumeration;
import net.ixnerix.document.Advertisement;

/**
 * Publishes and finds advertisements in one peer group. publish fills this peer's local cache;
 * remotePublish puts the advertisement where other peers' remote queries find it; a remote query
 * runs in the background, adds what it finds to the local cache and tells the listeners. Attribute
 * values may hold '*' wildcards.
 */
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
