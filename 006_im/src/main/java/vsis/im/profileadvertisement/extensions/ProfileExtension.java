package vsis.im.profileadvertisement.extensions;

import net.ixnerix.document.Element;

/**
 * Interface for a ProfileExtension which enables user-defined extensions of the ProfileAdvertisements.
 */

public interface ProfileExtension {
	/**
	 * Implementations need a public constructor taking the qualifier String.
	 */
	public void writeToElement(Element extensionElement);
	public void createFromElement(Element extensionElement);
	public String getQualifier();
}
