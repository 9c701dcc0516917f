/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.discovery;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.discovery.DiscoveryListener;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Document;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.impl.NetFolder;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.impl.peergroup.Peer;
import net.ixnerix.impl.peergroup.PeerGroupImpl;
import net.ixnerix.peer.PeerID;
import net.ixnerix.protocol.DiscoveryResponseMsg;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;

/**
 * Discovery of one peer group. The local cache lives in memory; remote-published advertisements are
 * XML files under &lt;shared folder&gt;/adv/&lt;group&gt;/&lt;type&gt;/, each file's modification time
 * being its expiry.
 */
public class DiscoveryServiceImpl implements DiscoveryService {
  public static final long DEFAULT_LIFETIME = 365L * 24 * 60 * 60 * 1000;
  public static final long DEFAULT_EXPIRATION = 2L * 60 * 60 * 1000;
  private static final String[] TYPE_NAMES = {"peer", "group", "adv"};

  private final PeerGroupImpl group;
  private final Map<Integer, Map<String, Entry>> cache = new HashMap<Integer, Map<String, Entry>>();
  private final List<DiscoveryListener> listeners = new CopyOnWriteArrayList<DiscoveryListener>();
  private final AtomicInteger queryIds = new AtomicInteger();
  private final ExecutorService queries = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "discovery queries");
    t.setDaemon(true);
    return t;
  });

  private static final class Entry {
    final Advertisement adv;
    final long lifetimeEnd;
    final long expiration;

    Entry(Advertisement adv, long lifetime, long expiration) {
      this.adv = adv;
      long now = System.currentTimeMillis();
      this.lifetimeEnd = lifetime <= 0 || now + lifetime < 0 ? Long.MAX_VALUE : now + lifetime;
      this.expiration = expiration;
    }
  }

  public DiscoveryServiceImpl(PeerGroupImpl group) {
    this.group = group;
  }

  private File folder(int type) {
    return NetFolder.sub("adv", String.valueOf(group.getPeerGroupID().getUniqueValue()), typeName(type));
  }

  private static String typeName(int type) {
    return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "type" + type;
  }

  private static int typeOf(Advertisement adv) {
    if (adv instanceof PeerAdvertisement) {
      return PEER;
    }
    if (adv instanceof PeerGroupAdvertisement) {
      return GROUP;
    }
    return ADV;
  }

  /** The advertisement's document as a root element (parsed again when it is not one). */
  private static TextElement root(Advertisement adv) throws IOException {
    Document d = adv.getDocument(MimeMediaType.XMLUTF8);
    if (d instanceof TextElement) {
      return (TextElement) d;
    }
    return XmlDocument.parse(d.getStream());
  }

  /** Same type and ID (or, without an ID, same text) give the same key. */
  static String key(Advertisement adv) throws IOException {
    TextElement r = root(adv);
    ID id = adv.getID();
    String basis = r.getName() + "|" + (id == null || id == ID.nullID ? r.toString() : id.toString());
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      byte[] h = md.digest(basis.getBytes(StandardCharsets.UTF_8));
      StringBuilder s = new StringBuilder();
      for (byte b : h) {
        s.append(String.format("%02x", b & 0xff));
      }
      return s.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /** Whether a child element named attribute has a text matching value ('*' matches any run of characters). */
  static boolean matches(Advertisement adv, String attribute, String value) throws IOException {
    if (attribute == null) {
      return true;
    }
    Pattern p = value == null ? null : glob(value);
    for (Enumeration e = root(adv).getChildren(); e.hasMoreElements();) {
      TextElement c = (TextElement) e.nextElement();
      if (c.getName().equals(attribute)) {
        String text = c.getTextValue() == null ? "" : c.getTextValue();
        if (p == null || p.matcher(text).matches()) {
          return true;
        }
      }
    }
    return false;
  }

  static Pattern glob(String value) {
    String[] parts = value.split("\\*", -1);
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        re.append(".*");
      }
      re.append(Pattern.quote(parts[i]));
    }
    return Pattern.compile(re.toString(), Pattern.DOTALL);
  }

  // ---- local cache

  public void publish(Advertisement adv) throws IOException {
    publish(adv, typeOf(adv));
  }

  public void publish(Advertisement adv, int type) throws IOException {
    publish(adv, type, DEFAULT_LIFETIME, DEFAULT_EXPIRATION);
  }

  public void publish(Advertisement adv, int type, long lifetime, long expiration) throws IOException {
    String k = key(adv);
    synchronized (cache) {
      typeCache(type).put(k, new Entry(adv, lifetime, expiration));
    }
  }

  private Map<String, Entry> typeCache(int type) {
    Map<String, Entry> m = cache.get(type);
    if (m == null) {
      m = new LinkedHashMap<String, Entry>();
      cache.put(type, m);
    }
    return m;
  }

  public Enumeration<Advertisement> getLocalAdvertisements(int type, String attribute, String value) throws IOException {
    List<Advertisement> found = new ArrayList<Advertisement>();
    long now = System.currentTimeMillis();
    synchronized (cache) {
      for (Iterator<Entry> it = typeCache(type).values().iterator(); it.hasNext();) {
        Entry e = it.next();
        if (e.lifetimeEnd < now) {
          it.remove();
        } else if (matches(e.adv, attribute, value)) {
          found.add(e.adv);
        }
      }
    }
    return Collections.enumeration(found);
  }

  public void flushAdvertisements(String id, int type) throws IOException {
    synchronized (cache) {
      if (id == null) {
        typeCache(type).clear();
        return;
      }
      for (Iterator<Entry> it = typeCache(type).values().iterator(); it.hasNext();) {
        ID advId = it.next().adv.getID();
        if (advId != null && id.equals(advId.toString())) {
          it.remove();
        }
      }
    }
  }

  private Entry entry(Advertisement adv) {
    try {
      String k = key(adv);
      synchronized (cache) {
        for (Map<String, Entry> m : cache.values()) {
          if (m.containsKey(k)) {
            return m.get(k);
          }
        }
      }
    } catch (IOException e) {
      // no key, no entry
    }
    return null;
  }

  public long getAdvLifeTime(Advertisement adv) {
    Entry e = entry(adv);
    return e == null ? -1 : Math.max(0, e.lifetimeEnd - System.currentTimeMillis());
  }

  public long getAdvExpirationTime(Advertisement adv) {
    Entry e = entry(adv);
    return e == null ? -1 : e.expiration;
  }

  // ---- shared folder

  public void remotePublish(Advertisement adv) {
    remotePublish(adv, typeOf(adv));
  }

  public void remotePublish(Advertisement adv, int type) {
    remotePublish(adv, type, DEFAULT_EXPIRATION);
  }

  /** Writes the advertisement to the group's shared folder, where it stays until its expiration passes. */
  public void remotePublish(Advertisement adv, int type, long expiration) {
    try {
      File dir = folder(type);
      String k = key(adv);
      File tmp = File.createTempFile(".pub", ".tmp", dir);
      Files.write(tmp.toPath(), root(adv).toString().getBytes(StandardCharsets.UTF_8));
      long now = System.currentTimeMillis();
      long end = expiration <= 0 || now + expiration < 0 ? now + DEFAULT_EXPIRATION : now + expiration;
      tmp.setLastModified(end);
      Files.move(tmp.toPath(), new File(dir, k + ".xml").toPath(), StandardCopyOption.REPLACE_EXISTING,
          StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      System.err.println("remote publish failed: " + e);
    }
  }

  /**
   * The unexpired advertisements of the shared folder that match, at most threshold of them (all when
   * threshold &lt;= 0), each with the time left until its expiry.
   */
  Map<Advertisement, Long> search(int type, String attribute, String value, int threshold) {
    Map<Advertisement, Long> found = new LinkedHashMap<Advertisement, Long>();
    File[] files = folder(type).listFiles();
    if (files == null) {
      return found;
    }
    // the latest written first, so a threshold keeps the newest advertisements
    final Map<File, Long> times = new HashMap<File, Long>();
    for (File f : files) {
      times.put(f, f.lastModified());
    }
    java.util.Arrays.sort(files, (a, b) -> Long.compare(times.get(b), times.get(a)));
    List<PeerID> livePeers = type == PEER ? Peer.live(group.memberFolder()) : null;
    long now = System.currentTimeMillis();
    for (File f : files) {
      if (f.getName().startsWith(".") || !f.getName().endsWith(".xml")) {
        continue;
      }
      if (times.get(f) < now) {
        f.delete();
        continue;
      }
      try {
        byte[] bytes = Files.readAllBytes(f.toPath());
        Advertisement a = AdvertisementFactory.newAdvertisement(XmlDocument.parse(new ByteArrayInputStream(bytes)));
        if (livePeers != null && a instanceof PeerAdvertisement
            && !livePeers.contains(((PeerAdvertisement) a).getPeerID())) {
          continue;
        }
        if (matches(a, attribute, value)) {
          found.put(a, times.get(f) - now);
          if (threshold > 0 && found.size() >= threshold) {
            break;
          }
        }
      } catch (IOException | RuntimeException e) {
        // a file being replaced, or a type this process has not registered: skipped
      }
    }
    return found;
  }

  public int getRemoteAdvertisements(String peerid, final int type, final String attribute, final String value,
      final int threshold, final DiscoveryListener listener) {
    final int qid = queryIds.incrementAndGet();
    queries.submit(() -> {
      Map<Advertisement, Long> found = search(type, attribute, value, threshold);
      for (Map.Entry<Advertisement, Long> a : found.entrySet()) {
        try {
          // kept in the local cache until its remote expiry, so an advertisement no longer republished goes
          publish(a.getKey(), type, a.getValue(), a.getValue());
        } catch (IOException e) {
          // cannot happen for the in-memory cache
        }
      }
      if (found.isEmpty()) {
        return;
      }
      DiscoveryEvent ev = new DiscoveryEvent(this, new DiscoveryResponseMsg(new ArrayList<Advertisement>(found.keySet())), qid);
      if (listener != null) {
        fire(listener, ev);
      }
      for (DiscoveryListener l : listeners) {
        fire(l, ev);
      }
    });
    return qid;
  }

  private static void fire(DiscoveryListener l, DiscoveryEvent ev) {
    try {
      l.discoveryEvent(ev);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  public void addDiscoveryListener(DiscoveryListener listener) {
    listeners.add(listener);
  }

  public boolean removeDiscoveryListener(DiscoveryListener listener) {
    return listeners.remove(listener);
  }
}
