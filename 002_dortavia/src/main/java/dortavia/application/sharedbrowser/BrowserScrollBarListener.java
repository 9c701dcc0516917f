/*
 * Broadcasts the browser scroll position to all peers while the user drags a scroll bar; the
 * orientation is chosen at construction. It sends only when a room pipe exists and this peer
 * shares URLs or is the presenter. Sending is throttled by remembering the last value sent.
 */
package dortavia.application.sharedbrowser;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class BrowserScrollBarListener extends MouseInputAdapter {
    private PeerUtilities peerutilities;
    private BrowserUtilities browserutilities;
    private RoomUtilities roomutilities;
    private GuiUtilities guiutilities;
    private RoomMsgSender roomsender;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    /**
     * HORIZONTAL selects the horizontal bar, and any other value is treated as vertical.
     */
    private int orientation;

    /**
     * The fields ending in 1 hold the latest value read, and those ending in 2 hold the last value
     * sent; all of them start at 0.
     */
    private int valueH1 = 0;
    private int valueV1 = 0;
    private int valueH2 = 0;
    private int valueV2 = 0;

    public BrowserScrollBarListener(int orientation) {
        peerutilities = PeerUtilities.getInstance();
        browserutilities = BrowserUtilities.getInstance();
        roomutilities = RoomUtilities.getInstance();
        guiutilities = GuiUtilities.getInstance();
        roomsender = new RoomMsgSender();
        this.orientation = orientation;
    }

    public void mouseDragged(MouseEvent e) {
        if (roomutilities.isRoomPipeExist()) {
            if (browserutilities.isURLShare() || peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                if (orientation == HORIZONTAL) {
                    valueH1 = guiutilities.getRightPanel().browserPanel.scrollPane.getHorizontalScrollBar().getValue();
                    // A message goes out only after the bar has moved more than 40 units from the
                    // last value sent. For example, with 0 last sent, a reading of 41 is sent and
                    // a reading of 30 is not.
                    if (Math.abs(valueH2 - valueH1) > 40) {
                        roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.SCROLLBAR_H_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, Integer.toString(valueH1));
                        valueH2 = valueH1;
                    }
                } else {
                    valueV1 = guiutilities.getRightPanel().browserPanel.scrollPane.getVerticalScrollBar().getValue();
                    if (Math.abs(valueV2 - valueV1) > 40) {
                        roomsender.sendRoomMsg(DefinitionUtilities.BROWSERPANEL, browserutilities.SCROLLBAR_V_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, Integer.toString(valueV1));
                        valueV2 = valueV1;
                    }
                }
            }
        }
    }
}
