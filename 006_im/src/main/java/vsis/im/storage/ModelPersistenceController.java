package vsis.im.storage;

import vsis.im.model.BuddyList;
import vsis.im.model.TypoHistory;
import vsis.im.model.User;

/**
 * Implements a controller for persisting model objects. Since the model 
 * objects are aware about the controller they need, this is returned for a
 * specific document.
 */
public class ModelPersistenceController extends PersistenceController {
    
    /**
     * Returns the persistent Typo History
     * @return the valid typo history
     */
    public TypoHistory getTypoHistory() {
        // get loads the file on first use and returns null when none exists. In that case a new
        // history is written at once, and later calls get the same cached instance.
        TypoHistory list = (TypoHistory)get("typoHistory");
        if ( list == null ) {
            list = new TypoHistory();
            store("typoHistory",list);
        } 
        return list;
    }
    
    /**
     * Returns the persistent buddy list
     * @return the valid buddy list
     * @see vsis.im.model.BuddyList
     */    
    public BuddyList getBuddyList() {
        // Same pattern as the typo history: an empty buddy list is created and persisted on first
        // use only.
        BuddyList list = (BuddyList)get("buddyList");
        if ( list == null ) {
            list = new BuddyList();
            store("buddyList",list);
        } 
        return list;
    }
    
    /**
     * Returns the user object. If a user object exists in the
     * persistent store, this user is returned, otherwise a new user
     * is created and stored.
     */
    public User getUser() {
        User user = (User)get("user");
        if ( user == null ) {
            user = new User();
            store("user",user);
        }
        return user;
    }
    
    /**
     * Set the valid user object.
     */
    public void setUser(User user) {
        // The file is overwritten and the cached user is replaced, so later getUser calls return
        // this object.
        store("user",user);
    }
}
