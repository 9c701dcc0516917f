/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

import java.util.Enumeration;

public interface Element {
  Object getKey();
  Object getValue();
  Enumeration getChildren();
  StructuredDocument getRoot();
  void appendChild(Element element);
}
