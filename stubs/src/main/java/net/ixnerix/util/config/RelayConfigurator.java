/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.util.Vector;

/** Relay settings; kept in the platform config. */
public class RelayConfigurator extends Configurator {
  public RelayConfigurator() { super("relay"); }
  public void setClientEnabled(boolean b) { set("clientEnabled", b); }
  public void setHttpRelays(Vector v) { set("httpRelays", join(v)); }
  public void setTcpRelays(Vector v) { set("tcpRelays", join(v)); }
}
