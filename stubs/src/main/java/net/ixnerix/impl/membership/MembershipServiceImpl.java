/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.membership;

import net.ixnerix.credential.AuthenticationCredential;
import net.ixnerix.credential.Credential;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.exception.ProtocolNotSupportedException;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.impl.peergroup.PeerGroupImpl;
import net.ixnerix.membership.Authenticator;
import net.ixnerix.membership.MembershipService;

/** Open membership: every peer that applies may join. */
public class MembershipServiceImpl implements MembershipService {
  private final PeerGroupImpl group;
  private volatile boolean member;

  public MembershipServiceImpl(PeerGroupImpl group) {
    this.group = group;
  }

  public Authenticator apply(AuthenticationCredential application) throws PeerGroupException, ProtocolNotSupportedException {
    return new Authenticator() {
      public boolean isReadyForJoin() {
        return true;
      }
    };
  }

  public Credential join(Authenticator authenticated) throws PeerGroupException {
    if (authenticated == null || !authenticated.isReadyForJoin()) {
      throw new PeerGroupException("not ready to join " + group.getPeerGroupName());
    }
    member = true;
    return new Credential() {
      public StructuredDocument getDocument(MimeMediaType as) {
        XmlDocument d = new XmlDocument("Credential");
        d.appendChild(d.createElement("PeerGroupID", group.getPeerGroupID().toString()));
        d.appendChild(d.createElement("PeerID", group.getPeerID().toString()));
        d.appendChild(d.createElement("Name", group.getPeerName()));
        return d;
      }
    };
  }

  public void resign() throws PeerGroupException {
    member = false;
  }

  public boolean isMember() {
    return member;
  }
}
