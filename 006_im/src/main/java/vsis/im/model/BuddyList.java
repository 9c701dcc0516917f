package vsis.im.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import vsis.im.storage.Initializable;

/**
 * The BuddyList class encapsulates (with Buddy objects) information about the Buddies of this client.
 * <p>
 * Buddys can be added or deleted using <code>addBuddy</code> or <code>deleteBuddy</code>.
 * Listeners can be added or removed to the BuddyList with <code>addBuddyListener</code> or
 * <code>removeBuddyListener</code> to be notified about status changes.
 * 
 * @see vsis.im.model.Buddy
 * @see vsis.im.model.BuddyListener
 */
public class BuddyList
        implements
            Serializable,
            BuddyListener,
            Initializable {

    /**
     * serialVersionUID for serialization.
     */
    static final long serialVersionUID = -5404553172619454598L;

    /**
     * Der Name unter dem dieses Objekt persistent gespeichert wird.
     */
    public static final String PERSISTENT_NAME = "BuddyList";

    /**
     * The Buddys in the Buddylist
     */

    private Hashtable buddies = new Hashtable();

    /**
     * Die Liste der angemeldeten BuddyListListener.
     * <p>
     * Bei Änderungen der BuddyList werden alle angemeldeten BuddyListListener
     * benachrichtigt.
     */
    private transient Vector buddyListListenerList;

    /**
     * Init - registers self to all buddys
     * 
     */
    public void init() {
        // Buddy listener lists are transient and come back empty after deserialization, so the
        // list registers itself again to keep forwarding buddy changes. Removing first leaves
        // exactly one registration.
        Iterator i = buddies.values().iterator();
        while (i.hasNext()) {
            Buddy b = (Buddy) i.next();
            b.removeBuddyListener(this);
            b.addBuddyListener(this);
        }
    }

    /**
     * Adding a Buddy to the BuddyList
     * 
     * @param buddy
     *            The Buddy object to add.
     * @exception ModelException
     *                Wenn der Buddy schon in der BuddyList vorhanden ist.
     */
    public void addBuddy(Buddy buddy) throws ModelException {
        // Buddies are keyed by uuid, and Hashtable rejects null keys, so a buddy without a uuid
        // throws NullPointerException here. A second buddy with an existing uuid is rejected, not
        // replaced.
        if (!buddies.containsKey(buddy.getUuid())) {
            buddies.put(buddy.getUuid(), buddy);
            // The list listens to the buddy so that status and profile changes are forwarded as
            // buddyChanged.
            buddy.addBuddyListener(this);
            emitBuddyAdded(buddy);
        } else {
            throw new ModelException("The buddy \"" + buddy.getNick()
                    + "\" already exists in the BuddyList.");
        }
    }

    /**
     * Entfernt einen Buddy aus der Buddylist.
     * 
     * @param uuid
     *            Der uuid des Buddys, der entfernt werden soll
     * @throws ModelException
     *             Wenn der Buddy nicht in der BuddyList vorhanden ist.
     */
    public void deleteBuddy(String uuid) throws ModelException {
        Buddy b = (Buddy) buddies.get(uuid);
        if (b == null) {
            throw new ModelException("The buddy \"" + uuid
                    + "\" doesn't exist in the buddylist.");
        }
        // The buddy is removed before the event, so listeners no longer find it in the list.
        buddies.remove(uuid);
        b.removeBuddyListener(this);
        emitBuddyRemoved(b);

    }

    /**
     * Erzeugt eine Liste aller Buddys
     * 
     * @return Enummeration von allen Buddys
     */
    public Enumeration getBuddies() {
        // Hashtable enumeration order is unspecified; it is not insertion order.
        return buddies.elements();
    }

    /**
     * Get a Buddy from the BuddyList
     * 
     * @param uuid
     *            Der uuid des Buddys
     * @return Der Buddy
     * @throws ModelException
     *             Wenn der Buddy nicht in der BuddyList vorhanden ist
     */
    public Buddy getBuddy(String uuid) throws ModelException {
        if (buddies.containsKey(uuid)) {
            return (Buddy) buddies.get(uuid);
        } else {
            throw new ModelException(
                    "BuddyList: The buddy with the uuid: " + uuid
                            + " doesn't exist in the buddylist.");
        }
    }

    /**
     * Testet ob ein Buddy in der Buddylist ist
     * 
     * @param buddy
     *            Der Buddy der getestet wird
     * @return boolean
     */
    public boolean containsBuddy(Buddy buddy) {
        // Buddy does not override equals, so this is an identity check over all values, not a uuid
        // lookup.
        return buddies.containsValue(buddy);
    }

    /**
     * Fügt der Liste der angemeldeten BuddyListListener einen BuddyListListener
     * hinzu.
     * 
     * @param listener
     *            Der hinzuzufügende BuddyListListener.
     */
    public void addBuddyListener(BuddyListListener listener) {
        // The getter in the condition creates the transient list if it is null, so the field can
        // be used directly afterwards.
        if (!getBuddyListListenerList().contains(listener))
            buddyListListenerList.add(listener);
    }

    /**
     * Entfernt den BuddyListener von der Liste der beobachtenden
     * BuddyListListener.
     * 
     * @param listener
     *            Der zu entfernende BuddyListener.
     */
    public void removeBuddyListener(BuddyListener listener) {
        getBuddyListListenerList().remove(listener);
    }

    /**
     * Gibt die Liste der angemeldeten BuddyListListener zurück.
     * <p>
     * Wenn die Liste derzeit <code>null</code> ist, wird eine neue, leere Liste
     * erzeugt.
     * 
     * @return Die Liste der angemeldeten BuddyListListener. Da es sich um einen
     *         Vector handelt ist die Synchronisation gewährleistet.
     */
    protected Vector getBuddyListListenerList() {
        // The field is transient, so it is null after deserialization and is recreated empty.
        // Registered BuddyListListeners are never persisted.
        if (buddyListListenerList == null)
            buddyListListenerList = new Vector();
        return buddyListListenerList;
    }

    /**
     * Meldet das Hinzufügen des Buddys allen BuddyListListenern.
     * 
     * @param buddy
     *            Der hinzugefügte Buddy.
     */
    protected void emitBuddyAdded(Buddy buddy) {
        Enumeration buddyListenerList = getBuddyListListenerList().elements();
        while (buddyListenerList.hasMoreElements()) {
            BuddyListListener buddyListListener = (BuddyListListener) buddyListenerList
                    .nextElement();
            buddyListListener.buddyAdded(this, buddy);
        }
    }

    /**
     * Meldet das Löschen des Buddys allen BuddyListListenern.
     * 
     * @param buddy
     *            Der gelöschte Buddy.
     */
    protected void emitBuddyRemoved(Buddy buddy) {
        Enumeration buddyListenerList = getBuddyListListenerList().elements();
        while (buddyListenerList.hasMoreElements()) {
            BuddyListListener buddyListListener = (BuddyListListener) buddyListenerList
                    .nextElement();
            buddyListListener.buddyRemoved(this, buddy);
        }
    }

    /**
     * Meldet allen BuddyListListern einen &Auml;nderung am Buddy.
     * 
     * @param buddy
     *            Der ge&auml;nderte Buddy.
     */
    protected void emitBuddyChanged(Buddy buddy) {
        Enumeration buddyListenerList = getBuddyListListenerList().elements();
        while (buddyListenerList.hasMoreElements()) {
            BuddyListListener buddyListListener = (BuddyListListener) buddyListenerList
                    .nextElement();
            buddyListListener.buddyChanged(this, buddy);
        }
    }

    /**
     * Reagiert auf eine Statusänderung des Buddys.
     * 
     * @param buddy
     *            Der geänderte Buddy.
     * @param oldStatus
     *            Der alte Status des Buddys.
     */
    public void statusChanged(Buddy buddy, int oldStatus) {
        // oldStatus is dropped; list listeners only learn that the buddy changed.
        emitBuddyChanged(buddy);
    }

    /**
     * Reagiert auf eine Änderung am Profil des Buddys.
     * 
     * @param buddy
     *            Der geänderte Buddy.
     */
    public void profileChanged(Buddy buddy) {
        emitBuddyChanged(buddy);
    }

}
