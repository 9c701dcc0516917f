package vsis.im.model;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import net.ixnerix.protocol.PipeAdvertisement;

import vsis.im.model.message.TextMessageBuffer;
import vsis.im.profileadvertisement.extensions.ProfileExtension;

/**
 * Repr&auml;sentiert einen Abonennten (genauer: enth&auml;lt Informationen
 * &uuml;ber einen solchen Abonennten).
 * <p>
 * &Auml;nderungen insbesondere an der Statusvariable werden an angemeldete
 * BuddyListener gesendet.
 * 
 * @see BuddyList
 * @see BuddyListener
 */
public class Buddy implements Serializable {

    /**
     * serialVersionUID f&uuml;r Serializable.
     */
    static final long serialVersionUID = 8121364880227432880L;

    /** Online */
    public static final int ONLINE = 1;
    /** Abwesend (z.Z. nicht erreichbar) */
    public static final int ABSENT = 2;
    /** Besch&auml;ftigt */
    public static final int BUSY = 3;
    /** Offline (also garnicht verbunden) */
    public static final int OFFLINE = 0;
    /**
     * Der (frei gew&auml;hlbare) Nick des Buddies.
     */
    private String nick;
    /**
     * Der tats&auml;chliche Name des (menschlichen) Buddies
     */
    private String name;
    /**
     * Die Emailadresse des Buddies.
     */
    private String email;
    /**
     * Der UUID des Buddies.
     * <p>
     * Diese UUID wird vom Client vergeben und bleibt bei Nick&auml;nderungen
     * erhalten (im Gegensatz zum Nick).
     */
    private String uuid;
    /**
     * Der &ouml;ffentliche Schl&uuml;ssel des Buddies.
     */
    private PublicKey publicKey;
    /**
     * Der Status des Buddies.
     */
    private int status = OFFLINE;
    /**
     * Das PipeAdvertisement des Buddies, verpackt in einem serialisierbaren
     * AdvertisementHolder.
     */
    private AdvertisementHolder pipeAdvertisement = new AdvertisementHolder(null);
    /**
     * Der Speicher der letzten Nachrichten f&uuml;r den Buddy.
     */
    private TextMessageBuffer textMessageBuffer = new TextMessageBuffer(this);
    /**
     * Zeitstempel der letzten ProfileAdvertisement-Suche.
     */
    private long profileTimestamp;
    /**
     * Verwaltet alle Nachrichten des Buddys.
     */
    private History history = new History();
    /**
     * Die Liste der angemeldeten BuddyListener.
     * <p>
     * Bei Änderungen am Buddy werden alle angemeldeten BuddyListeners
     * benachrichtigt.
     */
    private transient Vector buddyListenerList = new Vector();
    /**
     * The map of all extensions
     * 
     * Key is the qualifier, value is the extension
     */
    private HashMap extensions = new HashMap();
    /**
     * Der Namespace des Clients.
     */
    private String protocolVersion;

    /**
     * All fields start at their initializers: status OFFLINE, a holder wrapping null, an empty
     * history and no extensions.
     */
    public Buddy() {
    }

    /**
     * Liefert die Liste der angemeldeten BuddyListeners.
     * 
     * @return Die Liste der angemeldeten BuddyListeners.
     */
    public Vector getBuddyListenerList() {
        // buddyListenerList is transient, so it is null after deserialization and is recreated
        // empty here. Listeners such as BuddyList must register again, which BuddyList.init does.
        if (buddyListenerList == null) {
            buddyListenerList = new Vector();
        }
        return buddyListenerList;
    }

    /**
     * Liefert den Nick des Buddys.
     * 
     * @return Der Nick des Buddys.
     */
    public String getNick() {
        return nick;
    }

