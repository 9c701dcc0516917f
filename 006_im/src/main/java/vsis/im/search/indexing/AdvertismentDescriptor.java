/*
 * Descriptor whose constructor sets the inherited type field to 2.
 */
package vsis.im.search.indexing;

public class AdvertismentDescriptor extends Descriptor {
	
	public AdvertismentDescriptor() {
		super.type = 2;
	}

}
