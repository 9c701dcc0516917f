/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.document;

public interface TextElement extends Element {
  String getName();
  String getTextValue();
}
