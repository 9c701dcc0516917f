/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.util.Vector;

/** Rendezvous settings; "rdv.isRendezVous" makes the net peer group start as a rendezvous. */
public class RdvConfigurator extends Configurator {
  public RdvConfigurator() { super("rdv"); }
  public void setRendezVous(Vector v) { set("seeds", join(v)); }
  public void setIsRendezVous(boolean b) { set("isRendezVous", b); }
}
