/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

/** Security settings; only the principal is kept in the platform config. */
public class SecurityConfigurator extends Configurator {
  public SecurityConfigurator(String principal, String password, Object cert) {
    super("security");
    set("principal", principal);
  }
}
