package dortavia.PRA;

import java.io.FileInputStream;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.ixnerix.credential.AuthenticationCredential;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.id.IDFactory;
import net.ixnerix.membership.Authenticator;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.ASM.ModeManager;
import dortavia.PCS.TextAreaManager;
import dortavia.SMT.RoomMsgReceiver;
import dortavia.SMT.RoomMsgSender;
import dortavia.gui.manager.InformationPanelManager;
import dortavia.gui.tree.TreeManager;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

public class RoomManager {
	
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private PingMsgSender pingsender = new PingMsgSender();
	private TreeManager treemanager = new TreeManager();
	private ModeManager modemanager = new ModeManager();
	private InformationPanelManager informationtabmanager = new InformationPanelManager();
	private TextAreaManager textAreaManager = new TextAreaManager();
	
	/**
	 * @param name search pipe name
	 * @param discSvc DiscoveryService
	 * @return PipeAdvertisement if pipe found, null if pipe not found 
	 */
	public PipeAdvertisement searchPipe(String name, DiscoveryService discSvc) {
		PipeAdvertisement pipeAdv = null;
		Enumeration pipes = null;

		guiutilities.getRightPanel().consolePanel.textArea.append("Searching " + name + " Pipe Advertisement...");
		// The remote query is asynchronous: answers, at most 5 per responding peer, go into the
		// local cache, which is read only after the pause below. A null peer ID sends the query
		// across the group.
		discSvc.getRemoteAdvertisements(null, DiscoveryService.ADV, "Name", name, 5, null);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		
		try {
			// Answers arriving after these 2.5 seconds are missed, and the method then returns
			// null even if the pipe exists elsewhere.
			Thread.sleep(2500);	
		} catch( Exception e ) { 
			e.printStackTrace();
		}

		try {
			pipes = discSvc.getLocalAdvertisements(DiscoveryService.ADV, "Name", name);
			while ( pipes!=null && pipes.hasMoreElements() ) {
				Advertisement tmp = (Advertisement)pipes.nextElement();			
				if( tmp instanceof PipeAdvertisement ) {
					PipeAdvertisement tmpPipeAdv = (PipeAdvertisement)tmp;
					// Only an exact name match is accepted, and the first one found wins.
					if ( tmpPipeAdv != null && ((PipeAdvertisement)tmpPipeAdv).getName() != null &&
							((PipeAdvertisement)tmpPipeAdv).getName().equals(name) ) {
						guiutilities.getRightPanel().consolePanel.textArea.append("Found " + ((PipeAdvertisement)tmpPipeAdv).getName() + " PipeAdvertisement\n" );
						textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
						pipeAdv = tmpPipeAdv;
						break;
					} 
				}
			}
	        return pipeAdv;
		} catch( Exception e ) {
			e.printStackTrace();
			// Any error gives null, the same result as "not found", so callers cannot tell the two
			// apart.
			return null;
		}
	}
	
