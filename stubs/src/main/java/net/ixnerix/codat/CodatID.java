/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.codat;

import net.ixnerix.id.ID;

public abstract class CodatID extends ID { }
