package dortavia.gui.popup;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import dortavia.gui.event.PopPeerEventListener;
import dortavia.gui.event.PopRoomEventListener;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * The class to create a popup menu depending on
 * which type of node you clicked
 */
public class DortaviaPopupMenu extends JPopupMenu{
	/** The instance of RoomUtilities */
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	/** The instance of PeerUtilities */
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	
	/** The JMenuItem to create a group */
	private JMenuItem createGroup;
	/** The JMenuItem to join a group */
	private JMenuItem joinGroup;
	/** The JMenuItem to leave a group */
	private JMenuItem leaveGroup;
	/** The JMenuItem to reflesh the tree */
	private JMenuItem refleshTree;
	/** The JMenuItem to send IM */
	private JMenuItem messageSend;
	/** The JMenuItem to appoint the presenter */
	private JMenuItem appointPresen;
	/** The JMenuItem to send a file */
	private JMenuItem sendFile;
	/** The node you selected */
	private DortaviaNode node;
	
	/**
     * Construct a menu related to the selected node
     * @param node The node you selected
     */
	public DortaviaPopupMenu(DortaviaNode node){
		// All seven items are always added in the same order. menuCustomize only disables the
		// items that don't fit the node kind, so the menu layout never changes.
		this.node = node;
		createGroup = new JMenuItem("Create Group");
		createGroup.addActionListener(
				new PopRoomEventListener(1));
		joinGroup = new JMenuItem("Join Group");
		joinGroup.addActionListener(
				new PopRoomEventListener(2, node.getPeerName()));
		leaveGroup = new JMenuItem("Leave Group");
		leaveGroup.addActionListener(
				new PopRoomEventListener(3));
		refleshTree = new JMenuItem("Reflesh Tree");
		refleshTree.addActionListener(
				new PopRoomEventListener(4));
		messageSend = new JMenuItem("Send message");
		messageSend.addActionListener(
				new PopPeerEventListener(node.getPeerName(), PopPeerEventListener.IM));
		appointPresen = new JMenuItem("Appoint Presenter");
		appointPresen.addActionListener(
				new PopPeerEventListener(node.getPeerName(), node.getPeerID(), PopPeerEventListener.APPOINT));
		sendFile = new JMenuItem("Send File");
		sendFile.addActionListener(
				new PopPeerEventListener(node.getPeerName(), node.getPeerID(), PopPeerEventListener.SENDFILE));
		this.add(createGroup);
		this.add(joinGroup);
		this.add(leaveGroup);
		this.add(refleshTree);
		this.add(messageSend);
		this.add(appointPresen);
		this.add(sendFile);
		// Kinds 1, 2 and 3 are the Dortavia group, a group and a peer. Any other kind leaves every
		// item enabled.
		menuCustomize(node.getKindOfNode());	
	}
	
	/**
     * Customize the menu depending on the selected node class
     * i ex.)If the type of the node is group and you already join, you can't join 
     * anymore.
     * 
     * @param i the type of the selected node
     */
	public void menuCustomize(int i){
		/** If the node is Dortavia group */
		if(i == 1){
			// On the Dortavia group node, only Create Group and Reflesh Tree stay enabled.
			joinGroup.setEnabled(false);
			leaveGroup.setEnabled(false);
			messageSend.setEnabled(false);
			appointPresen.setEnabled(false);
			sendFile.setEnabled(false);
		}
		/** If the node is group */
		else if(i == 2){
			// On a group node, only Join Group and Leave Group remain, subject to the membership
			// check below.
			createGroup.setEnabled(false);
			messageSend.setEnabled(false);
			refleshTree.setEnabled(false);
			appointPresen.setEnabled(false);
			sendFile.setEnabled(false);
			/** If the peer is already joining group */
			if(peerutilities.isJoin()){
				// A peer already in a group cannot join another one. It can leave only the group
				// whose name matches this node.
				joinGroup.setEnabled(false);
				// Groups are matched by name, so any group sharing the current room's name also
				// offers Leave.
				if(!node.getPeerName().equals(roomutilities.getCurrentPeerRoom().getPeerGroupName().toString()))
					leaveGroup.setEnabled(false);
			}
			else
				leaveGroup.setEnabled(false);
		}
		/** If the node is peer */
		else if(i == 3){
			// On a peer node, only Send message, Appoint Presenter and Send File remain, subject
			// to the checks below.
			joinGroup.setEnabled(false);
			leaveGroup.setEnabled(false);
			createGroup.setEnabled(false);
			refleshTree.setEnabled(false);
			/** You can't send IM and appoint a peer to presenter
			 	and send file if the peer is you */
			if(node.getPeerID().equals(peerutilities.getPeerID())){
				// The checks only ever disable items, so their order does not matter. Appoint
				// Presenter survives only if the node is another peer, that peer is in the room
				// peer table, and the local peer has role 3.
				messageSend.setEnabled(false);
				appointPresen.setEnabled(false);
				sendFile.setEnabled(false);
			}
			/** You can't appoint someone to the presenter if
				the peer is not part of the group */
			if(!peerutilities.getRoomPeerListTable().containsKey(node.getPeerID()))
				appointPresen.setEnabled(false);
			/** You can't appoint someone to the presenter if
			    you are not the presenter */
			if(peerutilities.getPeerRole() != DefinitionUtilities.CHAIR_PEER)
				appointPresen.setEnabled(false);
		}
	}	
}
