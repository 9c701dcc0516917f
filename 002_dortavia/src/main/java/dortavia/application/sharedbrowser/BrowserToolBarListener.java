/*
 * Dispatches browser toolbar events: go, home, back, forward, the share toggle and pressing Enter
 * in the URL field. Each navigation runs locally first through this listener's own BrowserManager.
 * Then, when a room pipe exists and this peer shares URLs or is the presenter, it sends the text
 * now in the URL field to all peers as a URL_TYPE message. The share toggle only updates the
 * shared flag in BrowserUtilities, which BrowserManager and the scroll bar listener also read.
 */
package dortavia.application.sharedbrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * This class is an ActionListener which processes GUI events.
 */
public class BrowserToolBarListener implements ActionListener {
    private GuiUtilities guiutilities;
    private BrowserUtilities browserutilities;
    private RoomUtilities roomutilities;
    private PeerUtilities peerutilities;
    private BrowserManager browsermanager;
    private RoomMsgSender roomsender;

    public BrowserToolBarListener() {
        guiutilities = GuiUtilities.getInstance();
        browserutilities = BrowserUtilities.getInstance();
        roomutilities = RoomUtilities.getInstance();
        peerutilities = PeerUtilities.getInstance();
        browsermanager = new BrowserManager();
        roomsender = new RoomMsgSender();
    }
    /**
     * Components are fetched from the GuiUtilities singleton on each event and compared by
     * identity, so only those exact instances trigger a branch.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == guiutilities.getRightPanel().browserPanel.goBtn) {
            // The URL is sent after navigation and is read back from the field, so the broadcast
            // carries what the manager wrote there.
            browsermanager.goURL(guiutilities.getRightPanel().browserPanel.inputURL.getText());
            if (roomutilities.isRoomPipeExist()) {
                if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                    roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.URL_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, guiutilities.getRightPanel().browserPanel.inputURL.getText());
                }
            }
        } else if (source == guiutilities.getRightPanel().browserPanel.homeBtn) {
            // homeURL writes the home address into the field, so the send that follows shares that
            // address.
            browsermanager.homeURL();
            if (roomutilities.isRoomPipeExist()) {
                if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                    roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.URL_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, guiutilities.getRightPanel().browserPanel.inputURL.getText());
                }
            }
        } else if (source == guiutilities.getRightPanel().browserPanel.backBtn) {
            // After backURL the field holds the page now shown, and that is what peers receive.
            // They load it through goURL, which pushes it onto their own visited stack.
            browsermanager.backURL();
            if (roomutilities.isRoomPipeExist()) {
                if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                    roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.URL_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, guiutilities.getRightPanel().browserPanel.inputURL.getText());
                }
            }
        } else if (source == guiutilities.getRightPanel().browserPanel.forwardBtn) {
            browsermanager.forwardURL();
            if (roomutilities.isRoomPipeExist()) {
                if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                    roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.URL_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, guiutilities.getRightPanel().browserPanel.inputURL.getText());
                }
            }
        } else if (source == guiutilities.getRightPanel().browserPanel.shareBtn) {
            // The flag mirrors the toggle's selected state. While it is on, any role may broadcast
            // and follow remote pages.
            if(guiutilities.getRightPanel().browserPanel.shareBtn.isSelected()) {
                browserutilities.setURLShare(true);
            } else {
                browserutilities.setURLShare(false);
            }
        } else if (source == guiutilities.getRightPanel().browserPanel.inputURL) {
            // Pressing Enter in the URL field does the same as the go button.
            browsermanager.goURL(guiutilities.getRightPanel().browserPanel.inputURL.getText());
            if (roomutilities.isRoomPipeExist()) {
                if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                    roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.URL_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, guiutilities.getRightPanel().browserPanel.inputURL.getText());
                }
            }
        }
    }

}
