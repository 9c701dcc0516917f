/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import java.nio.charset.StandardCharsets;

import net.ixnerix.document.MimeMediaType;

public class StringMessageElement extends MessageElement {

    private final String value;

    public StringMessageElement(String name, CharSequence value, MessageElement sig) {
        super(name, new MimeMediaType("text/plain;charset=UTF-8"));
        this.value = value == null ? "" : value.toString();
    }

    public byte[] getBytes(boolean copy) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public String toString() {
        return value;
    }
}
