/*
 * Holds browser state shared through one eagerly created singleton: the visited and forward URL
 * stacks, the URL sharing flag, the home address and the message type ids 1 to 3 used in room
 * messages.
 */
package dortavia.application.sharedbrowser;

import java.util.Stack;

public class BrowserUtilities {
    private final static BrowserUtilities manager = new BrowserUtilities();
    private Stack urlCache;                // For storing the access urls.
    private Stack urlForCache;           // For storing the urls left by pushing a back button.
    private boolean isURLShare = false;
    public static final String TOMSCOPURL = "http://project.example/";
    public static final int URL_TYPE = 1;
    public static final int SCROLLBAR_H_TYPE = 2;
    public static final int SCROLLBAR_V_TYPE = 3;

    /**
     * The constructor is public, so an instance made with new gets its own stacks and flag,
     * separate from the one that getInstance returns.
     */
    public BrowserUtilities() {
        urlCache = new Stack();
        urlForCache = new Stack();
    }

    public static BrowserUtilities getInstance() {
        return manager;
    }
    public Stack getURLForCache() {
        return urlForCache;
    }
    public Stack getURLCache() {
        return urlCache;
    }
    public boolean isURLShare() {
        return isURLShare;
    }
    public void setURLShare(boolean share) {
        isURLShare = share;
    }
}
