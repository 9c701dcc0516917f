/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Elements in the order added, each in a namespace ("" is the default namespace). */
public class Message {

    private final List<String> namespaces = new ArrayList<String>();
    private final List<MessageElement> elements = new ArrayList<MessageElement>();

    public Message() {
    }

    public void addMessageElement(MessageElement el) {
        addMessageElement(null, el);
    }

    public synchronized void addMessageElement(String namespace, MessageElement el) {
        namespaces.add(namespace == null ? "" : namespace);
        elements.add(el);
    }

    /** The first element of that name, in the default namespace first, else in any namespace. */
    public synchronized MessageElement getMessageElement(String name) {
        MessageElement el = getMessageElement("", name);
        for (int i = 0; el == null && i < elements.size(); i++) {
            if (elements.get(i).getElementName().equals(name)) {
                el = elements.get(i);
            }
        }
        return el;
    }

    public synchronized MessageElement getMessageElement(String namespace, String name) {
        String ns = namespace == null ? "" : namespace;
        for (int i = 0; i < elements.size(); i++) {
            if (namespaces.get(i).equals(ns) && elements.get(i).getElementName().equals(name)) {
                return elements.get(i);
            }
        }
        return null;
    }

    public synchronized Iterator<MessageElement> getMessageElements() {
        return new ArrayList<MessageElement>(elements).iterator();
    }

    public synchronized Iterator<String> getMessageNamespaces() {
        Set<String> set = new LinkedHashSet<String>(namespaces);
        return set.iterator();
    }

    public synchronized Iterator<MessageElement> getMessageElementsOfNamespace(String namespace) {
        String ns = namespace == null ? "" : namespace;
        List<MessageElement> list = new ArrayList<MessageElement>();
        for (int i = 0; i < elements.size(); i++) {
            if (namespaces.get(i).equals(ns)) {
                list.add(elements.get(i));
            }
        }
        return list.iterator();
    }
}
