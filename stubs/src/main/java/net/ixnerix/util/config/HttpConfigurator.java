/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

/** HTTP transport settings; kept in the platform config (this platform talks over loopback TCP only). */
public class HttpConfigurator extends Configurator {
  public HttpConfigurator() { super("http"); }
  public void enable() { set("enabled", true); }
  public void setPort(int port) { set("port", port); }
  public void setServerEnabled(boolean b) { set("serverEnabled", b); }
  public void setProxyEnabled(boolean b) { set("proxyEnabled", b); }
  public void setServer(String s) { set("server", s); }
  public void setInterfaceAddress(String s) { set("interfaceAddress", s); }
  public void setProxy(String s) { set("proxy", s); }
}
