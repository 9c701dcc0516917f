/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.util.LinkedHashMap;
import java.util.Map;
import net.ixnerix.impl.protocol.PeerAdv;
import net.ixnerix.protocol.PeerAdvertisement;

/** Base of the configurators: keeps settings and writes them into a platform config advertisement. */
abstract class Configurator {
  private final String prefix;
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();

  Configurator(String prefix) {
    this.prefix = prefix;
  }

  void set(String key, Object value) {
    values.put(key, value);
  }

  static String join(java.util.Collection<?> items) {
    StringBuilder s = new StringBuilder();
    if (items != null) {
      for (Object o : items) {
        if (s.length() > 0) {
          s.append(' ');
        }
        s.append(o);
      }
    }
    return s.toString();
  }

  public void save(PeerAdvertisement adv) throws java.io.IOException {
    if (adv instanceof PeerAdv) {
      for (Map.Entry<String, Object> e : values.entrySet()) {
        ((PeerAdv) adv).setConfig(prefix + "." + e.getKey(), e.getValue());
      }
    }
  }
}
