/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.peergroup;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.endpoint.EndpointService;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.membership.MembershipService;
import net.ixnerix.peer.PeerID;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.rendezvous.RendezVousService;

public interface PeerGroup {
  boolean isRendezvous();
  String getPeerGroupName();
  String getPeerName();
  PeerID getPeerID();
  PeerGroupID getPeerGroupID();
  PeerGroupAdvertisement getPeerGroupAdvertisement();
  PeerAdvertisement getPeerAdvertisement();
  DiscoveryService getDiscoveryService();
  PipeService getPipeService();
  RendezVousService getRendezVousService();
  MembershipService getMembershipService();
  EndpointService getEndpointService();
  ModuleImplAdvertisement getAllPurposePeerGroupImplAdvertisement() throws Exception;
  PeerGroup newGroup(Advertisement pgAdv) throws PeerGroupException;
  PeerGroup newGroup(PeerGroupID gid, Advertisement impl, String name, String description) throws PeerGroupException;
  void stopApp();

  /** The registry of running groups (kept per peer by this platform). */
  public static class GlobalRegistry { }
}
