/*
 * Handles presence messages for the current room. A PING makes this peer broadcast a PONG whose
 * type encodes its own collaboration mode and role. PONG, join and leave messages keep three
 * shared PeerUtilities structures in step (a name list, an ID list and an ID-to-name table) and
 * then rebuild the room's peer nodes in the tree. A presentation PONG that reaches a peer still in
 * the discussion role switches it to presentation mode as an observer and disables both mode menu
 * items. All of this state lives in the shared singletons, so every other holder of them sees the
 * changes.
 */
package dortavia.PRA;

import dortavia.PCS.TextAreaManager;
import dortavia.SMT.RoomMsgSender;
import dortavia.gui.tree.TreeManager;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class PresenceManager {

    //Obtain current PeerUtilities Object
    private PeerUtilities peerutilities = PeerUtilities.getInstance();

    //Obtain current RoomUtilities Object
    private RoomUtilities roomutilities = RoomUtilities.getInstance();

    //Obtain current GuiUtilities Object
    private GuiUtilities guiutilities = GuiUtilities.getInstance();

    private RoomMsgSender roomsender = new RoomMsgSender();

    private TreeManager treemanager = new TreeManager();

    private TextAreaManager chatareamanager = new TextAreaManager();

    /**
     * msgType picks the case, and peerName and peerId identify the sender; an unmatched type does
     * nothing. For PING the sender fields are ignored, because the reply carries this peer's own
     * name.
     */
    public void setPingPong(int msgType, String peerName, String peerId) {

        switch (msgType) {

          //PING for the room
          case DefinitionUtilities.PING_TYPE:
            //Answer with a PONG matching the current mode and role
            if (peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE) {
                // If the mode is neither discussion nor presentation, or the role in presentation
                // mode is not observer, presenter or chair, no branch matches and no PONG is sent.
                roomsender.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.PONG_DISCUSSION_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
            }
            else if (peerutilities.getCollaborationMode() == DefinitionUtilities.PRESENTATION_MODE &&
                peerutilities.getPeerRole() == DefinitionUtilities.OBSERVER_PEER) {
                roomsender.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.PONG_P_OBSERVER_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
            }
            else if (peerutilities.getCollaborationMode() == DefinitionUtilities.PRESENTATION_MODE &&
                     peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) {
                roomsender.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.PONG_P_PRESENTER_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
            }
            else if (peerutilities.getCollaborationMode() == DefinitionUtilities.PRESENTATION_MODE &&
                     peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER) {
                roomsender.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.PONG_P_CHAIR_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
            }
            break;

          //PONG from Discussion peer
          case DefinitionUtilities.PONG_DISCUSSION_TYPE:
            // The table keyed by ID removes duplicates. A repeated PONG from a known ID changes
            // nothing and skips the tree rebuild, while two IDs that share a name are both listed.
            if (!peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                peerutilities.getRoomPeerList().addElement(peerName);
                // The name and the ID are appended together so that the same index in both lists
                // refers to one peer. For example, empty lists plus a PONG from "p1"/"Ann" give
                // ["Ann"], ["p1"] and {p1=Ann}, and a second PONG from "p1" leaves them unchanged.
                peerutilities.getRoomPeerIDList().addElement(peerId);
                peerutilities.getRoomPeerListTable().put(peerId, peerName);
                //Create or Update Room Peer Nodes
                treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                            peerutilities.getRoomPeerIDList(),
                                            roomutilities.getCurrentRoomIndex());
            }
            break;

          //PONG from Observer
          case DefinitionUtilities.PONG_P_OBSERVER_TYPE:
            //Join the running presentation as an observer
            if (peerutilities.getPeerRole() == DefinitionUtilities.DISCUSSION_PEER) {
                // The test is on the role, not the mode. A peer that is already observer,
                // presenter or chair keeps its role and only has the sender added to the list.
                guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
                guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
                peerutilities.setCollaborationMode(DefinitionUtilities.PRESENTATION_MODE);
                peerutilities.setPeerRole(DefinitionUtilities.OBSERVER_PEER);
                guiutilities.getLeftPanel().upper.modeTextField.setText("    Presentation");
                guiutilities.getLeftPanel().upper.identityField.setText("    Observer");
            }
            if (!peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                peerutilities.getRoomPeerList().addElement(peerName);
                peerutilities.getRoomPeerIDList().addElement(peerId);
                peerutilities.getRoomPeerListTable().put(peerId, peerName);
                //Create or Update Room Peer Nodes
                treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                            peerutilities.getRoomPeerIDList(),
                                            roomutilities.getCurrentRoomIndex());
            }
            break;

          //PONG from Presenter
          case DefinitionUtilities.PONG_P_PRESENTER_TYPE:
            //Join the running presentation as an observer
            if (peerutilities.getPeerRole() == DefinitionUtilities.DISCUSSION_PEER) {
                guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
                guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
                peerutilities.setCollaborationMode(DefinitionUtilities.PRESENTATION_MODE);
                peerutilities.setPeerRole(DefinitionUtilities.OBSERVER_PEER);
                guiutilities.getLeftPanel().upper.modeTextField.setText("    Presentation");
                guiutilities.getLeftPanel().upper.identityField.setText("    Observer");
                // The presenter is recorded only during this switch. A peer that is already an
                // observer does not update it from later presenter PONGs.
                peerutilities.setPresenterPeer(peerName);
                peerutilities.setPresenterPeerID(peerId);
            }
            if (!peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                peerutilities.getRoomPeerList().addElement(peerName);
                peerutilities.getRoomPeerIDList().addElement(peerId);
                peerutilities.getRoomPeerListTable().put(peerId, peerName);
                //Create or Update Room Peer Nodes
                treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                            peerutilities.getRoomPeerIDList(),
                                            roomutilities.getCurrentRoomIndex());
            }
            break;

          //PONG from Chair peer
          case DefinitionUtilities.PONG_P_CHAIR_TYPE:
            //Join the running presentation as an observer
            if (peerutilities.getPeerRole() == DefinitionUtilities.DISCUSSION_PEER) {
                guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
                guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
                peerutilities.setCollaborationMode(DefinitionUtilities.PRESENTATION_MODE);
                peerutilities.setPeerRole(DefinitionUtilities.OBSERVER_PEER);
                guiutilities.getLeftPanel().upper.modeTextField.setText("    Presentation");
                guiutilities.getLeftPanel().upper.identityField.setText("    Observer");
                // As with the presenter, the chair name and ID are stored only when the peer
                // switches out of the discussion role.
                peerutilities.setChairPeer(peerName);
                peerutilities.setChairPeerID(peerId);
            }
            if (!peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                peerutilities.getRoomPeerList().addElement(peerName);
                peerutilities.getRoomPeerIDList().addElement(peerId);
                peerutilities.getRoomPeerListTable().put(peerId, peerName);
                //Create or Update Room Peer Nodes
                treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                            peerutilities.getRoomPeerIDList(),
                                            roomutilities.getCurrentRoomIndex());
            }
            break;

            //JOIN
            case DefinitionUtilities.LOG_ON_TYPE:
            // The join line is written to the chat for every LOG_ON, even from an already-listed
            // ID. It names the room this peer is currently in, not a room taken from the message.
            guiutilities.getRightPanel().roomChatPanel.chatArea.append(
                "[" + peerName + "]" + ": JOINED in " +
                roomutilities.getCurrentPeerRoom().getPeerGroupName() + "\n");
            // Scrolling runs after the append so that the new line is visible.
            chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().roomChatPanel.chatPane);
            if (!peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                peerutilities.getRoomPeerList().addElement(peerName);
                peerutilities.getRoomPeerIDList().addElement(peerId);
                peerutilities.getRoomPeerListTable().put(peerId, peerName);
                //Create or Update Room Peer Nodes
                treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                            peerutilities.getRoomPeerIDList(),
                                            roomutilities.getCurrentRoomIndex());
            }
            break;

          //LEAVE
          case DefinitionUtilities.LOG_OUT_TYPE:
              guiutilities.getRightPanel().roomChatPanel.chatArea.append(
                "[" + peerName + "]" + ": LEAVED from " +
                roomutilities.getCurrentPeerRoom().getPeerGroupName() + "\n");
                chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().roomChatPanel.chatPane);
                //Remove Room Peer Nodes
                if (peerutilities.getRoomPeerListTable().containsKey(peerId)) {
                    // The name and the ID are removed at the position of the ID, so both lists
                    // stay in step. The table entry is removed by ID.
                    int peerIndex = peerutilities.getRoomPeerIDList().indexOf(peerId);
                    // The index comes from the ID list and is applied to both lists. For example,
                    // names [A,B,C] with IDs [a,b,c] and a leave from b give index 1, leaving
                    // [A,C] and [a,c].
                    peerutilities.getRoomPeerList().remove(peerIndex);
                    peerutilities.getRoomPeerIDList().remove(peerIndex);
                    peerutilities.getRoomPeerListTable().remove(peerId);
                    //Create or Update Room Peer Nodes
                    treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
                                                peerutilities.getRoomPeerIDList(),
                                                roomutilities.getCurrentRoomIndex());
                }


            break;

        }
    }
}
