/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.protocol;

import net.ixnerix.document.Advertisement;

public abstract class ConfigParams extends Advertisement { }
