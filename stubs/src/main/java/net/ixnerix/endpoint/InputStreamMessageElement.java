/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import java.io.IOException;
import java.io.InputStream;

import net.ixnerix.document.MimeMediaType;

/** Reads the whole stream when made (callers close the stream right after sending). */
public class InputStreamMessageElement extends MessageElement {

    private final byte[] bytes;

    public InputStreamMessageElement(String name, MimeMediaType type, InputStream in, MessageElement sig) throws IOException {
        super(name, type);
        this.bytes = in == null ? new byte[0] : in.readAllBytes();
    }

    public byte[] getBytes(boolean copy) {
        return copy ? bytes.clone() : bytes;
    }
}