    /**
     * Setzt den Nick des Buddys. BuddyListener werden &uuml;ber den neuen Nick
     * benachrichtigt.
     * 
     * @param nick
     *            Der Nick des Buddys.
     */
    public void setNick(String nick) {
        this.nick = nick;
        // Listeners are notified after the field is set, so they read the new value. This fires
        // even when the value did not change.
        emitProfileChanged();
    }

    /**
     * Liefert den Namen des Buddys.
     * 
     * @return Der Name des Buddys.
     */
    public String getName() {
        return name;
    }

    /**
     * Setzt den Namen des Buddys. BuddyListener werden &uuml;ber den neuen Namen
     * benachrichtigt.
     * 
     * @param name
     *            Der Name des Buddys.
     */
    public void setName(String name) {
        this.name = name;
        // Same notification rule as setNick.
        emitProfileChanged();
    }

    /**
     * Liefert die Emailinformation des Buddys.
     * 
     * @return Die Email des Buddys als Zeichenkette.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Setzt die Emailinformation des Buddys. BuddyListener werden &uuml;ber die
     * neue Emailinformation benachrichtigt.
     * 
     * @param email
     *            Die Emailadresse des Buddys.
     */
    public void setEmail(String email) {
        this.email = email;
        emitProfileChanged();
    }

    /**
     * Liefert den UUID des Buddys.
     * 
     * @return Der UUID des Buddys.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Setzt den UUID des Buddys.
     * 
     * @param uuid
     *            Der UUID des Buddys.
     */
    public void setUuid(String uuid) {
        // No notification is sent here. BuddyList keys buddies by uuid, so a buddy whose uuid
        // changes after being added stays under its old key.
        this.uuid = uuid;
    }

    /**
     * Liefert den publicKey des Buddys.
     * 
     * @return Der publicKey des Buddys.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Setzt den publicKey des Buddys.
     * 
     * @param publicKey
     *            Der publicKey des Buddys.
     */
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Liefert den Status des Buddys.
     * 
     * @return Der Status des Buddys.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Setzt den Status des Buddys. BuddyListener werden &uuml;ber den neuen
     * Status benachrichtigt.
     * 
     * @param status
     *            Der Status des Buddys.
     */
    public void setStatus(int status) {
        // The previous value is kept so listeners receive it. statusChanged fires even when the
        // new status equals the old one. The expected values are OFFLINE(0), ONLINE(1), ABSENT(2)
        // and BUSY(3), but any int is stored.
        int oldStatus = this.status;
        this.status = status;
        emitStatusChanged(oldStatus);
    }

    /**
     * Returns the PipeAdvertisement.
     * 
     * @return the PipeAdvertisement.
     */
    public PipeAdvertisement getPipeAdvertisement() {
        // Returns null when the holder wraps null. A stored advertisement of any other type makes
        // this cast throw ClassCastException.
        return (PipeAdvertisement) pipeAdvertisement.getAdvertisement();
    }

    /**
     * Sets the pipeAdvertisement.
     * 
     * @param pipeAdvertisement
     *            The pipeAdvertisement to set
     */
    public void setPipeAdvertisement(PipeAdvertisement pipeAdvertisement) {
        // A new holder is created on each call so the advertisement is serialized as XML together
        // with the Buddy.
        this.pipeAdvertisement = new AdvertisementHolder(pipeAdvertisement);
    }

    /**
     * Liefert den TextMessageBuffer.
     * 
     * @return der TextMessageBuffer.
     */
    public TextMessageBuffer getTextMessageBuffer() {
        return textMessageBuffer;
    }

    /**
     * Setzt den TextMessageBuffer.
     * 
     * @param textMessageBuffer
     *            der zu setzende TextMessageBuffer.
     */
    public void setTextMessageBuffer(TextMessageBuffer textMessageBuffer) {
        this.textMessageBuffer = textMessageBuffer;
    }

    /**
     * Liefert zur&uuml;ck ob der Buddy gerade Offline ist.
     * 
     * @return ob der Buddy gerade Offline ist.
     */
    public boolean isOffline() {
        // Only OFFLINE(0) counts as offline; ABSENT and BUSY both count as reachable here.
        if (this.getStatus() != Buddy.OFFLINE)
            return false;
        else
            return true;
    }

