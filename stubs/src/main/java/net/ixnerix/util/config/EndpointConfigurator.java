/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

/** Endpoint settings; kept in the platform config. */
public class EndpointConfigurator extends Configurator {
  public EndpointConfigurator(int queueSize) {
    super("endpoint");
    set("queueSize", queueSize);
  }
}
