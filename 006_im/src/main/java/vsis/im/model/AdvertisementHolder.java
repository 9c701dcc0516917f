package vsis.im.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Document;
import net.ixnerix.document.MimeMediaType;

/**
 * Erzeugt ein
 * {@link net.ixnerix.document.Advertisement Advertisement} Objekt, welches mittels
 * der writeObject und readObject Methoden serialisiert werden kann (weil
 * {@link net.ixnerix.document.Advertisement Advertisement} die Schnittstelle
 * {@link java.io.Serializable Serializable} nicht implementiert).
 * 
 */
public class AdvertisementHolder implements Serializable {

    /**
     * {@link net.ixnerix.document.Advertisement Advertisement}.
     */
    Advertisement advertisement;

    /**
     * Erzeugt ein neues AdvertisementHolder Objekt.
     * 
     * @param advertisement
     *            {@link net.ixnerix.document.Advertisement Advertisement}.
     */
    public AdvertisementHolder(Advertisement advertisement) {
        // The advertisement may be null; Buddy creates its holder that way before any pipe
        // advertisement is known.
        this.advertisement = advertisement;
    }

    /**
     * Liefert das {@link net.ixnerix.document.Advertisement Advertisement}
     * zur&uuml;ck.
     * 
     * @return Das {@link net.ixnerix.document.Advertisement Advertisement}.
     */
    public Advertisement getAdvertisement() {
        // After deserialization this is the instance rebuilt by readObject, not the one originally
        // wrapped.
        return advertisement;
    }

    /**
     * Methode zum serialisieren von
     * {@link net.ixnerix.document.Advertisement Advertisement} Objekten.
     * <p>
     * Da {@link net.ixnerix.document.Advertisement Advertisement} nicht von der
     * Schnittstelle {@link java.io.Serializable Serializable} abgeleitet ist
     * m&uuml;ssen diese Objekte speziell behandelt werden.
     * 
     * @param out
     *            Der ObjectOutputStream.
     * @exception IOException
     *                Exception die beim Schreiben des ObjectOutputStreams
     *                aufgetreten ist.
     * @see #readObject(java.io.ObjectInputStream)
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only this one String goes into the stream, with no defaultWriteObject call, so
        // readObject must read exactly one String back. A null advertisement is written as the
        // empty string.
        String advertisementString = "";

        if (advertisement != null) {
            Document doc = advertisement
                    .getDocument(new MimeMediaType("text/xml"));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            doc.sendToStream(bout);
            // The XML bytes are decoded with the platform default charset, and readObject encodes
            // with the default charset again, so both ends must share it for non-ASCII text to
            // come through.
            advertisementString = new String(bout.toByteArray());
        }

        out.writeObject(advertisementString);
    }

    /**
     * Methode zum deserialisieren von
     * {@link net.ixnerix.document.Advertisement Advertisement} Objekten.
     * <p>
     * Da {@link net.ixnerix.document.Advertisement Advertisement} nicht von der
     * Schnittstelle {@link java.io.Serializable Serializable} abgeleitet ist
     * m&uuml;ssen diese Objekte speziell behandelt werden.
     * 
     * @param in
     *            Der ObjectInputStream.
     * @exception IOException
     *                Exception die beim lesen des ObjectInputStreams aufgetreten
     *                ist.
     * @exception ClassNotFoundException
     *                Exception die beim lesen des ObjectInputStreams aufgetreten
     *                ist, da die gew&uuml;nschte Klasse nicht existiert.
     * @see #writeObject(java.io.ObjectOutputStream)
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Must mirror writeObject: a single String holding the XML form of the advertisement.
        String advertisementString = (String) in.readObject();
        // The empty string is how writeObject writes a null advertisement.
        if (advertisementString.length() == 0)
            return;
        ByteArrayInputStream bin = new ByteArrayInputStream(advertisementString
                .getBytes());
        // Builds a new Advertisement from the XML text, using the same text/xml type that was used
        // when writing.
        advertisement = AdvertisementFactory.newAdvertisement(new MimeMediaType(
                "text/xml"), bin);
    }
}
