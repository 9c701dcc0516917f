package vsis.im.model;

/**
 * Diese Schnittstelle muss von Objekten implementiert werden, die auf &Auml;nderung 
 * an Buddies reagieren sollen.
 * 
 * @see Buddy
 */
public interface BuddyListener {

	/**
	 * oldStatus is the value before setStatus; the new value is buddy.getStatus().
	 */
	public void statusChanged(Buddy buddy, int oldStatus);
	public void profileChanged(Buddy buddy);
    
}
