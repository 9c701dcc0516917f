/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

public interface StructuredDocument extends Document, Element {
  Element createElement(Object key);
  Element createElement(Object key, Object value);
}
