/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.credential;

import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.impl.document.XmlDocument;
import net.ixnerix.peergroup.PeerGroup;

/** An application to join a group, by a method (null: the default) with optional identity information. */
public class AuthenticationCredential implements Credential {
  private final PeerGroup group;
  private final String method;

  public AuthenticationCredential(PeerGroup group, String method, Element identityInfo) {
    this.group = group;
    this.method = method;
  }

  public StructuredDocument getDocument(MimeMediaType as) throws Exception {
    XmlDocument d = new XmlDocument("AuthenticationCredential");
    d.appendChild(d.createElement("Method", method));
    d.appendChild(d.createElement("PeerGroupID", group == null ? null : group.getPeerGroupID()));
    return d;
  }
}