    /**
     * Liefert den Zeitstempel der letzten ProfileAdvertisement-Suche zur&uuml;ck.
     * @return Der Zeitstempel der letzten ProfileAdvertisement-Suche zur&uuml;ck.
     */
    public long getProfileTimestamp() {
        return profileTimestamp;
    }

    /**
     * Setzt den Zeitstempel der letzten ProfileAdvertisement-Suche.
     * @param profileTimestamp Der Zeitstempel der letzten ProfileAdvertisement-Suche.
     */
    public void setProfileTimestamp(long profileTimestamp) {
        this.profileTimestamp = profileTimestamp;
    }

    /**
     * Liefert die History-Objekt des Buddys.
     * 
     * @return Das History-Objekt des Buddys.
     */
    public History getHistory() {
        return history;
    }

    /**
     * Meldet einen BuddyListener an.
     * 
     * @param listener
     *            Der anzumeldende BuddyListener.
     */
    public void addBuddyListener(BuddyListener listener) {
        // contains uses equals, so a listener that is already registered is not added again and is
        // notified only once.
        if (!getBuddyListenerList().contains(listener))
            getBuddyListenerList().add(listener);
    }

    /**
     * Meldet einen BuddyListener ab.
     * 
     * @param listener
     *            Der abzumeldende BuddyListener.
     */
    public void removeBuddyListener(BuddyListener listener) {
        getBuddyListenerList().remove(listener);
    }

    /**
     * Benachrichtigt alle angemeldeten BuddyListeners &uuml;ber eine
     * Status&auml;nderung.
     * 
     * @param oldStatus
     *            der alte Status des Buddys.
     */
    protected void emitStatusChanged(int oldStatus) {
        // Listeners are called in registration order, on the thread that changed the buddy.
        Enumeration enumeration = getBuddyListenerList().elements();
        while (enumeration.hasMoreElements()) {
            BuddyListener buddyListener = (BuddyListener) enumeration
                    .nextElement();
            buddyListener.statusChanged(this, oldStatus);
        }
    }

    /**
     * Benachrichtigt alle angemeldeten BuddyListeners über das ändern des
     * Profils des Buddys.
     */
    protected void emitProfileChanged() {
        Enumeration enumeration = getBuddyListenerList().elements();
        while (enumeration.hasMoreElements()) {
            BuddyListener buddyListener = (BuddyListener) enumeration
                    .nextElement();
            buddyListener.profileChanged(this);
        }
    }

    /**
     * Liefert den Namespace zur&uuml;ck
     * 
     * @return "0" wenn kein Namespace gesetzt ist, sonst "1.0".
     */
    public String getProtocolVersion() {
        // Only whether protocolVersion is null matters; any non-null value reports "1.0".
        if (protocolVersion == null)
            return "0";
        else
            return "1.0";
    }

    /**
     * Adds an extension to this buddy
     * 
     * @param extension
     *            the extension
     */
    public void addExtension(ProfileExtension extension) {
        // A later extension with the same qualifier replaces the earlier one. The map is
        // serialized with the Buddy, so every extension must be Serializable.
        extensions.put(extension.getQualifier(), extension);
    }

    /**
     * Returns the extension for the given qualifier
     * 
     * @param qualifier
     *            the qualifier
     * @return the extension or null if no extension is set for this qualifier
     */
    public ProfileExtension getExtension(String qualifier) {
        return (ProfileExtension) extensions.get(qualifier);
    }

    /**
     * Returns a collection all qualifiers of extensions set
     * 
     * @return the qualifiers
     */
    public Collection getExtensionQualifiers() {
        // This is a live view of the map: later addExtension calls show up in it, and removing a
        // key from it removes that extension.
        return extensions.keySet();
    }
}
