/*
 * Checked exception that the extension registry throws when a qualifier is registered twice, is
 * unknown, or its class cannot be instantiated.
 */
package vsis.im.profileadvertisement.extensions;

/**
 * Profile-extension-related exception.
 */

public class ProfileExtensionException extends Exception {
	public ProfileExtensionException() {
		super();
	}

	public ProfileExtensionException(String arg0) {
		super(arg0);
	}

	public ProfileExtensionException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ProfileExtensionException(Throwable arg0) {
		super(arg0);
	}
}
