/*
 * Lets objects registered through User.addUserListener learn of profile changes.
 */
package vsis.im.model;

public interface UserListener {

    /**
     * User calls this after setUserProfile or setPublicKey, passing nothing.
     */
    void userProfileChanged();
}
