/*
 * Handles clicks on links in the shared browser's editor pane. It pushes the clicked URL onto the
 * browser history cache and enables Back once that cache holds more than one entry. It then loads
 * the page into the panel found through the GUI utilities. When a room pipe exists and URL sharing
 * is on, it also broadcasts the URL to all peers as a live browser-panel message.
 */
package dortavia.application.sharedbrowser;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class BrowserLinkListener implements HyperlinkListener
{
    private RoomUtilities roomutilities = RoomUtilities.getInstance();
    private PeerUtilities peerutilities = PeerUtilities.getInstance();
    private BrowserUtilities browserutilities = BrowserUtilities.getInstance();
    private GuiUtilities guiutilities = GuiUtilities.getInstance();
    private RoomMsgSender roomsender = new RoomMsgSender();
    
    public BrowserLinkListener()
    {
        super();
    }
    
    public void hyperlinkUpdate(HyperlinkEvent event)
    {
        // Only ACTIVATED events (clicks) are handled, so hovering over a link with ENTERED or
        // EXITED events does nothing.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            try
            {
                // The push comes before the size check on the next line so the count includes this
                // page: with one entry Back stays disabled, and with two it turns on.
                browserutilities.getURLCache().push(event.getURL().toString());
                guiutilities.getRightPanel().browserPanel.backBtn.setEnabled(browserutilities.getURLCache().size() > 1);
                guiutilities.getRightPanel().browserPanel.editorPane.setPage(event.getURL());
                
                // Both conditions are required, so a peer not in a room, or with Share off,
                // browses only locally.
                if (roomutilities.isRoomPipeExist() && browserutilities.isURLShare()){
                    roomsender.sendRoomMsg(DefinitionUtilities.LIVE_MESSAGE, DefinitionUtilities.BROWSERPANEL, BrowserUtilities.URL_TYPE, peerutilities.getPeerName(), peerutilities.getPeerID(), DefinitionUtilities.ALLPEERS, event.getURL().toString());
                }
            }
            catch (Exception e)
            {
                // A failed page load is only printed, and the URL has already been pushed onto the
                // cache by then.
                e.printStackTrace();
            }
        }
    }
}
