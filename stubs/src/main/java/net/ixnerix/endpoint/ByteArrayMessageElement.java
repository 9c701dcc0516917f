/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import net.ixnerix.document.MimeMediaType;

public class ByteArrayMessageElement extends MessageElement {

    private final byte[] bytes;

    public ByteArrayMessageElement(String name, MimeMediaType type, byte[] bytes, MessageElement sig) {
        super(name, type);
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public long getByteLength() {
        return bytes.length;
    }

    public byte[] getBytes(boolean copy) {
        return copy ? bytes.clone() : bytes;
    }
}
