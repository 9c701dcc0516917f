/*
 * Defines a node advertisement for the peer-to-peer layer's XML documents, carrying a node's
 * advertisement ID, version, availability, role, load, peer ID, pipe ID, IP address and FTP port.
 * getDocument writes these as child elements of a root named ADV_TYPE. initialize reads them back
 * by handing each child to handleElement. A static block registers an Instantiator with
 * AdvertisementFactory so the factory can build this type from documents with that root name.
 * Equality and hashing use the advertisement ID, and ordering also looks at peer ID and version.
 */
package bririRia.impl.networkModule.jxta;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Attributable;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.StructuredDocumentFactory;
import net.ixnerix.document.StructuredTextDocument;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;

public class NodeAdvertisement extends Advertisement 
        implements Comparable<NodeAdvertisement>, Cloneable, Serializable {
    
    /**
     * Root element name; the parsing constructors, initialize and the factory registration all
     * check against it.
     */
    public static final String ADV_TYPE = "jxta:NodeAdvertisement";
    /**
     * Every element tag shares this prefix, so for example the version element is named
     * NodeAdvertisement-version.
     */
    public static final String PREFIX = "NodeAdvertisement-";
    public static final String ID_TAG = PREFIX + "ID";
    public static final String VERSION_TAG = PREFIX + "version";
    public static final String AVAILABLE_TAG = PREFIX + "available";
    public static final String TYPE_TAG = PREFIX + "type";
    public static final String ROLE_TAG = PREFIX + "role";
    public static final String LOAD_TAG = PREFIX + "load";
    public static final String PEER_ID_TAG = PREFIX + "peer_id";
    public static final String PIPE_ID_TAG = PREFIX + "pipe_id";
    public static final String IP_ADDRESS_TAG = PREFIX + "ip_address";
    public static final String FTP_PORT_TAG = PREFIX + "ftp_port";
    
    /**
     * Tags returned by getIndexFields; load, availability, pipe ID, IP address and FTP port are
     * not among them.
     */
    private static final String[] INDEXABLE_FILEDS = { ID_TAG, VERSION_TAG, TYPE_TAG,
        ROLE_TAG, PEER_ID_TAG };

    static {
        AdvertisementFactory.registerAdvertisementInstance(
                getAdvertisementType(), 
                new Instantiator());
    }        
    
    /**
     * Set by NodeAdvertisementUtil from version, group and peer; it drives equals, hashCode and
     * the fallback ordering in compareTo.
     */
    private ID id;
    private long version;  //used for mutability
    private boolean available;
    private int role;
    private double load;
    private String peerID;
    private String pipeID;
    private String ipAddress;
    private int ftpPort;
    
    /**
     * Construct an empty node advertisement.
     */
    public NodeAdvertisement() {
        // Starts with the null ID object rather than a Java null, so getID().toString() works
        // before an ID is set; the other fields keep Java defaults (version 0, unavailable, null
        // strings).
        id = ID.nullID;
    }

    /**
     * Field-by-field copy; the ID and string fields are shared with the source, not duplicated.
     */
    public NodeAdvertisement(final NodeAdvertisement nodeADV) {
        this.id			= nodeADV.id;
        this.version            = nodeADV.version;
        this.available          = nodeADV.available;
        this.role               = nodeADV.role;
        this.load               = nodeADV.load;
        this.peerID             = nodeADV.peerID;
        this.pipeID             = nodeADV.pipeID;
        this.ipAddress          = nodeADV.ipAddress;
        this.ftpPort            = nodeADV.ftpPort;
    }
    
    /**
     * Construct an advertisement with nothing other than the id set.
     * 
     * @param id the id to set.
     */
    public NodeAdvertisement(final ID id) {
        this.id = id;
    }
    
    /**
     * Construct a Node advertisement from XML document
     *
     * @param root the element to be converted into a
     * NodeAdvertisement
     */
    public NodeAdvertisement(Element root) {
        // The root must be a TextElement; its name is checked here and again inside initialize.
        TextElement doc = (TextElement) root;
        
        if (!getAdvertisementType().equals(doc.getName())) {
            throw new IllegalArgumentException("Could not construct : " + 
                    getClass().getName() + 
                    "from doc containing a " + doc.getName());
        }
        
        initialize(doc);
    }
    
    /**
     * Parses the stream as UTF-8 XML; a root not named ADV_TYPE is rejected by initialize with
     * IllegalArgumentException.
     */
    public NodeAdvertisement(InputStream stream) throws IOException{
        StructuredTextDocument doc = (StructuredTextDocument) 
                StructuredDocumentFactory.newStructuredDocument(
                MimeMediaType.XMLUTF8, stream);
        initialize(doc);
    }
    
    /**
     * Writes elements in a fixed order, including a type element that handleElement ignores on the
     * way back in. Numbers and booleans become text by concatenation, e.g. load 0.5 becomes "0.5",
     * which Double.parseDouble reads back.
     */
    public Document getDocument(MimeMediaType encodeAs) {
        StructuredDocument adv =
            StructuredDocumentFactory.newStructuredDocument(encodeAs, getAdvertisementType());
    
        if (adv instanceof Attributable) {
            // insert an xmlns:jxta attribute
            ((Attributable)adv).addAttribute("xmlns:jxta", "http://jxta.org");
        }        
        
        Element e;        

        e = adv.createElement(ID_TAG, getID().toString());
        adv.appendChild(e);
        
        e = adv.createElement(VERSION_TAG, 		version + "");
        adv.appendChild(e);
        
        e = adv.createElement(AVAILABLE_TAG, available + "");
        adv.appendChild(e);
        
        e = adv.createElement(TYPE_TAG, getAdvertisementType());
		adv.appendChild(e);
        
        e = adv.createElement(ROLE_TAG, role + "");
        adv.appendChild(e);
        
        e = adv.createElement(LOAD_TAG, load + "");
        adv.appendChild(e);
        
        e = adv.createElement(PEER_ID_TAG, peerID);
        adv.appendChild(e);
        
        e = adv.createElement(PIPE_ID_TAG, pipeID);
        adv.appendChild(e);
        
        e = adv.createElement(IP_ADDRESS_TAG, ipAddress);
        adv.appendChild(e);
        
        e = adv.createElement(FTP_PORT_TAG, ftpPort + "");
        adv.appendChild(e);
                
        return adv;
    }

    public ID getID() {
        return id;
    }

    public void setID(ID id) {
        this.id = id==null ? null:id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public double getLoad() {
        return load;
    }

    public void setLoad(double load) {
        this.load = load;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPeerID() {
        return peerID;
    }

    public void setPeerID(String peerID) {
        this.peerID = peerID;
    }

    public String getPipeID() {
        return pipeID;
    }

    public void setPipeID(String pipeID) {
        this.pipeID = pipeID;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    /**
     * Maps one child element to a field by tag name and returns false for unknown tags. Bad
     * numbers surface as NumberFormatException. A malformed or unknown-type ID is reported as
     * IllegalArgumentException with the offending text.
     */
    protected boolean handleElement(TextElement elem) {
        String name = elem.getName();
        
        if (name.equals(ID_TAG)) {
            try {
                URI idURI = new URI(elem.getTextValue());
                setID(IDFactory.fromURI(idURI));
                return true;
            } catch (URISyntaxException badID) {
                throw new IllegalArgumentException("unknown ID format in advertisement: " +
						   elem.getTextValue());
            } catch (ClassCastException badID) {
                throw new IllegalArgumentException("Id is not a known id type: " +
						   elem.getTextValue());
            }
        }
        
        if (name.equals(VERSION_TAG)) {
            setVersion(Long.parseLong(elem.getTextValue()));
            return true;
        }
        
        if (name.equals(AVAILABLE_TAG)) {
            setAvailable(Boolean.parseBoolean(elem.getTextValue()));
            return true;
        }
        
        // The type element only repeats the fixed type name, so it is accepted without changing
        // state.
        if (name.equals(TYPE_TAG)) {
            return true;
        }
        
        if (name.equals(ROLE_TAG)) {
            setRole(Integer.parseInt(elem.getTextValue()));
            return true;
        }
        
        if (name.equals(LOAD_TAG)) {
            setLoad(Double.parseDouble(elem.getTextValue()));
            return true;
        }
        
        if (name.equals(PEER_ID_TAG)) {
            setPeerID(elem.getTextValue());
            return true;
        }
        
        if (name.equals(PIPE_ID_TAG)) {
            setPipeID(elem.getTextValue());
            return true;
        }
        
        if (name.equals(IP_ADDRESS_TAG)) {
            setIpAddress(elem.getTextValue());
            return true;
        }
        
        if (name.equals(FTP_PORT_TAG)) {
            setFtpPort(Integer.parseInt(elem.getTextValue()));
            return true;
        }
                
        return false;
    }
    
    /**
     * Rejects non-text roots and a wrong root name, then feeds every child to handleElement in
     * document order, so a later duplicate tag overwrites an earlier one. Unknown tags are logged
     * and skipped. Missing tags leave fields as they were; after the Element constructor that
     * means a null id.
     */
    protected void initialize(Element root) {
        if (!TextElement.class.isInstance(root)) {
            throw new IllegalArgumentException(getClass().getName() + " only supports TextElement");
        }
        
        TextElement doc = (TextElement) root;
        if (!doc.getName().equals(getAdvertisementType()))
            throw new IllegalArgumentException("Could not construct : " + getClass().getName() +
                "from doc containing a " + doc.getName());
	
        Enumeration elements = doc.getChildren();
        
        while (elements.hasMoreElements()) {
            TextElement elem = (TextElement) elements.nextElement();
            if (!handleElement(elem)) {
                Logger.getLogger(NodeAdvertisement.class.getName()).log(Level.SEVERE,
                        "Unhandleded element '"+elem.getName()+"' in "+doc.getName());
            }
        }
    }

    @Override
    public final String[] getIndexFields() {
        return INDEXABLE_FILEDS;
    }

    /**
     * Equal when the advertisement IDs match; version, peer ID and the other fields are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        
        if (obj instanceof NodeAdvertisement) {
            NodeAdvertisement adv = (NodeAdvertisement)obj;
    
            return getID().equals(adv.getID());
        }
        return false;
    }

    /**
     * Hashes the ID's string form; a null id gives 37 * 3 = 111.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + (this.id != null ? this.id.toString().hashCode() : 0);
        return hash;
    }

    /**
     * Equal advertisements give 0. For the same peer ID the higher version sorts first: this at
     * version 2 against other at 5 gives 5 - 2 = 3, placing this after other. Otherwise order
     * falls back to comparing the ID strings.
     */
    @Override
    public int compareTo(NodeAdvertisement other) {
        if (equals(other))
            return 0;
        else {
            if (getPeerID().equals(other.getPeerID()))
                return (int)(other.version - version);
            else
                return getID().toString().compareTo(other.getID().toString());
        }
    }
    
    /**
     * Starts from Object.clone's field-by-field copy, then passes the fields through their setters
     * on the copy.
     */
    public NodeAdvertisement clone() throws CloneNotSupportedException{
        NodeAdvertisement clone = (NodeAdvertisement)super.clone();
        clone.setID(getID());
        clone.setVersion(getVersion());
        clone.setAvailable(clone.isAvailable());
        clone.setRole(getRole());
        clone.setLoad(getLoad());
        clone.setPeerID(getPeerID());
        clone.setPipeID(getPipeID());
        clone.setIpAddress(getIpAddress());
        clone.setFtpPort(getFtpPort());
        
        return clone;
    }
    
    /**
     * Returns the advertisement type
     *
     * @return String the type name
     */
    public static String getAdvertisementType() {
        return ADV_TYPE;
    }
    
    /**
     * Overide this from Advertisement
     */
    public String getAdvType() {
        return getAdvertisementType();
    }
    
    /**
     * Increments the version of this advertisement.
     */
    public void incrVersion() {
        // Only the version number changes; the advertisement ID is not recomputed here.
        version++;
    }
    
    /**
     * Instantiators are used by the AdvertisementFactory to
     * construct various advertisements when reading them from
     * streams or extracting them from messages
     */
    public static class Instantiator implements AdvertisementFactory.Instantiator {
        
        /**
         * Returns the advertisement type for the instantiator.
         *
         * @return String the type of adv
         */
        public String getAdvertisementType() {
            return NodeAdvertisement.getAdvertisementType();
        }
        
        /**
         * Returns an empty advertisement to be popluated 
         * by the factory
         * 
         * @return Advertisement an empty instance
         */
        public Advertisement newInstance() {
            return new NodeAdvertisement();
        }
        
        /**
         * Returns an advertisement constructered out
         * of the inputed Document.
         * 
         * @param root Element - the document to create adv from
         * @return Advertisement an advertisement
         */
        public Advertisement newInstance(Element root) {
            return new NodeAdvertisement(root);
        }
    } 
}
