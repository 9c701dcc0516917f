/*
 * Applies browser state to the right-panel browser, both for local toolbar actions and for room
 * messages from other peers. Navigation keeps two stacks from BrowserUtilities: the visited stack,
 * whose top is the current page, and the forward stack, which fills as the user goes back. The
 * back and forward buttons are enabled from the sizes of these stacks. setValue drops messages
 * this peer sent itself, and it follows a remote URL or scroll position only when URL sharing is
 * on or this peer is an observer or chair.
 */
package dortavia.application.sharedbrowser;

import java.net.MalformedURLException;
import java.net.URL;

import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

public class BrowserManager {
    private PeerUtilities peerutilities;
    private GuiUtilities guiutilities;
    private BrowserUtilities utilities;

    public BrowserManager() {
        peerutilities = PeerUtilities.getInstance();
        guiutilities = GuiUtilities.getInstance();
        utilities = BrowserUtilities.getInstance();
    }

    /**
     * A message whose senderID equals this peer's own ID is ignored, because the sender already
     * applied the change locally. A URL message is followed only if it parses as an http or https
     * URL. Scroll messages carry the bar value as decimal text, so "120" sets the bar to 120.
     */
    public void setValue(int typeid, String name, String senderID, String message) {
        int value = 0;
        if (senderID.equals(peerutilities.getPeerID()))
            return;
        switch (typeid) {
        case BrowserUtilities.URL_TYPE:
            if ((utilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.OBSERVER_PEER || peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER)
                    && isWebURL(message))
                goURL(message);
            break;
        case BrowserUtilities.SCROLLBAR_H_TYPE:
            value = Integer.parseInt(message);
            if (utilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.OBSERVER_PEER || peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER)
                guiutilities.getRightPanel().browserPanel.scrollPane.getHorizontalScrollBar().setValue(value);
            break;
        case BrowserUtilities.SCROLLBAR_V_TYPE:
            value = Integer.parseInt(message);
            if (utilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.OBSERVER_PEER || peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER)
                guiutilities.getRightPanel().browserPanel.scrollPane.getVerticalScrollBar().setValue(value);
            break;
        default:
            break;
        }
    }

    /**
     * Accepts only http and https, in any letter case. Text that java.net.URL cannot parse, such
     * as text with no protocol, yields false.
     */
    private boolean isWebURL(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
        } catch (MalformedURLException ex) {
            return false;
        }
    }

    /**
     * An empty string does nothing. On success the page becomes the new top of the visited stack.
     * If any step fails, for example setPage, the exception text is shown in the editor pane and
     * the steps after it are skipped.
     */
    public void goURL(String url) {

        if (!url.equals("")) {
            try {
                guiutilities.getRightPanel().browserPanel.inputURL.setText(url);
                guiutilities.getRightPanel().browserPanel.editorPane.setPage(url);
                utilities.getURLCache().push(url);
                // A new page discards the forward history.
                utilities.getURLForCache().clear();
                guiutilities.getRightPanel().browserPanel.forwardBtn.setEnabled(false);

                // Going back needs at least two entries: the current page and one page to return
                // to.
                if (utilities.getURLCache().size() <= 1) {
                    guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(false);
                }
                else {
                    guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(true);
                }
            } catch (Exception ex) {
                guiutilities.getRightPanel().browserPanel.editorPane.setText("Exception: " + ex);
            }
        }
    }
    public void homeURL() {
        try {
            String home = BrowserUtilities.TOMSCOPURL;
            guiutilities.getRightPanel().browserPanel.inputURL.setText(home);
            guiutilities.getRightPanel().browserPanel.editorPane.setPage(home);
            utilities.getURLCache().push(home);
            guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(utilities.getURLCache().size() > 1);
        } catch (Exception ex) {
            guiutilities.getRightPanel().browserPanel.inputURL.setText("Exception: " + ex);
        }
    }
    /**
     * Moves the current page to the forward stack and shows the new top. For example, visited
     * [A,B,C] becomes [A,B] with forward [C], and B is shown.
     */
    public void backURL() {
        try {
            utilities.getURLForCache().push(utilities.getURLCache().pop());
            guiutilities.getRightPanel().browserPanel.forwardBtn.setEnabled(true);
            String back = (String)utilities.getURLCache().peek();
            guiutilities.getRightPanel().browserPanel.inputURL.setText(back);
            guiutilities.getRightPanel().browserPanel.editorPane.setPage(back);
        } catch (Exception ex) {
            guiutilities.getRightPanel().browserPanel.inputURL.setText("Exception: " + ex);
        }
        // This check is outside the try, so the button is still updated when loading fails.
        if(utilities.getURLCache().size() <=1) {
            guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(false);
        }
    }

    public void forwardURL() {
        try {
            // Calling peek before pop reads the same URL, which then becomes the current page on
            // the visited stack.
            String forward = (String)utilities.getURLForCache().peek();
            utilities.getURLCache().push(utilities.getURLForCache().pop());
            guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(true);
            guiutilities.getRightPanel().browserPanel.inputURL.setText(forward);
            guiutilities.getRightPanel().browserPanel.editorPane.setPage(forward);
        } catch (Exception ex) {
            guiutilities.getRightPanel().browserPanel.inputURL.setText("Exception: " + ex);
        }
        if(utilities.getURLForCache().size() <= 0) {
            guiutilities.getRightPanel().browserPanel.forwardBtn.setEnabled(false);
        }
    }
}
