/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.rendezvous;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import net.ixnerix.impl.peergroup.Peer;
import net.ixnerix.impl.peergroup.PeerGroupImpl;
import net.ixnerix.peer.PeerID;
import net.ixnerix.rendezvous.RendezVousService;
import net.ixnerix.rendezvous.RendezvousEvent;
import net.ixnerix.rendezvous.RendezvousListener;

/**
 * A rendezvous registers itself in the shared folder (rdv-&lt;group&gt;); the other peers of the group
 * count as connected to it while it lives. Listeners hear of connects and disconnects within a few seconds.
 */
public class RendezVousServiceImpl implements RendezVousService {
  private static final long POLL_MILLIS = 2000;

  private final PeerGroupImpl group;
  private final List<RendezvousListener> listeners = new CopyOnWriteArrayList<RendezvousListener>();
  private volatile boolean rendezvous;
  private Timer timer;
  private List<PeerID> lastRendezvous = new ArrayList<PeerID>();

  public RendezVousServiceImpl(PeerGroupImpl group) {
    this.group = group;
  }

  private String rdvFolder() {
    return "rdv-" + group.getPeerGroupID().getUniqueValue();
  }

  public synchronized void startRendezVous() {
    if (rendezvous) {
      return;
    }
    try {
      group.getPeer().registerLive(rdvFolder());
      rendezvous = true;
    } catch (IOException e) {
      System.err.println("cannot start as rendezvous: " + e);
    }
  }

  public synchronized void stopRendezVous() {
    group.getPeer().unregisterLive(rdvFolder());
    rendezvous = false;
  }

  public boolean isRendezVous() {
    return rendezvous;
  }

  public boolean isConnectedToRendezVous() {
    return !getLocalRendezVousView().isEmpty();
  }

  /** The live rendezvous of the group other than this peer. */
  public List<PeerID> getLocalRendezVousView() {
    List<PeerID> ids = Peer.live(rdvFolder());
    ids.remove(group.getPeerID());
    return ids;
  }

  /** For a rendezvous: the other live peers of the group that are not rendezvous; else none. */
  public List<PeerID> getLocalEdgeView() {
    if (!rendezvous) {
      return new ArrayList<PeerID>();
    }
    List<PeerID> ids = Peer.live(group.memberFolder());
    ids.removeAll(Peer.live(rdvFolder()));
    ids.remove(group.getPeerID());
    return ids;
  }

  public Enumeration getConnectedRendezVous() {
    return Collections.enumeration(getLocalRendezVousView());
  }

  public Enumeration getConnectedPeers() {
    return Collections.enumeration(getLocalEdgeView());
  }

  public void addListener(RendezvousListener listener) {
    listeners.add(listener);
    timer().schedule(new TimerTask() {
      public void run() {
        poll();
      }
    }, 0, POLL_MILLIS);
  }

  /** The listener hears of no further connects and disconnects. */
  public boolean removeListener(RendezvousListener listener) {
    return listeners.remove(listener);
  }

  /** With auto start, the peer becomes a rendezvous when no other one lives after period ms. */
  public void setAutoStart(boolean auto, long period) {
    if (!auto) {
      return;
    }
    timer().schedule(new TimerTask() {
      public void run() {
        if (!rendezvous && getLocalRendezVousView().isEmpty()) {
          startRendezVous();
        }
      }
    }, Math.max(0, period));
  }

  private synchronized Timer timer() {
    if (timer == null) {
      timer = new Timer("rendezvous " + group.getPeerGroupName(), true);
    }
    return timer;
  }

  private synchronized void poll() {
    List<PeerID> now = getLocalRendezVousView();
    for (PeerID id : now) {
      if (!lastRendezvous.contains(id)) {
        fire(new RendezvousEvent(this, RendezvousEvent.RDVCONNECT, id));
      }
    }
    for (PeerID id : lastRendezvous) {
      if (!now.contains(id)) {
        fire(new RendezvousEvent(this, RendezvousEvent.RDVDISCONNECT, id));
      }
    }
    lastRendezvous = now;
  }

  private void fire(RendezvousEvent ev) {
    for (RendezvousListener l : listeners) {
      try {
        l.rendezvousEvent(ev);
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }
}
