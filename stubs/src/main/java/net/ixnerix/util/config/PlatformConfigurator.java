/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.io.IOException;
import java.util.List;

/** Boot-strap lists would come from a web address; this platform stays on loopback and has none. */
public class PlatformConfigurator {
  public static List loadBootStrap(String url) throws IOException {
    throw new IOException("no boot-strap list: peers meet over loopback and the shared network folder");
  }
}
