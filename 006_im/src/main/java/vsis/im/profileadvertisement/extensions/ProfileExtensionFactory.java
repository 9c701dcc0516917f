/*
 * Maps qualifier strings to extension classes and creates a new extension instance on each lookup.
 * init creates the map, so it must run before any registration or lookup; start and stop do
 * nothing. getExtensionInstance calls the registered class's constructor that takes one String,
 * passing it the qualifier, so every registered class needs such a constructor.
 */
package vsis.im.profileadvertisement.extensions;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;

/**
 * This class is used as a ExtensionRegistry in order for an user to be able to 
 * register any user-defined Extensions (which must implement the 
 * interface ProfileExtension). 
 */

public class ProfileExtensionFactory implements ServiceProvider {
	public static final String SERVICE_NAME = "ProfileExtensionFactory";
	
	final static Logger log = Logger.getLogger(ProfileExtensionFactory.class);
	HashMap extensions = null;
	
	public void init() {
		this.extensions = new HashMap();
	}

	public void start() {
		
	}

	public void stop() {
		
	}
	
	public void registerExtension(String extensionQualifier, Class profileExtension) throws ProfileExtensionException {
		// A duplicate qualifier is rejected and the first registration stays in place.
		if(!this.extensions.containsKey(extensionQualifier)) {
			extensions.put(extensionQualifier, profileExtension);
		} else {
			throw new ProfileExtensionException("An extension with this qualifier is already registered");
		}
	}
	
	public ProfileExtension getExtensionInstance(String qualifierName) throws ProfileExtensionException {
		if(this.extensions.containsKey(qualifierName)) {
			try {
				return (ProfileExtension) (((Class) this.extensions.get(qualifierName))
						.getConstructor(new Class[] {String.class}).newInstance(new Object[] {qualifierName}));
			} catch (Exception e) {
				throw new ProfileExtensionException("Unable to create an instance of this extension.");
			}			
		} else {
			throw new ProfileExtensionException("There is no extension with this qualifier registered.");
		}
	}
	
	public Collection getExtensionQualifiers() {
		// Returns the map's live key view, so later registrations also show up in a collection
		// obtained earlier.
		return extensions.keySet();
	}
	
}
