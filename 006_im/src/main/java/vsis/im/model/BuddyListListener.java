package vsis.im.model;

/**
 * Diese Schnittstelle muss von Objekten implementiert werden, die auf &Auml;nderung 
 * an der BuddyList des Clients reagieren sollen.
 * 
 * @see BuddyList
 */
public interface BuddyListListener {

	/**
	 * Each callback receives the list that fired the event and the buddy concerned.
	 */
	public void buddyAdded(BuddyList buddyList, Buddy buddy);
	public void buddyRemoved(BuddyList buddyList, Buddy buddy);
	public void buddyChanged(BuddyList buddyList, Buddy buddy);
}
