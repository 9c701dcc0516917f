package vsis.im.model;

import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Vector;

public class User extends Buddy {

    static final long serialVersionUID = 777343326887138478L;

    public static final String PERSISTENT_NAME = "User";

    private Options options = new Options();

    /**
     * Transient, so listeners are not serialized, and the field is null again after
     * deserialization.
     */
    private transient Vector userListener;

    /**
     * Whether the user has been inited
     */
    private boolean inited = false;


    /**
     * Gets user options
     * @return user options
     */
    public Options getOptions() {
        return options;
    }

    /**
     * Sets user options
     * @param options options
     */
    public void setOptions(Options options) {
        this.options = options;
    }


    /**
     * Sets public key
     * @param publicKey publicKey
     */
    public void setPublicKey(PublicKey publicKey){
            // Listeners are notified after every key change, including setting the same key again.
            super.setPublicKey(publicKey);
            notifyUserProfileChanged();
    }


    /**
     * Returns true if user is inited
     * @return true if user is inited
     */
    public boolean isInited() {
        return inited;
    }

    /**
     * Sets user inited
     */
    public void setInited() {
        this.inited = true;
    }

    /**
	 * Sets all User Profile attributes
	 * @param nick String
	 * @param name String
	 * @param email String
	 */
	public void setUserProfile(String nick, String name, String email){

		setNick(nick);
		setName(name);
		setEmail(email);

		// The stamp is set and listeners are notified once, after all three fields are updated.
		setProfileTimestamp(System.currentTimeMillis());
                notifyUserProfileChanged();

	}

    /**
     * Calls listeners in registration order on the caller's thread. A listener added twice is
     * called twice.
     */
    public void notifyUserProfileChanged() {
        Enumeration userL = getUserListener().elements();
        while (userL.hasMoreElements()) {
            UserListener ul = (UserListener)userL.nextElement();
            ul.userProfileChanged();
        }
    }


    public void addUserListener(UserListener userListener) {
        getUserListener().addElement(userListener);
    }


    /**
     * Created lazily because the transient field is null after deserialization.
     */
    private Vector getUserListener() {
        if (userListener == null) {
            userListener = new Vector();
        }
        return userListener;
    }

}
