/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The start of a bidirectional pipe or socket connection: each side sends its peer and pipe advertisements as XML.
 */
package net.ixnerix.impl.pipe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Document;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

public final class BiDiHandshake {

    private final PeerAdvertisement remotePeer;
    private final PipeAdvertisement remotePipe;

    private BiDiHandshake(PeerAdvertisement remotePeer, PipeAdvertisement remotePipe) {
        this.remotePeer = remotePeer;
        this.remotePipe = remotePipe;
    }

    public PeerAdvertisement getRemotePeer() {
        return remotePeer;
    }

    public PipeAdvertisement getRemotePipe() {
        return remotePipe;
    }

    /** Sends this side's advertisements, then reads the other side's. */
    public static BiDiHandshake exchange(PeerGroup group, PipeAdvertisement localPipe,
            DataInputStream in, DataOutputStream out) throws IOException {
        MessageWire.writeFrame(out, xml(group.getPeerAdvertisement()));
        MessageWire.writeFrame(out, xml(localPipe));
        byte[] peer = MessageWire.readFrame(in);
        byte[] pipe = MessageWire.readFrame(in);
        if (peer == null || pipe == null) {
            throw new IOException("connection closed during handshake");
        }
        return new BiDiHandshake((PeerAdvertisement) parse(peer), (PipeAdvertisement) parse(pipe));
    }

    /** A fresh unicast pipe advertisement of this side, named like the pipe it connects to. */
    public static PipeAdvertisement ownPipe(PeerGroup group, PipeAdvertisement target) {
        PipeAdvertisement own = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(
                PipeAdvertisement.getAdvertisementType());
        if (own == null) {
            return target;
        }
        own.setPipeID(IDFactory.newPipeID(group.getPeerGroupID()));
        own.setName(target.getName());
        own.setType(PipeService.UnicastType);
        return own;
    }

    private static byte[] xml(Advertisement adv) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Document doc = adv == null ? null : adv.getDocument(new MimeMediaType("text/xml"));
        if (doc != null) {
            doc.sendToStream(bos);
        }
        return bos.toByteArray();
    }

    private static Advertisement parse(byte[] xml) throws IOException {
        if (xml.length == 0) {
            return null;
        }
        return AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), new ByteArrayInputStream(xml));
    }
}
