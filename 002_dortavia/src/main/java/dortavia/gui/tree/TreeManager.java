/*
 * Rebuilds the tree's room and peer branches from parallel name and ID vectors, using the frame
 * held by GuiUtilities plus the room and peer singletons. setRoomNode runs first: it puts one
 * group node per room under the root and then the Community node, so a room's child index equals
 * its room index. setRoomPeerNode fills one room and records its peers in PeerUtilities' node
 * table, while setCommunityPeerNode fills the Community branch; an index of -1 selects the
 * community path. Each pass ends with reload and row expansion computed from current counts.
 */
package dortavia.gui.tree;

import java.util.Vector;

import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

public class TreeManager {
	
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	
	public void setRoomNode(Vector peerRoomNames, Vector PeerRoomIds){
		
		// Clearing first makes repeated calls replace the rooms rather than append; peerRoomNames
		// must hold at least as many entries as PeerRoomIds, whose size drives the loop.
		guiutilities.getDortaviaFrame().root.removeAllChildren();
		for(int t = 0; t<PeerRoomIds.size(); t++)
		{
			DortaviaNode room = new DortaviaNode(peerRoomNames.elementAt(t).toString(), 
										true,
										ResourceUtilities.groupIcon,
										DortaviaNode.GROUP);
			guiutilities.getDortaviaFrame().root.add(room);
		}
		
		guiutilities.getDortaviaFrame().root.add(guiutilities.getDortaviaFrame().leftPanel.tree.communityNode);
		guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
	
		guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(0);
		// With 3 rooms this expands row 4, the community branch.
		guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(PeerRoomIds.size() + 1);
		
	}
	
	public void setRoomPeerNode(Vector names, Vector ids, int currentRoomIndex){

		if(currentRoomIndex != -1){		
			// Clearing the table keeps it limited to the peers of the room being rebuilt.
			peerutilities.getPeerNodeTable().clear();
			DortaviaNode[] people = new DortaviaNode[names.size()];
			DortaviaNode roomNode = (DortaviaNode)guiutilities.getDortaviaFrame().root.getChildAt(currentRoomIndex);
			roomNode.removeAllChildren();
		
			int activity = names.size();
			for(int i = 0; i < activity; i++){
				String localpeer = names.elementAt(i).toString();
				String peerID = ids.elementAt(i).toString();
				
				// Roles are matched by name, not ID, and the chair test comes first, so a peer
				// named as both chair and presenter gets the chair icon.
				if(peerutilities.getChairPeer().equals(localpeer)){
					people[i] = new DortaviaNode(localpeer, peerID, false, ResourceUtilities.chairIcon, DortaviaNode.PEER);
					//not only use node Table to store <peerID, peerName>, but also use to identify special peer such as 
					//chairperson or presenter
					peerutilities.setPeerNode(peerID, people[i]);
				}else if(peerutilities.getPresenterPeer().equals(localpeer)){
					people[i] = new DortaviaNode(localpeer, peerID, false, ResourceUtilities.presenIcon, DortaviaNode.PEER);
					peerutilities.setPeerNode(peerID,people[i]);
				}else{
					people[i] = new DortaviaNode(localpeer, peerID, false, ResourceUtilities.peerIcon, DortaviaNode.PEER);
					peerutilities.setPeerNode(peerID,people[i]);
				}
			
				// Inserting at i after removeAllChildren keeps the vectors' order in the tree.
				guiutilities.getDortaviaFrame().leftPanel.tree.model.insertNodeInto(people[i], roomNode, i);
			
				}		
			
				// reload() reports a structure change from the root, which collapses expanded
				// rows, so the needed rows are expanded again after it.
				guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
				
				// Row 0 is the root and rooms follow in order, so room k sits at row k + 1 while
				// the rooms before it are collapsed.
				guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(currentRoomIndex + 1);			
				// Aims at the Community row: 3 room advertisements and 2 entries in the room peer
				// table give row 6, that is root, room, 2 peers, 2 more rooms.
				guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() + peerutilities.getRoomPeerListTable().size() + 1);

			}else{
				System.out.println("!!!!");
			}
		
	}
	
	public void setCommunityPeerNode(Vector names, Vector ids, int currentRoomIndex){
	
		if(currentRoomIndex == -1)
		{
			DortaviaNode[] pers = new DortaviaNode[names.size()];
			int activity = names.size();
			guiutilities.getDortaviaFrame().leftPanel.tree.communityNode.removeAllChildren();
			for(int i = 0; i < activity; i++){
				String perName = names.elementAt(i).toString();
				String perID = ids.elementAt(i).toString();
				pers[i] = new DortaviaNode(perName, perID, false, ResourceUtilities.peerIcon, DortaviaNode.PEER);
				guiutilities.getDortaviaFrame().leftPanel.tree.model.insertNodeInto(pers[i], guiutilities.getDortaviaFrame().leftPanel.tree.communityNode, i);
			}
			
			guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
			
			// The row comes from RoomUtilities' stored index, not the argument, which is -1 on
			// this path.
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex() + 1);
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() 
					+ peerutilities.getRoomPeerListTable().size() + 1);
		}
	}
}
