/*
 * Callback that receives the advertisement from a reply once it matches a pending profile request.
 */
package vsis.im.profileadvertisement.request;

import vsis.im.profileadvertisement.ProfileAdvertisement;

public interface ProfileAdvertisementRequestObserver {
	public void requestComplete(ProfileAdvertisement adv);
}
