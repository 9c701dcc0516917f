package dortavia.application.sharedfolder;

/**
 * Shared holder of the shared-folder application; getInstance always returns the one instance.
 */
public class SharedFolderUtilities {
	private static final SharedFolderUtilities utilities = new SharedFolderUtilities();

	public static SharedFolderUtilities getInstance() {
		return utilities;
	}
}
