/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.index.xpath;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Collects the paths of a parsed document, upper-cased: one per element (/A/B), one per non-empty
 * element text (/A/B='TEXT') and one per attribute (/A/B[@ATTR='VALUE']).
 */
public class DocumentParserCallback {

    final TreeSet paths = new TreeSet();
    final ArrayList elements = new ArrayList();
    final ArrayList texts = new ArrayList();

    public DocumentParserCallback() {
    }

    public TreeSet getPaths() {
	return paths;
    }

    String currentPath() {
	return (String) elements.get(elements.size() - 1);
    }

    public void startElement(String name) {
	String parent = elements.isEmpty() ? "" : currentPath();
	String path = parent + "/" + name.toUpperCase();
	elements.add(path);
	texts.add(new StringBuilder());
	paths.add(path);
    }

    public void attribute(String name, String value) {
	paths.add(currentPath() + "[@" + name.toUpperCase() + "='" + value.toUpperCase() + "']");
    }

    public void text(String text) {
	((StringBuilder) texts.get(texts.size() - 1)).append(text);
    }

    public void endElement() {
	String text = texts.remove(texts.size() - 1).toString().trim();
	String path = (String) elements.remove(elements.size() - 1);
	if (text.length() > 0) {
	    paths.add(path + "='" + text.toUpperCase() + "'");
	}
    }
}
