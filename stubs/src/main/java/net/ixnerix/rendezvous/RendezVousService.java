/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.rendezvous;

import java.util.Enumeration;
import java.util.List;
import net.ixnerix.peer.PeerID;

/** Rendezvous status of one peer group, as the shared folder shows the live peers and rendezvous. */
public interface RendezVousService {
  void addListener(RendezvousListener listener);
  boolean removeListener(RendezvousListener listener);
  void startRendezVous();
  void stopRendezVous();
  void setAutoStart(boolean auto, long period);
  boolean isRendezVous();
  boolean isConnectedToRendezVous();
  List<PeerID> getLocalRendezVousView();
  List<PeerID> getLocalEdgeView();
  Enumeration getConnectedRendezVous();
  Enumeration getConnectedPeers();
}
