/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

/** TCP transport settings; kept in the platform config (pipes use free loopback ports). */
public class TcpConfigurator extends Configurator {
  public TcpConfigurator() { super("tcp"); }
  public void enable() { set("enabled", true); }
  public void disable() { set("enabled", false); }
  public void setPort(int port) { set("port", port); }
  public void setServerEnabled(boolean b) { set("serverEnabled", b); }
  public void setServer(String s) { set("server", s); }
  public void setMulticastAddr(String s) { set("multicastAddr", s); }
  public void setMulticastPort(int p) { set("multicastPort", p); }
  public void setMulticastSize(int s) { set("multicastSize", s); }
  public void setMulticastState(boolean b) { set("multicast", b); }
  public void setInterfaceAddress(String s) { set("interfaceAddress", s); }
}
