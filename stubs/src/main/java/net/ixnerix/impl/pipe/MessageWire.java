/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * A message as bytes on a loopback connection: per element its namespace, name, MIME type, class and content.
 */
package net.ixnerix.impl.pipe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.InputStreamMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.MessageElement;
import net.ixnerix.endpoint.StringMessageElement;

public final class MessageWire {

    private static final byte STRING = 'S';
    private static final byte BYTES = 'B';
    private static final byte STREAM = 'I';

    private MessageWire() {
    }

    public static byte[] encode(Message msg) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        for (Iterator<String> nss = msg.getMessageNamespaces(); nss.hasNext();) {
            String ns = nss.next();
            for (Iterator<MessageElement> els = msg.getMessageElementsOfNamespace(ns); els.hasNext();) {
                MessageElement el = els.next();
                out.writeBoolean(true);
                out.writeUTF(ns);
                out.writeUTF(el.getElementName());
                out.writeUTF(el.getMimeType().toString());
                out.writeByte(el instanceof StringMessageElement ? STRING
                        : el instanceof InputStreamMessageElement ? STREAM : BYTES);
                byte[] bytes = el.getBytes(false);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
        out.writeBoolean(false);
        out.flush();
        return bos.toByteArray();
    }

    public static Message decode(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        Message msg = new Message();
        while (in.readBoolean()) {
            String ns = in.readUTF();
            String name = in.readUTF();
            MimeMediaType type = new MimeMediaType(in.readUTF());
            byte kind = in.readByte();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            MessageElement el;
            if (kind == STRING) {
                el = new StringMessageElement(name, new String(bytes, StandardCharsets.UTF_8), null);
            } else if (kind == STREAM) {
                el = new InputStreamMessageElement(name, type, new ByteArrayInputStream(bytes), null);
            } else {
                el = new ByteArrayMessageElement(name, type, bytes, null);
            }
            msg.addMessageElement(ns, el);
        }
        return msg;
    }

    /** Writes one frame: its length, then its bytes. */
    public static void writeFrame(DataOutputStream out, byte[] frame) throws IOException {
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    /** Reads one frame, or null at the end of the stream. */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        int len;
        try {
            len = in.readInt();
        } catch (java.io.EOFException e) {
            return null;
        }
        byte[] frame = new byte[len];
        in.readFully(frame);
        return frame;
    }
}
