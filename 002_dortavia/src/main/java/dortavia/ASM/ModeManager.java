package dortavia.ASM;

import dortavia.SMT.RoomMsgSender;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

/**
 * Class for the methods to change the collaboration mode.<br>
 *
 */

public class ModeManager {
    private RoomUtilities roomutilities = RoomUtilities.getInstance();
    private PeerUtilities peerutilities = PeerUtilities.getInstance();
    private GuiUtilities guiutilities = GuiUtilities.getInstance();
    private RoomMsgSender roomsender = new RoomMsgSender();

    /**
     * Change the collaboration mode of a room to the 'Discussion Mode'.<br> 
     */
    public void changeModeToDiscuss() {
        //If the room pipe exists and I'm chair peer, it means I'm in the current room
        //and my role is a chair peer of that room.<br>
        if (roomutilities.isRoomPipeExist() &&
                (peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER)) {
            //Broadcast ChgMode message shifting in 'Discussion mode'.<br>
            roomsender.sendRoomMsg(DefinitionUtilities.IDENTITY, DefinitionUtilities.DISCUSSION_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);

            //Set current collaboration mode to 'Discussion mode'.<br>			
            peerutilities.setCollaborationMode(DefinitionUtilities.DISCUSSION_MODE);			
//          change collaboration menu item
            guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
            // The two menu items are toggled so only the mode not in effect can be chosen.
            guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);
//          change my role to discussion peer
            peerutilities.setPeerRole(DefinitionUtilities.DISCUSSION_PEER);
//          Show the current collaboration mode on the GUI.<br>
            guiutilities.getLeftPanel().upper.modeTextField.setText("   Discussion");
//          Show my current role on the GUI.<br>
            guiutilities.getLeftPanel().upper.identityField.setText("   Discussion Peer");
            
            // Icons are reset before the IDs below are cleared. The presenter node can be found
            // only while the presenter ID is still set.
            DortaviaNode peerNode = peerutilities.getPeerNode(peerutilities.getPeerID());
            
            if(peerNode!=null) peerNode.setIcon(ResourceUtilities.peerIcon);

            DortaviaNode presenterNode = peerutilities.getPeerNode(peerutilities.getPresenterPeerID());
            
            if(presenterNode!=null) presenterNode.setIcon(ResourceUtilities.peerIcon);

            // Empty strings mean the room has no chair or presenter. Because the role is now 6,
            // another call does nothing until presentation mode is set again.
            peerutilities.setChairPeer("");
            peerutilities.setPresenterPeer("");
            peerutilities.setChairPeerID("");
            peerutilities.setPresenterPeerID("");
            
            // The tree is reloaded and the rows are expanded again. With current room index 0 the
            // room is row 1. With 2 rooms and 3 listed peers the second row is 6.
            guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
            guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex() + 1);
            guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() + peerutilities.getRoomPeerListTable().size() + 1);
        }

    }

    /**
     * Chages the collaboration mode of a room to the 'Presentation Mode'.<br>
     */
    public void changeModeToPresen() {
        //If the room pipe exists.
        if (roomutilities.isRoomPipeExist()) {
            //Broadcast ChgMode message shifting in 'Presentation mode'.<br>
            roomsender.sendRoomMsg(DefinitionUtilities.IDENTITY, DefinitionUtilities.PRESENTATION_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
            //Set current collaboration mode to 'Presentation mode'.<br>
            peerutilities.setCollaborationMode(DefinitionUtilities.PRESENTATION_MODE);
            //change collaboration menu item
            guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(true);
            // The two menu items are toggled so only the mode not in effect can be chosen.
            guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
            //change my role to chair peer
            peerutilities.setPeerRole(DefinitionUtilities.CHAIR_PEER);
            //Show current collaboration mode on the GUI.<br>
            guiutilities.getLeftPanel().upper.modeTextField.setText("   Presentation");
            //Show my current role on the GUI.<br>
            guiutilities.getLeftPanel().upper.identityField.setText("   Chair Peer");

            // There is no role check, so whoever switches to presentation mode becomes chair by
            // name and ID. The presenter fields are left unchanged.
            peerutilities.setChairPeer(peerutilities.getPeerName());
            peerutilities.setChairPeerID(peerutilities.getPeerID());
            
            DortaviaNode peerNode = peerutilities.getPeerNode(peerutilities.getPeerID());
            
            if(peerNode!=null) peerNode.setIcon(ResourceUtilities.chairIcon);

            // Same re-expansion as in discussion mode, with the same row arithmetic.
            guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
            guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex() + 1);
            guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() + peerutilities.getRoomPeerListTable().size() + 1);

        }
    }

}
