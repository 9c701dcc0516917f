/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.peergroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.id.ID;
import net.ixnerix.impl.NetFolder;
import net.ixnerix.impl.id.IdText;
import net.ixnerix.impl.protocol.PeerAdv;
import net.ixnerix.impl.protocol.PeerGroupAdv;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroupID;

/**
 * One peer: its home folder, ID (kept in the home), name and the groups it has started. Sub-folders of
 * the shared folder list the live members and rendezvous of each group (with their process id).
 */
public class Peer {
  public static final PeerGroupID NET_GROUP_ID = new IdText.Group("NetPeerGroup");
  public static final String NET_GROUP_NAME = "NetPeerGroup";
  public static final String NET_GROUP_DESCRIPTION = "NetPeerGroup by default";

  private static Peer defaultPeer;

  private final File home;
  private final PeerID peerId;
  private final String name;
  private final boolean rendezvousConfigured;
  private final Map<ID, PeerGroupImpl> groups = new LinkedHashMap<ID, PeerGroupImpl>();
  private final List<File> liveFiles = new ArrayList<File>();
  private final Thread cleanup;
  private volatile boolean stopped;

  /** The peer of system properties and the working folder; made once per process. */
  public static synchronized Peer defaultPeer() throws IOException {
    if (defaultPeer == null || defaultPeer.stopped) {
      defaultPeer = new Peer(null, null, false);
    }
    return defaultPeer;
  }

  /**
   * @param homeDir the home a program passes, or null for net.ixnerix.home, else .jxta in the working folder
   * @param givenName the name a program passes, used when neither a platform config nor net.ixnerix.peer.name names the peer
   * @param rendezvous whether the program starts this peer as a rendezvous
   */
  public Peer(File homeDir, String givenName, boolean rendezvous) throws IOException {
    if (homeDir == null) {
      String h = System.getProperty("net.ixnerix.home");
      homeDir = new File(h != null && h.length() > 0 ? h : ".jxta");
    }
    home = homeDir.getAbsoluteFile();
    home.mkdirs();
    peerId = loadPeerId(new File(home, "PeerID"));
    PeerAdv config = readConfig();
    String n = config == null ? null : config.getName();
    if (n == null || n.trim().length() == 0) {
      n = System.getProperty("net.ixnerix.peer.name");
    }
    if (n == null || n.trim().length() == 0) {
      n = givenName;
    }
    if (n == null || n.trim().length() == 0) {
      n = System.getProperty("user.name", "peer");
    }
    name = n;
    rendezvousConfigured = rendezvous
        || (config != null && "true".equals(config.getConfig("rdv.isRendezVous")));
    cleanup = new Thread(this::removeLiveFiles, "peer cleanup");
    Runtime.getRuntime().addShutdownHook(cleanup);
  }

  private static PeerID loadPeerId(File f) throws IOException {
    if (f.isFile()) {
      String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
      try {
        return PeerID.create(new URI(text));
      } catch (Exception e) {
        // unreadable: a new ID replaces it below
      }
    }
    PeerID id = new IdText.Peer(IdText.random());
    Files.write(f.toPath(), id.toString().getBytes(StandardCharsets.UTF_8));
    return id;
  }

  /** The platform config a configurator saved: in the home folder, else .jxta/PlatformConfig in the working folder. */
  private PeerAdv readConfig() {
    File f = new File(home, "PlatformConfig");
    if (!f.isFile()) {
      f = new File(".jxta", "PlatformConfig");
    }
    if (!f.isFile()) {
      return null;
    }
    try (InputStream in = new FileInputStream(f)) {
      Advertisement a = AdvertisementFactory.newAdvertisement(MimeMediaType.XMLUTF8, in);
      return a instanceof PeerAdv ? (PeerAdv) a : null;
    } catch (IOException e) {
      return null;
    }
  }

  public File getHome() { return home; }

  public PeerID getPeerID() { return peerId; }

  public String getName() { return name; }

  public boolean isRendezvousConfigured() { return rendezvousConfigured; }

  /** A file-name-safe key of this peer. */
  public String key() { return String.valueOf(peerId.getUniqueValue()); }

  public PeerAdv newPeerAdvertisement(PeerGroupID gid) {
    return new PeerAdv(peerId, gid, name);
  }

  /** The net peer group of this peer, started on first use. */
  public synchronized PeerGroupImpl netGroup() {
    return group(new PeerGroupAdv(NET_GROUP_ID, NET_GROUP_NAME, NET_GROUP_DESCRIPTION), null);
  }

  /** The group of this advertisement's ID: the one already started, else a new one. */
  public synchronized PeerGroupImpl group(PeerGroupAdv adv, PeerGroupImpl parent) {
    PeerGroupImpl g = groups.get(adv.getPeerGroupID());
    if (g == null) {
      g = new PeerGroupImpl(this, adv, parent);
      groups.put(adv.getPeerGroupID(), g);
      g.start();
    }
    return g;
  }

  /** Drops a stopped group, so the next request for its ID starts a new one. */
  synchronized void forget(PeerGroupImpl g) {
    groups.remove(g.getPeerGroupID());
  }

  /** Writes this peer's live entry (pid, peer ID, name) under the shared folder's sub-folder. */
  public synchronized File registerLive(String folder) throws IOException {
    File f = new File(NetFolder.sub(folder), key());
    String text = ProcessHandle.current().pid() + "\n" + peerId + "\n" + name + "\n";
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    liveFiles.add(f);
    return f;
  }

  public synchronized void unregisterLive(String folder) {
    File f = new File(NetFolder.sub(folder), key());
    f.delete();
    liveFiles.remove(f);
  }

  /** The peer IDs of the live entries of a sub-folder (entries of ended processes are removed). */
  public static List<PeerID> live(String folder) {
    List<PeerID> ids = new ArrayList<PeerID>();
    File[] files = NetFolder.sub(folder).listFiles();
    if (files == null) {
      return ids;
    }
    for (File f : files) {
      try {
        String[] lines = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n");
        long pid = Long.parseLong(lines[0].trim());
        if (!ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
          f.delete();
          continue;
        }
        ids.add(PeerID.create(new URI(lines[1].trim())));
      } catch (Exception e) {
        // a half-written or foreign file: skipped
      }
    }
    return ids;
  }

  private synchronized void removeLiveFiles() {
    for (File f : liveFiles) {
      f.delete();
    }
    liveFiles.clear();
  }

  /** Ends this peer: its live entries go, its groups stop answering as rendezvous. */
  public void stop() {
    stopped = true;
    removeLiveFiles();
    try {
      Runtime.getRuntime().removeShutdownHook(cleanup);
    } catch (IllegalStateException e) {
      // already shutting down
    }
  }
}
