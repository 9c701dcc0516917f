/*
 * Keeps, in arrival order, the advertisements that are still waiting for a reply. selectiveDequeue
 * removes and returns the first entry whose ID string matches, or null if none does.
 * getNotYetDequeued copies the remaining entries into a new array.
 */
package vsis.im.profileadvertisement.request;

import java.util.Vector;

import vsis.im.profileadvertisement.ProfileAdvertisement;

/**
 * This class represents a Queue for the ProfileAdvertisements for which
 * no reply has been delivered yet.
 */

public class ProfileAdvertisementQueue {
	private Vector queue = null;
	
	public ProfileAdvertisementQueue() {
		this.queue = new Vector();
	}
	
	public void enqueue(ProfileAdvertisement adv) {
		queue.add(adv);
	}
	
	public ProfileAdvertisement selectiveDequeue(ProfileAdvertisement adv) {
		for(int i = 0; i < queue.size(); i++) {
			if(this.queue.get(i) != null)
				if(((ProfileAdvertisement) this.queue.get(i)).getID().toString().equals(adv.getID().toString())) {
					ProfileAdvertisement toReturn = (ProfileAdvertisement) this.queue.get(i);
					queue.remove(i);
					return toReturn;
				}
		}
		return null;
	}
	
	public ProfileAdvertisement[] getNotYetDequeued() {
		// Locking the Vector keeps the size and the reads consistent with other synchronized
		// Vector calls while the array is filled.
		synchronized(this.queue) {
			ProfileAdvertisement[] toReturn = new ProfileAdvertisement[this.queue.size()];
			for(int i = 0; i < this.queue.size(); i++) {
				toReturn[i] = (ProfileAdvertisement) this.queue.get(i);
			}
			return toReturn;
		}
	}
}
