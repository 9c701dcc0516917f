/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.platform;

import net.ixnerix.id.ID;

public abstract class ModuleSpecID extends ID { }
