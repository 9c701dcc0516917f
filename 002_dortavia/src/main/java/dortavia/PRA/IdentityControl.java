/*
 * Applies collaboration-mode and role changes announced by other peers to the shared PeerUtilities
 * state and to the GUI. setIdentity handles a switch to discussion, which clears chair and
 * presenter and resets their tree icons, or to presentation, where the sender becomes chair and
 * this peer an observer. setAppoint records a new presenter and then promotes or demotes this
 * peer. After each change the tree model is reloaded and two rows are expanded again: the current
 * room's row and the row just past all rooms and room peers.
 */
package dortavia.PRA;

import dortavia.gui.tree.DortaviaNode;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

public class IdentityControl {
	
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	
	
	public void setIdentity(int mode,String senderName, String senderID){
		
		//自分の送ったメッセージは受け取らない
		if (!senderID.equals(peerutilities.getPeerID())){

			switch (mode) {
			
			case DefinitionUtilities.DISCUSSION_TYPE: //ChairPeer - Discussion Peer

			peerutilities.setCollaborationMode(DefinitionUtilities.DISCUSSION_MODE);
			peerutilities.setPeerRole(DefinitionUtilities.DISCUSSION_PEER);
			
			/*ChairPeerとPresenterPeerのアイコンを戻す*/			
			DortaviaNode node = peerutilities.getPeerNode(peerutilities.getChairPeerID());
			// Icons are reset before the IDs are cleared below, because the lookups need the old
			// chair and presenter IDs.
			if(node != null) node.setIcon(ResourceUtilities.peerIcon);
			node = peerutilities.getPeerNode(peerutilities.getPresenterPeerID());
			if(node != null) node.setIcon(ResourceUtilities.peerIcon);

			
			guiutilities.getLeftPanel().upper.modeTextField.setText("   Discussion");
			guiutilities.getLeftPanel().upper.identityField.setText("   Discussion Peer");
			peerutilities.setChairPeer("");
			peerutilities.setPresenterPeer("");
			peerutilities.setChairPeerID("");
			peerutilities.setPresenterPeerID("");
			
			// Only the menu item for the mode not in effect stays enabled.
			guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
			guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);
			
			guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
			// For example, current room index 2 expands row 3.
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex()+1);
			// For example, 3 room advertisements and 4 room peers expand row 8.
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size()+
					peerutilities.getRoomPeerListTable().size()+1);
			
			    break;
			    
			case DefinitionUtilities.PRESENTATION_TYPE: 
				
				//ObserverPeerのセット
				peerutilities.setCollaborationMode(DefinitionUtilities.PRESENTATION_MODE);
				peerutilities.setPeerRole(DefinitionUtilities.OBSERVER_PEER);
				
				guiutilities.getLeftPanel().upper.modeTextField.setText("   Presentation");
				guiutilities.getLeftPanel().upper.identityField.setText("   Observer Peer");
				
				// The sending peer is recorded as chair and given the chair icon in the tree.
				peerutilities.setChairPeer(senderName);
				peerutilities.setChairPeerID(senderID);
				
				DortaviaNode chairNode = peerutilities.getPeerNode(senderID);
				if(chairNode != null) chairNode.setIcon(ResourceUtilities.chairIcon);		
				
				guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
				guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex()+1);
				guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size()+
						peerutilities.getRoomPeerListTable().size()+1);
				
				if(peerutilities.getPeerRole() != DefinitionUtilities.CHAIR_PEER){
				
					guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
					guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
				}

			    break;
			    
				
			default: break;
			
			}			
		}		
	}
	
	
	public void setAppoint(int mode, String senderName, String senderID, String newPresenterName, String newPresenterID){
		
		//自分の送ったメッセージは受け取らない
		if (!senderID.equals(peerutilities.getPeerID())){

			switch (mode) {
			
			case DefinitionUtilities.APPOINT_TYPE: 
				
				// Every receiving peer records the new presenter, whatever its own role.
				peerutilities.setPresenterPeer(newPresenterName);
			    peerutilities.setPresenterPeerID(newPresenterID);
				
				// When this peer is the one appointed, it takes the presenter role and label.
				if(newPresenterID.equals(peerutilities.getPeerID())){

			        peerutilities.setPeerRole(DefinitionUtilities.PRESENTER_PEER);
					guiutilities.getLeftPanel().upper.identityField.setText("   Presenter Peer");
					
					DortaviaNode node = peerutilities.getPeerNode(newPresenterID);
					if(node != null) node.setIcon(ResourceUtilities.presenIcon);
						
					guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
					guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex()+1);
					guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size()+
							peerutilities.getRoomPeerListTable().size()+1);

				}else{
					
					// Only a peer that was presenter and is not the new one is changed here. It
					// drops to observer, and the new presenter's node gets the presenter icon.
					if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER){
						
						peerutilities.setPeerRole(DefinitionUtilities.OBSERVER_PEER);
						
						DortaviaNode node = peerutilities.getPeerNode(newPresenterID);
						if(node != null) node.setIcon(ResourceUtilities.presenIcon);
						
						guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
						guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex()+1);
						guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size()+
								peerutilities.getRoomPeerListTable().size()+1);
						
						guiutilities.getLeftPanel().upper.identityField.setText("   Observer Peer");
					}
				}					
			    break;
				
			default: break;
			
			}			
		}		
	}
	
}