	/**
	 * @param name created pipe name
	 * @return PipeAdvertisement
	 */
	public PipeAdvertisement createPipeAdv(String name) {
		guiutilities.getRightPanel().consolePanel.textArea.append("Creating " + name + " Pipe Advertisement...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		
		PipeAdvertisement pipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
		pipeAdv.setName(name);
		// The pipe ID is derived from the current room's group ID, so the current room must be set
		// before this is called.
		pipeAdv.setPipeID(IDFactory.newPipeID(roomutilities.getCurrentPeerRoom().getPeerGroupID()));
		// A propagate pipe delivers each message to every input pipe bound to this ID, giving
		// one-to-many room traffic.
		pipeAdv.setType(PipeService.PropagateType);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		return pipeAdv;
	}
	
	/**
	 * if PipeAdv is null, optionDialog (search, create, cancel) pop-up 
	 * @param pipeAdv search/created pipeAdvertisement
	 * @param name search/created pipe name
	 * @param discSvc DiscoveryService
	 * @return PipeAdvertisement
	 */
	public PipeAdvertisement PipeSearchORCreate(PipeAdvertisement pipeAdv, String name, DiscoveryService discSvc ) {
		
		// Repeats until a pipe is found or created. A search that finds nothing asks again, while
		// Cancel or closing the dialog (-1) returns null.
		while ( pipeAdv == null )  {
			Object message[] = { "Not found Pipe Advertisement", "Select search or create button" };
			Object buttons[] = { "Search", "Create", "Cancel" };
			int select = JOptionPane.showOptionDialog (guiutilities.getDortaviaFrame().contentPane , message, "Dialog", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);

			switch (select) {			
				// Case values are indexes into the buttons array: 0 is Search and 1 is Create.
				case 1:
					pipeAdv = createPipeAdv(name);
					break;
				case 0:
					pipeAdv = searchPipe(name, discSvc);
					break;
				default:
					return null;
			}
		}
		return pipeAdv;		
	}
	
	/**
	 * @param pipeAdv PipeAdvertisement
	 * @param discSvc DiscoveryService
	 */
	public void publishPipe(PipeAdvertisement pipeAdv, DiscoveryService discSvc) {
		guiutilities.getRightPanel().consolePanel.textArea.append("Publishing " + pipeAdv.getName() + " PipeAdvertisement...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		
		try {
			// A failed local publish is only logged; the remote publish still runs.
			discSvc.publish(pipeAdv, net.ixnerix.discovery.DiscoveryService.ADV);
		} catch( Exception e )  {
			e.printStackTrace();
		}
		discSvc.remotePublish(pipeAdv, DiscoveryService.ADV);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
	
		// After this first publish, the agent publishes three more times in the background.
		PipePublishAgent agent = new PipePublishAgent(pipeAdv, discSvc);
		agent.start();
	}

	/**
	 * @param pipeAdv (search/created) pipe Advertisement
	 * @param listener PipeMsgListener
	 * @param pipeSvc PipeService
	 * @return Input pipe
	 */
	public InputPipe createInputPipe(PipeAdvertisement pipeAdv, PipeMsgListener listener, PipeService pipeSvc) {
		InputPipe in = null;

		if (pipeAdv != null) {
			try {

				guiutilities.getRightPanel().consolePanel.textArea.append("Input Pipe " + pipeAdv.getName() +" Creating...");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				in = pipeSvc.createInputPipe(pipeAdv, listener);
				guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error while creating input pipe.");
			}
		} else {
			System.out.println("Pipe Advertisement is null");
		}
		return in;
	}

	/**
	 * @param pipeAdv pipe Advertisement
	 * @param pipeSvc PipeService
	 * @return Output pipe
	 */
	public OutputPipe createOutputPipe(PipeAdvertisement pipeAdv, PipeService pipeSvc) {
		OutputPipe out = null;
		if (pipeAdv != null) {
			try {
				guiutilities.getRightPanel().consolePanel.textArea.append("Output Pipe " + pipeAdv.getName() + " Creating...");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				// Waits up to 1 * 1000 = 1000 ms for the output pipe to resolve.
				out = pipeSvc.createOutputPipe(pipeAdv, 1 * 1000);
				guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error while creating output pipe.");
			}
		} else {
			System.out.println("Pipe Advertisement is null");
		}
		return out;
	}

	/**
	 * Make new discussion Room(peergroup) operation
	 */
	public void makeEvent() {
		guiutilities.getRightPanel().consolePanel.textArea.append("Creating a new Room...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		JLabel label1 = new JLabel("Room Name");
		JLabel label2 = new JLabel("Description for room");
		JTextField field = new JTextField(20);
		JTextArea area = new JTextArea(5,20);
		Object[] components = {label1, field, label2, area};
		String name;

		int n = JOptionPane.showConfirmDialog(null, components, "Input a room name and description.", JOptionPane.OK_CANCEL_OPTION);
		name = field.getText();
		// DEFAULT_OPTION has the same value (-1) as CLOSED_OPTION, so closing the window counts as
		// Cancel.
		if( n == JOptionPane.CANCEL_OPTION || n ==  JOptionPane.DEFAULT_OPTION || name==null ) {
			guiutilities.getRightPanel().consolePanel.textArea.append("Canceled\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			return;
		} else if( name.equals("") ) {
			JOptionPane.showMessageDialog(null, "Input Room Name!", "alert", JOptionPane.ERROR_MESSAGE);
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			return;
		}
		// Duplicate names are checked only against advertisements already in the local cache.
		if( !existSameNameRoom(name) ) {
			makeRoom(name, area.getText());   // create new room(group)
		} else {
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		}
		// The presence monitor starts whether or not a room was created.
		PresenceMonitor pmobject = new PresenceMonitor(peerutilities.getMyDiscSvc());
		pmobject.start();
	}
	
	/**
	 * @param name
	 * join existed room operation
	 */
	public void joinEvent(String name) {
		if( !peerutilities.isJoin() ) {
			if(joinRoom(name) ) {
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(true);
			}
		}
	}

	/*
	 * join existed room operation
	 */ 
	public void joinEvent() {
		if ( !peerutilities.isJoin() ) {
			// Passing null makes joinRoom ask the user for the room name.
			if(joinRoom(null)) {
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(true);
				guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);
			}
		}
	}

	/**
	 * leave room operation
	 */
	public void leaveEvent() {
		if( peerutilities.isJoin()) {
			// leaveRoom relies on the current room and pipes, so it must run before the peer state
			// below is reset.
			leaveRoom();
			// presence monitor agent
			PresenceMonitor pmobject = new PresenceMonitor(peerutilities.getMyDiscSvc());
			pmobject.start();
			// GUI change
			guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(false);
			guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(true);
			guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
			guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);
			
			
			guiutilities.getLeftPanel().upper.identityField.setText("");
			guiutilities.getLeftPanel().upper.modeTextField.setText("");
			peerutilities.setChairPeer("");
			peerutilities.setPresenterPeer("");
			peerutilities.setChairPeerID("");
			peerutilities.setPresenterPeerID("");
			peerutilities.getPeerNodeTable().clear();
			// Mode 1 and role 6 are the same values joinRoom sets on entry.
			peerutilities.setCollaborationMode(1);
			peerutilities.setPeerRole(6);
		}
	}

	/**
	 * @param name room name
	 * @param description room detail information
	 * create peergroup Advertisement and publish, and pipe Advertisement publish
	 */
	public void makeRoom(String name, String description) {
		PeerGroup newGroup;
		PeerGroupAdvertisement groupAdv;
		
		// An empty or missing description becomes "None" before the tag is added.
		if( description == null || description.equals("") ) description = "None";
		try {
			ModuleImplAdvertisement allPurpose = roomutilities.getNetPeerGroup().getAllPurposePeerGroupImplAdvertisement();
			// A null group ID lets the net group assign a new one. The tag is appended directly to
			// the description, so the default gives "NoneDORTAVIA_EXAMPLE_GROUP_TAG".
			newGroup = roomutilities.getNetPeerGroup().newGroup(null, allPurpose, name, description + "DORTAVIA_EXAMPLE_GROUP_TAG");       // create group
			groupAdv = newGroup.getPeerGroupAdvertisement();
			guiutilities.getRightPanel().consolePanel.textArea.append("Created Room = " + groupAdv.getName() + "\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);	
		} catch( Exception e ) {
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);	
			return;
		}

		// The pipe name is the group name plus "Dortavia", so "Math" gives "MathDortavia". joinRoom
		// builds the same suffixed name to find it, so the two must agree.
		PipeAdvertisement pipeAdv = createPipeAdv(newGroup.getPeerGroupName() + "Dortavia");
		publishPipe(pipeAdv, peerutilities.getMyDiscSvc());
		try {
			peerutilities.getDiscoveryService().remotePublish(groupAdv, DiscoveryService.GROUP);
			guiutilities.getRightPanel().consolePanel.textArea.append("Room Advertisement published.\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		} catch (Exception e) {  
			System.out.println("Error while publishing room advertisement");
		}
	}
	
	/**
	 * @param name room name
	 * @return boolean for result
	 * join to the existed room , using inputDialog
	 */
	public boolean joinRoom(String name) {
		PeerGroupAdvertisement groupAdv = null;
		PipeAdvertisement pipeAdv = null;
		AuthenticationCredential authCred = null;

		if(name == null) {
			name = JOptionPane.showInputDialog("Input the Room name you want to join");
			// Cancel on the input dialog returns null, which ends the join.
			if(name == null)
				return false;
			else if(name.equals("")) {
				JOptionPane.showMessageDialog(null, "Input Room name", "alert", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// default room
		if(name.equals("DORTAVIA1")) {
			// The two default rooms load their pipe advertisement from a file rather than
			// searching for it. On a read error, pipeAdv stays null.
			try {
				FileInputStream is = new FileInputStream(ResourceUtilities.DORTAVIA1pipe);
				pipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is); 
				is.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else if (name.equals("DORTAVIA2")) {
			try {
				FileInputStream is = new FileInputStream(ResourceUtilities.DORTAVIA2pipe);
				pipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is); 
				is.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// This must use the same suffix as makeRoom, or rooms made here will not be found.
			String roomName = name + "Dortavia";
			pipeAdv = PipeSearchORCreate(searchPipe(roomName, peerutilities.getMyDiscSvc()), roomName, peerutilities.getMyDiscSvc());
			if(pipeAdv == null) {
				guiutilities.getRightPanel().consolePanel.textArea.append("Joining is canceled by user.\n");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				return false;
			}		
		}
		
		guiutilities.getRightPanel().consolePanel.textArea.append("Joining the Room [ " + name + " ]...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);	

		Element identity = null;                // Authenticator's Credential	
		// The index comes from the position in getRoomNames and is then used on getRoomAdvs, so
		// both lists must stay in the same order. An unknown name gives -1.
		roomutilities.setCurrentRoomIndex(roomutilities.getRoomNames().indexOf(name));
		PeerGroup currentRoom = null;
		if ( roomutilities.getCurrentRoomIndex() < 0) {
			System.out.println("Failed");
			return false;
		}

		try {
			groupAdv = (PeerGroupAdvertisement) roomutilities.getRoomAdvs().get(roomutilities.getCurrentRoomIndex());
			
			currentRoom = roomutilities.getNetPeerGroup().newGroup(groupAdv);
			// The credential carries no identity element; the membership service decides on that
			// alone.
			authCred = new AuthenticationCredential(currentRoom,null, identity);        
			roomutilities.setMemberSvc(currentRoom.getMembershipService());
			
			Authenticator auth = roomutilities.getMemberSvc().apply(authCred);
			
			if (auth.isReadyForJoin()) {
				guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");				
				// The room is not switched until after this check, so the name printed is the room
				// being left.
				guiutilities.getRightPanel().consolePanel.textArea.append("Log out from " + roomutilities.getCurrentPeerRoom().getPeerGroupName() + "\n");
				textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);	
			} else  {
				System.out.println("Failed. Authenticator is not complete");
				return false;
			}
			
			// change monitor infromation
			PeerGroup previousRoom = roomutilities.getCurrentPeerRoom();
			roomutilities.setCurrenPeerRoom(currentRoom);
			guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   " + roomutilities.getCurrentPeerRoom().getPeerGroupName());
			// From here on, discovery and pipe calls, including the publishPipe below, go through
			// the joined room's services rather than the net group's.
			peerutilities.setMyDiscSvc(roomutilities.getCurrentPeerRoom().getDiscoveryService());
			roomutilities.setRoomPipeSvc(roomutilities.getCurrentPeerRoom().getPipeService());

			// set room pipe
			if (!roomutilities.isRoomPipeExist()) {
				// The pipe counts as existing only when both ends were created. If either end is
				// null, the flag stays false and the next join creates both again.
				InputPipe in = createInputPipe(pipeAdv, new RoomMsgReceiver(), roomutilities.getRoomPipeSvc()); 
				roomutilities.setRoomInputPipe(in);
				OutputPipe out = createOutputPipe(pipeAdv, roomutilities.getRoomPipeSvc());
				roomutilities.setRoomOutputPipe(out);
				if (roomutilities.getRoomInputPipe() != null && roomutilities.getRoomOutputPipe() != null) {
					roomutilities.setRoomPipeExist(true);
				}
			}
			
			if ( roomutilities.isRoomPipeExist() ) {
				roomutilities.setCurrentRoomPipeAdv(pipeAdv);

				// join msg send to the room
				RoomMsgSender mysender = new RoomMsgSender();
				mysender.sendRoomMsg(2, 7, peerutilities.getPeerName(), "all");

				guiutilities.getRightPanel().buttomTabPane.setSelectedIndex(1);
				guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(1, java.awt.Color.BLUE);    
				guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(0, java.awt.Color.LIGHT_GRAY);

				// Enable share button in browser tab
				guiutilities.getRightPanel().browserPanel.shareBtn.setEnabled(true);

				// Mode panel set 
				guiutilities.getLeftPanel().upper.modeTextField.setText("   Discussion");
				guiutilities.getLeftPanel().upper.identityField.setText("   Discussion Peer");

				// menu enable & disable
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(true);
				guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);

				// set value
				peerutilities.setPeerRole(6);
				peerutilities.setCollaborationMode(1);

				// send Ping msg to room
				pingsender.pingSendToRoom();

				// publish RoomPipe
				publishPipe(pipeAdv, peerutilities.getMyDiscSvc());

				// set group peertree
				treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(), peerutilities.getRoomPeerIDList(), roomutilities.getCurrentRoomIndex());

				// joinstate
				peerutilities.setIsJoin(true);

				// menu enable & disable
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(true);
				guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);

				// Information Tab change 
				informationtabmanager.setInformationTab(groupAdv);
				informationtabmanager.setInformationTab(roomutilities.getCurrentRoomPipeAdv());
				return true;
			} else {
				// return to the previous room when the room pipes could not be created
				if (roomutilities.getRoomInputPipe() != null) {
					roomutilities.getRoomInputPipe().close();
				}
				if (roomutilities.getRoomOutputPipe() != null) {
					roomutilities.getRoomOutputPipe().close();
				}
				roomutilities.getMemberSvc().resign();
				roomutilities.setMemberSvc(previousRoom.getMembershipService());
				roomutilities.setCurrenPeerRoom(previousRoom);
				peerutilities.setMyDiscSvc(previousRoom.getDiscoveryService());
				roomutilities.setRoomPipeSvc(previousRoom.getPipeService());
				guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   " + previousRoom.getPeerGroupName());
				return false;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Authentication failed - room not joined");
			return false;
		}
	}

	/**
	 * leave the room
	 */	
	public void leaveRoom() {	
		try {
			RoomMsgSender mysender = new RoomMsgSender();
			mysender.sendRoomMsg(2, 8, peerutilities.getPeerName(), "all");

			// A peer with role 3 is switched back to discussion mode before its leave completes.
			if ( peerutilities.getPeerRole() == 3 ) {
				modemanager.changeModeToDiscuss();
			}

			guiutilities.getRightPanel().browserPanel.shareBtn.setEnabled(false);			
			guiutilities.getRightPanel().buttomTabPane.setSelectedIndex(0);   
			guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(0, java.awt.Color.BLUE);
			guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(1, java.awt.Color.LIGHT_GRAY);

			guiutilities.getRightPanel().consolePanel.textArea.append("Log out from " + roomutilities.getCurrentPeerRoom().getPeerGroupName() + "\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);	
			// The pipes are closed before membership is resigned. Any exception skips all later
			// steps, including clearing the join flag and returning to the net group.
			roomutilities.getRoomInputPipe().close();
			roomutilities.getRoomOutputPipe().close();
			roomutilities.setRoomPipeExist(false);
			roomutilities.getMemberSvc().resign();
			peerutilities.setIsJoin(false);
			
			// The current room falls back to the net group, and the discovery service is rebound
			// to it.
			roomutilities.setCurrenPeerRoom(roomutilities.getNetPeerGroup());
			peerutilities.setMyDiscSvc(roomutilities.getCurrentPeerRoom().getDiscoveryService());
				
			guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   " + roomutilities.getCurrentPeerRoom().getPeerGroupName());		
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() + 1);
			PeerGroupAdvertisement groupAdv = roomutilities.getNetPeerGroup().getPeerGroupAdvertisement();

			// Inforamtion Tab change 
			informationtabmanager.setInformationTab(groupAdv);
			informationtabmanager.setInformationTab(roomutilities.getDefaultPipeAdv());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param name
	 * @return boolean for result
	 * check if previous or existed same name room
	 */
	public boolean existSameNameRoom(String name) {
		PeerGroupAdvertisement groupAdv = null;		
		Enumeration groups;

		try {	
			// Only the local cache of the current discovery service is searched, so rooms not yet
			// seen from this group are not counted.
			groups = peerutilities.getMyDiscSvc().getLocalAdvertisements(DiscoveryService.GROUP, "Name", name);
			if (groups != null) {
				try {
					while (groups.hasMoreElements()) {
						try {
							// Entries that fail the cast or the name check are skipped and the
							// scan goes on.
							groupAdv = (PeerGroupAdvertisement) groups.nextElement();
							if (groupAdv != null && groupAdv.getName() != null && groupAdv.getName().equals(name)) {
								return true;
							}
						} catch (Exception ignored) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	// A missing result or a lookup error both give false, so the name is treated as free.
	return false;
	}
}
