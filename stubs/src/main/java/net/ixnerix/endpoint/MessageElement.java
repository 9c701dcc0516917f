/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.ixnerix.document.MimeMediaType;

/** One named, typed piece of a message; its content is held in memory as bytes. */
public abstract class MessageElement {

    private final String name;
    private final MimeMediaType type;

    protected MessageElement(String name, MimeMediaType type) {
        this.name = name == null ? "" : name;
        this.type = type == null ? new MimeMediaType("application/octet-stream") : type;
    }

    public String getElementName() {
        return name;
    }

    public MimeMediaType getMimeType() {
        return type;
    }

    /** The content; with copy false the element's own array (not to be changed). */
    public abstract byte[] getBytes(boolean copy);

    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(getBytes(false));
    }

    /** The content as text (JVM default charset, as the programs encode their byte elements). */
    public String toString() {
        return new String(getBytes(false));
    }
}
