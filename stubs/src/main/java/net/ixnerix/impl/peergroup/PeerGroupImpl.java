/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.peergroup;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.endpoint.EndpointService;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.impl.discovery.DiscoveryServiceImpl;
import net.ixnerix.impl.id.IdText;
import net.ixnerix.impl.membership.MembershipServiceImpl;
import net.ixnerix.impl.protocol.ModuleImplAdv;
import net.ixnerix.impl.protocol.PeerAdv;
import net.ixnerix.impl.protocol.PeerGroupAdv;
import net.ixnerix.impl.rendezvous.RendezVousServiceImpl;
import net.ixnerix.membership.MembershipService;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.rendezvous.RendezVousService;

/** A peer group as one peer sees it, with its own discovery, rendezvous, membership, pipe and endpoint services. */
public class PeerGroupImpl implements PeerGroup {
  private final Peer peer;
  private final PeerGroupAdv adv;
  private final PeerGroupImpl parent;
  private final PeerAdv peerAdv;
  private DiscoveryServiceImpl discovery;
  private RendezVousServiceImpl rendezvous;
  private MembershipServiceImpl membership;
  private PipeService pipes;
  private EndpointService endpoint;

  PeerGroupImpl(Peer peer, PeerGroupAdv adv, PeerGroupImpl parent) {
    this.peer = peer;
    this.adv = adv;
    this.parent = parent;
    this.peerAdv = peer.newPeerAdvertisement(adv.getPeerGroupID());
  }

  void start() {
    discovery = new DiscoveryServiceImpl(this);
    rendezvous = new RendezVousServiceImpl(this);
    membership = new MembershipServiceImpl(this);
    try {
      peer.registerLive(memberFolder());
    } catch (java.io.IOException e) {
      // the group works without its live entry; only the rendezvous views miss this peer
    }
    discovery.remotePublish(peerAdv, DiscoveryService.PEER);
    if (parent == null && peer.isRendezvousConfigured()) {
      rendezvous.startRendezVous();
    }
  }

  /** The shared sub-folder listing the live members of this group. */
  public String memberFolder() {
    return "members-" + adv.getPeerGroupID().getUniqueValue();
  }

  public Peer getPeer() { return peer; }

  public PeerGroup getParentGroup() { return parent; }

  public boolean isRendezvous() { return rendezvous.isRendezVous(); }

  public String getPeerGroupName() { return adv.getName(); }

  public String getPeerName() { return peer.getName(); }

  public PeerID getPeerID() { return peer.getPeerID(); }

  public PeerGroupID getPeerGroupID() { return adv.getPeerGroupID(); }

  public PeerGroupAdvertisement getPeerGroupAdvertisement() { return adv; }

  public PeerAdvertisement getPeerAdvertisement() { return peerAdv; }

  public DiscoveryService getDiscoveryService() { return discovery; }

  public synchronized PipeService getPipeService() {
    if (pipes == null) {
      pipes = new net.ixnerix.impl.pipe.PipeServiceImpl(this);
    }
    return pipes;
  }

  public RendezVousService getRendezVousService() { return rendezvous; }

  public MembershipService getMembershipService() { return membership; }

  public synchronized EndpointService getEndpointService() {
    if (endpoint == null) {
      endpoint = new net.ixnerix.impl.pipe.EndpointServiceImpl(this);
    }
    return endpoint;
  }

  public ModuleImplAdvertisement getAllPurposePeerGroupImplAdvertisement() throws Exception {
    return new ModuleImplAdv();
  }

  /** The group of this advertisement (the same ID gives the same group to every peer). */
  public PeerGroup newGroup(Advertisement pgAdv) throws PeerGroupException {
    if (!(pgAdv instanceof PeerGroupAdvertisement)) {
      throw new PeerGroupException("not a peer group advertisement: " + pgAdv);
    }
    PeerGroupAdvertisement a = (PeerGroupAdvertisement) pgAdv;
    if (a.getPeerGroupID() == null) {
      throw new PeerGroupException("the peer group advertisement has no group ID");
    }
    return started(a instanceof PeerGroupAdv ? (PeerGroupAdv) a
        : new PeerGroupAdv(a.getPeerGroupID(), a.getName(), a.getDescription()));
  }

  /** A new group (a new ID when gid is null) with this name and description, run by the all-purpose implementation. */
  public PeerGroup newGroup(PeerGroupID gid, Advertisement impl, String name, String description) throws PeerGroupException {
    if (gid == null) {
      gid = new IdText.Group(IdText.random());
    }
    return started(new PeerGroupAdv(gid, name, description));
  }

  private PeerGroup started(PeerGroupAdv a) {
    PeerGroupImpl g = peer.group(a, this);
    try {
      discovery.publish(g.getPeerGroupAdvertisement(), DiscoveryService.GROUP);
    } catch (java.io.IOException e) {
      // the local cache cannot fail
    }
    return g;
  }

  /** Stops the group for this peer: its live entries go, and a later newGroup starts it anew. */
  public void stopApp() {
    rendezvous.stopRendezVous();
    peer.unregisterLive(memberFolder());
    peer.forget(this);
  }

  public String toString() {
    return adv.getName() + " (" + adv.getPeerGroupID() + ")";
  }
}
