/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.membership;

import net.ixnerix.credential.AuthenticationCredential;
import net.ixnerix.credential.Credential;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.exception.ProtocolNotSupportedException;

public interface MembershipService {
  Authenticator apply(AuthenticationCredential application) throws PeerGroupException, ProtocolNotSupportedException;
  Credential join(Authenticator authenticated) throws PeerGroupException;
  void resign() throws PeerGroupException;
}
