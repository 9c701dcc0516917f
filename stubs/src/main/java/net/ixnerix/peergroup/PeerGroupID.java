/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.peergroup;

import net.ixnerix.id.ID;

public abstract class PeerGroupID extends ID { }
