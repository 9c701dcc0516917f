/*
 * Holds one user's profile as a discovery advertisement and writes it out as a structured
 * document. Fields are filled through the setters, either directly or by
 * ProfileAdvertisementFactory when it parses a received document. getDocument writes each field as
 * a child element named by the factory's constants, then an Extensions element with one child per
 * stored ProfileExtension. A new instance starts with the current time, a freshly generated
 * ProfileAdvertisementID and an empty extension map, so it has an ID and a timestamp even if no
 * setter is called. Instances sort by timestamp.
 */
package vsis.im.profileadvertisement;

import java.util.HashMap;
import java.util.Iterator;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.StructuredDocumentFactory;
import net.ixnerix.id.ID;

import org.apache.log4j.Logger;

import vsis.im.profileadvertisement.extensions.ProfileExtension;

public class ProfileAdvertisement extends Advertisement implements Comparable {
    /**
     * Instance field, so each advertisement looks up its own logger reference.
     */
    Logger log = Logger.getLogger(ProfileAdvertisement.class);

    /**
     * The string fields start as empty strings, so getDocument writes an empty value for any field
     * that was never set.
     */
    private String name = "";

    private String nickName = "";

    private String publicKey = "";

    private String email = "";

    private ID uuid;

    private String pipeAdvertisment = "";

    private long timestamp;

    private String protocolVersion = "";

    /**
     * Maps an extension qualifier to its ProfileExtension; it is created in the constructor, so
     * addExtension and getExtension work on any instance.
     */
    private HashMap extensions = null;

    /**
     * @return qualifier for this advertisement type
     */
    public static String getAdvertisementType() {
        return "vsisim:PRADV";
    }

    /**
     * A second extension stored under the same qualifier replaces the first.
     */
    public void addExtension(String qualifier, ProfileExtension extension) {
        extensions.put(qualifier, extension);
    }

    /**
     * Returns null when nothing is stored under the qualifier.
     */
    public ProfileExtension getExtension(String qualifier) {
        return (ProfileExtension) extensions.get(qualifier);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPipeAdvertisment() {
        return pipeAdvertisment;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPipeAdvertisment(String pipeAdvertisment) {
        this.pipeAdvertisment = pipeAdvertisment;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Wraps the given string unchanged, replacing the ID the constructor generated; the string is
     * not checked.
     */
    public void setID(String id) {
        this.uuid = ProfileAdvertisementID.stringValue(id);
    }

    /**
     * For input such as "abc", parseLong throws NumberFormatException, a RuntimeException; it is
     * logged and the earlier timestamp is kept.
     */
    public void setTimestamp(String timestamp) {
        try {
            this.timestamp = Long.parseLong(timestamp);
        } catch (RuntimeException e) {
            log.error("Error while parsing timestamp: " + timestamp, e);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Constructor.
     */
    public ProfileAdvertisement() {
        super();
        timestamp = System.currentTimeMillis();
        uuid = new ProfileAdvertisementID();
        extensions = new HashMap();
    }

    @Override
    public Document getDocument(MimeMediaType arg0) {
        // The document is created with the advertisement type as its document type, and the child
        // elements below are appended in a fixed order.
        StructuredDocument doc = StructuredDocumentFactory.newStructuredDocument(arg0,
                getAdvertisementType());

        // TAGS:
        doc
           .appendChild(doc.createElement(ProfileAdvertisementFactory.XML_ELEMENT_NAME,
                this.getName()));
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_NICKNAME, this.getNickName()));
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_EMAIL, this.getEmail()));
        // The timestamp is written as a decimal string, the same form setTimestamp parses on the
        // way back.
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_TIMESTAMP, "" + getTimestamp()));
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_PIPEADV, this.getPipeAdvertisment()));
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_PUBLIC_KEY, this.getPublicKey()));
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_PROTOCOL_VERSION, this.getProtocolVersion()));

        // do not delete this! we need it for an indexsearch without
        // the uuid!!!
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_FAKE_ID,
           ProfileAdvertisementFactory.XML_ELEMENT_FAKE_ID_VAL));
        // The ID's toString value is written here, and setID reads it back when the factory parses
        // the document.
        doc.appendChild(doc.createElement(
           ProfileAdvertisementFactory.XML_ELEMENT_UUID, this.getID().toString()));
        Element extensionsElement = doc.createElement(ProfileAdvertisementFactory.XML_ELEMENT_EXTENSIONS);
        doc.appendChild(extensionsElement);
        // Iterates in HashMap order; each child is named by the extension's own getQualifier
        // rather than by the map key, and the extension writes its content into that element
        // itself.
        Iterator extensionsIter = extensions.keySet().iterator();
        while (extensionsIter.hasNext()) {
            ProfileExtension ext = (ProfileExtension) extensions.get(extensionsIter
               .next());
            Element extensionElement = doc.createElement(ext.getQualifier());
            extensionsElement.appendChild(extensionElement);
            ext.writeToElement(extensionElement);
        }

        return doc;
    }

    public ID getID() {
        return uuid;
    }

    /**
     * All four names are elements that getDocument writes; the FakeId element carries the same
     * constant value in every profile.
     */
    public String[] getIndexFields() {
        return new String[] {ProfileAdvertisementFactory.XML_ELEMENT_NAME,
                ProfileAdvertisementFactory.XML_ELEMENT_EMAIL,
                ProfileAdvertisementFactory.XML_ELEMENT_NICKNAME,
                ProfileAdvertisementFactory.XML_ELEMENT_FAKE_ID };
    }

    /**
     * Example: this timestamp 2000, other 1000 gives -1, so this one sorts first; equal timestamps
     * give 0, and any object that is not a ProfileAdvertisement also gives 0.
     */
    public int compareTo(Object arg0) {
        if (arg0 instanceof ProfileAdvertisement) {
            ProfileAdvertisement p = (ProfileAdvertisement) arg0;
            // newer timestamps first; compared without int overflow
            int rc = p.getTimestamp() < this.getTimestamp() ? -1
                    : (p.getTimestamp() == this.getTimestamp() ? 0 : 1);
            return rc;
        }
        return 0;
    }

    /**
     * Compares the string forms of both IDs ignoring case, so IDs that differ only in letter case
     * count as equal; a null argument gives false.
     */
    public boolean equals(ProfileAdvertisement name) {
        if (name != null) {
            boolean rc = name.getID().toString().equalsIgnoreCase(
               this.getID().toString());
            return rc;
        }
        return false;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocol) {
        this.protocolVersion = protocol;
    }

}
