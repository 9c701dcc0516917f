/*
 * Stand-in for the JDK-internal "urn" URL handler the programs expect (sun.net.www.protocol.urn):
 * not the JDK's own class.
 */
package sun.net.www.protocol.urn;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/** Lets "urn:" URLs be made; such URLs name things and cannot be opened. */
public class Handler extends URLStreamHandler {
  /** Encodes the characters a URN may not hold (%XX, UTF-8). */
  public static String encodeURN(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  protected URLConnection openConnection(URL u) throws IOException {
    throw new IOException("a urn names something and cannot be opened: " + u);
  }
}
