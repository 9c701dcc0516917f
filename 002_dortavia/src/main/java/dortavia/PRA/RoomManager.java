/*
 * Creates, joins and leaves rooms, which are peer groups, and manages the propagate pipe each room
 * uses for messages, logging each step to the console text area. Shared state sits in the
 * RoomUtilities and PeerUtilities singletons: current room, membership service, discovery and pipe
 * services, room pipes and the join flag. joinRoom first resolves a pipe advertisement, then
 * instantiates and authenticates the group, then creates pipes, publishes and announces presence.
 * leaveRoom announces, closes and resigns, and falls back to the net peer group. makeRoom names a
 * room's pipe as group name plus "Dortavia" and joinRoom searches that same name, so the two must
 * stay in step.
 */
package dortavia.PRA;

import java.awt.Color;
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
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

public class RoomManager {

	/**
	 * Singletons shared with the rest of the program, so every room and peer value written here is
	 * seen elsewhere; the helpers below are new per RoomManager.
	 */
	private RoomUtilities roomutilities = RoomUtilities.getInstance();

	private PeerUtilities peerutilities = PeerUtilities.getInstance();

	private GuiUtilities guiutilities = GuiUtilities.getInstance();

	private PingMsgSender pingsender = new PingMsgSender();

	private TreeManager treemanager = new TreeManager();

	private ModeManager modemanager = new ModeManager();

	private InformationPanelManager informationtabmanager = new InformationPanelManager();

	private TextAreaManager textAreaManager = new TextAreaManager();

	/*** PIPE RELATED METHODS ***/

	public PipeAdvertisement searchPipe(String targetName,
			DiscoveryService discoverySvc) {
		// Returns the first cached advertisement that is a PipeAdvertisement with exactly
		// targetName, or null when none is found or any exception occurs.
		Enumeration en = null;
		PipeAdvertisement pipeAdv = null;

		guiutilities.getRightPanel().consolePanel.textArea
				.append("Searching " + targetName + " Pipe Advertisement...");
		// Remote query with a null peer and the threshold 5; answers land in the local cache, not
		// in this return value.
		discoverySvc.getRemoteAdvertisements(null, DiscoveryService.ADV, "Name",
				targetName, 5, null);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");

		textAreaManager
				.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

		try {
			// Fixed 2.5 second wait so remote answers can reach the local cache before it is read;
			// it blocks the calling thread, and answers arriving later are missed by this call.
			Thread.sleep(2500L);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {
			// The cache is filtered by Name, but the loop still checks the type and exact name,
			// because other advertisement kinds can share the attribute.
			en = discoverySvc.getLocalAdvertisements(DiscoveryService.ADV,
					"Name", targetName);
			while (en != null && en.hasMoreElements()) {
				Advertisement adv = (Advertisement) en.nextElement();
				if (adv instanceof PipeAdvertisement) {
					pipeAdv = (PipeAdvertisement) adv;
					if (pipeAdv != null && pipeAdv.getName() != null
							&& pipeAdv.getName().equals(targetName)) {
						guiutilities.getRightPanel().consolePanel.textArea
								.append("Found " + pipeAdv.getName()
										+ " PipeAdvertisement\n");
						textAreaManager
								.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
						return pipeAdv;
					}
				}
			}
			return null;
		} catch (Exception e3) {
			e3.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a new advertisement only; nothing is published here, so callers pass the result to
	 * publishPipe when others must find it.
	 */
	public PipeAdvertisement createPipeAdv(String p_pipe_name) {
		guiutilities.getRightPanel().consolePanel.textArea
				.append("Creating " + p_pipe_name + " Pipe Advertisement...");
		textAreaManager
				.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		PipeAdvertisement local_pipe_adv = (PipeAdvertisement) AdvertisementFactory
				.newAdvertisement(PipeAdvertisement.getAdvertisementType());

		local_pipe_adv.setName(p_pipe_name);
		// The pipe ID is made from the group ID of the current room at call time; when makeRoom
		// calls this, that is the room the peer is already in, not the group just created.
		local_pipe_adv.setPipeID(IDFactory.newPipeID(roomutilities
				.getCurrentPeerRoom().getPeerGroupID()));
		// Propagate type, so one pipe carries a message to every peer listening on it.
		local_pipe_adv.setType(PipeService.PropagateType);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
		textAreaManager
				.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		return local_pipe_adv;

	}

	/**
	 * Returns pipeadv unchanged, with no dialog, when it is not null on entry. A search that again
	 * finds nothing repeats the dialog, Create always ends the loop, and Cancel or closing the
	 * dialog returns null.
	 */
	public PipeAdvertisement PipeSearchORCreate(PipeAdvertisement pipeadv,
			String pipename, DiscoveryService acsvc) {
		// Ask the user to search again or create the pipe until one is found
		while (pipeadv == null) {
			Object[] message = { "Not found Pipe Advertisement",
					"Select search or create button" };
			Object[] options = { "Search", "Create", "Cancel" };

			// The option index follows the options array: 0 Search, 1 Create, 2 Cancel; closing
			// the window gives -1, which also falls into the cancel branch.
			int p = JOptionPane.showOptionDialog(guiutilities.getDortaviaFrame().contentPane,
					message, "Dialog", JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, // the titles of
																// buttons
					options[0]); // default button title

			if (p == 0) { // search
				pipeadv = searchPipe(pipename, acsvc);

			} else if (p == 1) { // new
				pipeadv = createPipeAdv(pipename);
			} else { // cancel or dialog closed
				break;
			}
		}
		return pipeadv;
	}

	/**
	 * A failed local publish is only printed, and remote publish still runs; each call also starts
	 * a new PipePublishAgent, so both makeRoom and joinRoom start one.
	 */
	public void publishPipe(PipeAdvertisement pipe_adv, DiscoveryService dis_svc) {
		guiutilities.getRightPanel().consolePanel.textArea.append("Publishing "
				+ pipe_adv.getName() + " PipeAdvertisement...");
		textAreaManager
				.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		try {
			dis_svc.publish(pipe_adv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dis_svc.remotePublish(pipe_adv);
		guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
		textAreaManager
				.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		new PipePublishAgent(pipe_adv, dis_svc).start();
	}

	/**
	 * Returns null when the advertisement is null or creation throws; joinRoom relies on that null
	 * to detect failure. Incoming messages go to ppl.
	 */
	public InputPipe createInputPipe(PipeAdvertisement local_pipe_adv,
			PipeMsgListener ppl, PipeService pipesvc) {
		InputPipe inp = null;
		if (local_pipe_adv != null) {
			try {
				guiutilities.getRightPanel().consolePanel.textArea.append("Input Pipe "
						+ local_pipe_adv.getName() + " Creating...");
				textAreaManager
						.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				inp = pipesvc.createInputPipe(local_pipe_adv, ppl);
				guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
				textAreaManager
						.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("Error while creating input pipe.");
			}
		} else {
			System.out.println("Pipe Advertisement is null");
		}
		return inp;
	}

	public OutputPipe createOutputPipe(PipeAdvertisement local_pipe_adv,
			PipeService pipesvc) {
		OutputPipe op = null;

		if (local_pipe_adv != null) {
			try {
				guiutilities.getRightPanel().consolePanel.textArea
						.append("Output Pipe " + local_pipe_adv.getName()
								+ " Creating...");
				textAreaManager
						.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				// 1000 ms is the time allowed to resolve the output pipe; any failure leaves op
				// null.
				op = pipesvc.createOutputPipe(local_pipe_adv, 1000);
				guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
				textAreaManager
						.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("Error while creating output pipe.");
			}
		} else {
			System.out.println("Pipe Advertisement is null");
		}
		return op;
	}

	/*** ROOM RELATED METHODS ***/

	// REQUEST -> MAKE EVENT -> MAKE ROOM -> [CHECK SAME NAME EXISTS] - IF YES
	// CLOSE ELSE CONTINUES
	public void makeEvent() {
		// Flow: dialog, validation, duplicate check against the local cache, makeRoom, then a
		// presence monitor.
		guiutilities.getRightPanel().consolePanel.textArea.append("Creating a new Room...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

		JLabel nameLabel = new JLabel("Room Name");
		JLabel descripLabel = new JLabel("Description for room");
		JTextField myNewRoomName = new JTextField(20);
		JTextArea descrip = new JTextArea(5, 20);

		Object[] options = { nameLabel, myNewRoomName, descripLabel, descrip };

		// The panel holds components, so the user's text is read from them afterwards; the result
		// is 0 for OK, 2 for Cancel and -1 when closed.
		int option = JOptionPane.showConfirmDialog(null, options,
				"Input a room name and description.",
				JOptionPane.OK_CANCEL_OPTION);

		String inputRoomName = myNewRoomName.getText();
		// The field text is read before this check but is only used after it; cancel or close
		// stops here with no room made and no monitor started.
		if (option == -1 || option == 2 || inputRoomName == null) {
			guiutilities.getRightPanel().consolePanel.textArea.append("Canceled\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			return;
		}

		if (inputRoomName.equals("")) {
			JOptionPane.showMessageDialog(null, "Input Room Name!", "alert",
					JOptionPane.ERROR_MESSAGE);
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			return;
		}

		// Only the local cache of the current discovery service is checked, so a room known only
		// remotely is not reported as a duplicate.
		if (!existSameNameRoom(inputRoomName)) {
			makeRoom(inputRoomName, descrip.getText()); // make an event(Room)
		} else {
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		}
		// Reached both after a room is made and after a duplicate name, but not after cancel or an
		// empty name; every such call starts a new monitor.
		PresenceMonitor pm = new PresenceMonitor(peerutilities
				.getMyDiscSvc());
		pm.start();
	}

	/**
	 * Does nothing while already joined; joinRoom sets these menu items itself on success, so this
	 * only repeats them.
	 */
	public void joinEvent(String eventName) {
		if (!peerutilities.isJoin()) {
			boolean someBoolean = joinRoom(eventName);

			if (someBoolean) {
				// Disable Joining
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem
						.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem
						.setEnabled(true);
			}
		}

	}

	public void joinEvent() {
		if (!peerutilities.isJoin()) {
			// A null name makes joinRoom ask the user for the room name; unlike the other
			// overload, this also enables the presentation item.
			boolean someBoolean = joinRoom(null);

			if (someBoolean) {
				// Disable Joining
				guiutilities.getDortaviaFrame().menuBar.joinMenuItem
						.setEnabled(false);
				guiutilities.getDortaviaFrame().menuBar.leaveMenuItem
						.setEnabled(true);
				guiutilities.getDortaviaFrame().menuBar.presenMenuItem
						.setEnabled(true);

			}
		}

	}

	/*
	 * LOGIC FOR LEAVING AN EVENT
	 */
	public void leaveEvent() {

		// leaveRoom runs first so the log-out message still goes through the room pipe, and the
		// monitor then uses the net peer group discovery service it restores.
		if (peerutilities.isJoin()) {
			leaveRoom();
			PresenceMonitor pm = new PresenceMonitor(peerutilities.getMyDiscSvc());
			pm.start();

			guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(false);
			guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(true);
			guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(false);
			guiutilities.getDortaviaFrame().menuBar.discussMenuItem.setEnabled(false);

			// Chair and presenter names and IDs, the peer node table, mode and role return to
			// discussion defaults so the next join starts without the old room's state.
			guiutilities.getLeftPanel().upper.identityField.setText("");
			guiutilities.getLeftPanel().upper.modeTextField.setText("");
			peerutilities.setChairPeer("");
			peerutilities.setPresenterPeer("");
			peerutilities.setChairPeerID("");
			peerutilities.setPresenterPeerID("");
			peerutilities.getPeerNodeTable().clear();
			peerutilities.setCollaborationMode(DefinitionUtilities.DISCUSSION_MODE);
			peerutilities.setPeerRole(DefinitionUtilities.DISCUSSION_PEER);

		}
	}

	/*
	 * ROOM IMPLEMENTATION
	 */
	public void makeRoom(String name, String description) {
		// Room name and description come from makeEvent, which has already rejected an empty or
		// duplicate name.
		PeerGroup newPeerGroup = null;
		PeerGroupAdvertisement pga = null;

		// A blank or null description is stored as "None".
		if (description == null || description.equals("")) {
			description = "None";
		}

		try {
			ModuleImplAdvertisement implAdv = roomutilities
					.getNetPeerGroup()
					.getAllPurposePeerGroupImplAdvertisement();

			// The group is built from the net peer group's all-purpose implementation with null as
			// the group ID; the description gets a fixed suffix appended, e.g. "None" becomes
			// "None" plus that suffix.
			newPeerGroup = roomutilities.getNetPeerGroup().newGroup(null, implAdv, name,
					(description + "DORTAVIA_MA_LAB_CIS_HOSEI"));

			pga = newPeerGroup.getPeerGroupAdvertisement();
			guiutilities.getRightPanel().consolePanel.textArea.append("Created Room = "
					+ pga.getName() + "\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		} catch (Exception noEE) {
			guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
			return;
		}

		// e.g. a group named "Lab" gets the pipe "LabDortavia", the same name joinRoom searches
		// for.
		String newPipeName = newPeerGroup.getPeerGroupName() + "Dortavia";

		PipeAdvertisement local_pipe_adv = createPipeAdv(newPipeName);
		publishPipe(local_pipe_adv, peerutilities.getMyDiscSvc());

		try {
			// The room advertisement goes through getDiscoveryService, not getMyDiscSvc as the
			// pipe does; a failure here is only printed, and the pipe stays published.
			peerutilities.getDiscoveryService().remotePublish(pga);
			guiutilities.getRightPanel().consolePanel.textArea
					.append("Room Advertisement published.\n");
			textAreaManager
					.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		} catch (Exception ex) {
			System.out.println("Error while publishing room advertisement");
		}
	}

	/**
	 * Returns true only when the room is joined. Cancelling the name dialog or the pipe dialog,
	 * and every failed path, returns false.
	 */
	public boolean joinRoom(String inputName) {
		String roomName = null;
		PipeAdvertisement new_pipe_adv = null;
		PipeMsgListener ppl = null;

		// Where inputName is not given by the consumer
		if (inputName == null) {
			// A null answer means the dialog was cancelled; an empty answer shows an alert; both
			// return false.
			roomName = JOptionPane
					.showInputDialog("Input the Room name you want to join");

			if (roomName == null) {
				return false;
			}

			if (roomName.equals("")) {
				JOptionPane.showMessageDialog(null, "Input Room name", "alert",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// inputName is given
			roomName = inputName;
		}

		// The two fixed room names read their pipe advertisement from XML resource files instead
		// of discovery; a read or parse error leaves new_pipe_adv null, so no pipes can be created
		// for this join.
		if (roomName.equals("DORTAVIA1")) {
			try {
				FileInputStream stream = new FileInputStream(
						ResourceUtilities.DORTAVIA1pipe);
				new_pipe_adv = (PipeAdvertisement) AdvertisementFactory
						.newAdvertisement(new MimeMediaType("text/xml"), stream);
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (roomName.equals("DORTAVIA2")) {
			try {
				FileInputStream stream = new FileInputStream(
						ResourceUtilities.DORTAVIA2pipe);
				new_pipe_adv = (PipeAdvertisement) AdvertisementFactory
						.newAdvertisement(new MimeMediaType("text/xml"), stream);
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// e.g. room "Lab" searches "LabDortavia"; if it is not found the user may search
			// again, create it, or cancel, and cancel returns false.
			String target = roomName + "Dortavia";
			PipeAdvertisement pipeadv = searchPipe(target,
					peerutilities.getMyDiscSvc());
			new_pipe_adv = PipeSearchORCreate(pipeadv, target,
					peerutilities.getMyDiscSvc());
			if (new_pipe_adv == null) {
				guiutilities.getRightPanel().consolePanel.textArea
						.append("Joining is canceled by user.\n");
				textAreaManager
						.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
				return false;
			}
		}

		guiutilities.getRightPanel().consolePanel.textArea.append("Joining the Room [ "
				+ roomName + " ]...");
		textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

		AuthenticationCredential authCred = null;
		int roomIndex = -1;

		// The room must be in RoomUtilities' name list; its index picks the advertisement at the
		// same position in getRoomAdvs, so the two lists must stay parallel. Index -1 prints
		// Failed and returns false.
		roomIndex = roomutilities.getRoomNames().indexOf(roomName);
		roomutilities.setCurrentRoomIndex(roomIndex);
		
		if (roomutilities.getCurrentRoomIndex() != -1) {
			PeerGroupAdvertisement pga = (PeerGroupAdvertisement) roomutilities
					.getRoomAdvs().get(
							roomutilities.getCurrentRoomIndex());
			PeerGroup myPeerGroup = null;

			try {
				// The group is instantiated from its advertisement and asked for an authenticator
				// with a null identity; if it is not ready, false is returned before the current
				// room changes.
				myPeerGroup = roomutilities.getNetPeerGroup().newGroup(pga);

				authCred = new AuthenticationCredential(myPeerGroup, null,
						null);
				roomutilities.setMemberSvc(myPeerGroup.getMembershipService());
				Authenticator auth = null;
				auth = roomutilities.getMemberSvc()
						.apply(authCred);
				if (!auth.isReadyForJoin()) {
					System.out
							.println("Failed. Authenticator is not complete");
					return false;
				} else {
					guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");
					// The current room has not switched yet, so this names the room being left.
					guiutilities.getRightPanel().consolePanel.textArea.append("Log out from "
							+ roomutilities.getCurrentPeerRoom()
									.getPeerGroupName() + "\n");
					textAreaManager
							.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

				}

				// previousRoom is kept so the failure branch below can restore it.
				PeerGroup previousRoom = roomutilities.getCurrentPeerRoom();
				roomutilities.setCurrenPeerRoom(myPeerGroup);

				guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   "
						+ roomutilities.getCurrentPeerRoom()
								.getPeerGroupName());

				// Discovery and pipe services switch to the new group first, so the pipes below
				// are created inside it.
				peerutilities.setMyDiscSvc(roomutilities
						.getCurrentPeerRoom().getDiscoveryService());
				roomutilities.setRoomPipeSvc(roomutilities
						.getCurrentPeerRoom().getPipeService());

				// create the room pipes if they do not exist yet
				if (!roomutilities.isRoomPipeExist()) {
					ppl = new RoomMsgReceiver();
					InputPipe inPipe = createInputPipe(new_pipe_adv,
							ppl, roomutilities.getRoomPipeSvc());
					roomutilities.setRoomInputPipe(inPipe);

					OutputPipe outPipe = createOutputPipe(
							new_pipe_adv, roomutilities.getRoomPipeSvc());
					roomutilities.setRoomOutputPipe(outPipe);

					if (roomutilities.getRoomInputPipe() != null
							&& roomutilities.getRoomOutputPipe() != null) {
						roomutilities.setRoomPipeExist(true);
					}
				}

				// Undo: closes whichever pipe was made, resigns from the new group, and restores
				// the previous room's membership, discovery and pipe services, and label.
				if (!roomutilities.isRoomPipeExist()) {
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
					guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   "
							+ previousRoom.getPeerGroupName());
					guiutilities.getRightPanel().consolePanel.textArea.append("Failed\n");
					textAreaManager
							.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
					return false;
				}

				// Always true at this point, since the branch above returns otherwise.
				if (roomutilities.isRoomPipeExist()) {
					// remember the pipe advertisement of the joined room
					roomutilities
							.setCurrentRoomPipeAdv(new_pipe_adv);

					// notify all room peers that this peer has joined
					RoomMsgSender rms = new RoomMsgSender();
					// Log-on presence message to all peers, sent over the newly created room pipe.
					rms.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.LOG_ON_TYPE, peerutilities
							.getPeerName(), DefinitionUtilities.ALLPEERS);

					// Tab 1 is selected and highlighted and tab 0 greyed; leaveRoom does the
					// reverse.
					guiutilities
							.getRightPanel().buttomTabPane.setSelectedIndex(1);
					guiutilities
							.getRightPanel().buttomTabPane.setBackgroundAt(1, Color.BLUE);
					guiutilities
							.getRightPanel().buttomTabPane.setBackgroundAt(0, Color.LIGHT_GRAY);
					guiutilities
							.getRightPanel().browserPanel.shareBtn.setEnabled(true);

					guiutilities.getLeftPanel().upper.modeTextField.setText("   Discussion");
					guiutilities.getLeftPanel().upper.identityField
							.setText("   Discussion Peer");
					guiutilities.getDortaviaFrame().menuBar.joinMenuItem
							.setEnabled(false);
					guiutilities.getDortaviaFrame().menuBar.leaveMenuItem
							.setEnabled(true);
					guiutilities.getDortaviaFrame().menuBar.presenMenuItem
							.setEnabled(true);
					
					// A new member always starts as a discussion peer in discussion mode, matching
					// the defaults leaveEvent restores.
					peerutilities.setPeerRole(DefinitionUtilities.DISCUSSION_PEER);
					peerutilities.setCollaborationMode(DefinitionUtilities.DISCUSSION_MODE);

					pingsender.pingSendToRoom();

					// Published again through the new room's discovery service, which also starts
					// another PipePublishAgent.
					publishPipe(new_pipe_adv, peerutilities
							.getMyDiscSvc());

					// The tree node is placed by the room index chosen above.
					treemanager.setRoomPeerNode(peerutilities.getRoomPeerList(),
							peerutilities.getRoomPeerIDList(),
							roomutilities.getCurrentRoomIndex());

					// This flag is what joinEvent and leaveEvent test before doing anything.
					peerutilities.setIsJoin(true);
					guiutilities.getDortaviaFrame().menuBar.joinMenuItem.setEnabled(false);
					guiutilities.getDortaviaFrame().menuBar.leaveMenuItem.setEnabled(true);
					guiutilities.getDortaviaFrame().menuBar.presenMenuItem.setEnabled(true);
					
					// The information tab shows the room's group advertisement, then its pipe
					// advertisement.
					informationtabmanager.setInformationTab(pga);
					informationtabmanager.setInformationTab(roomutilities.getCurrentRoomPipeAdv());

					return true;
				}
			} catch (ArrayIndexOutOfBoundsException h) {
				h.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				System.out
						.println("Authentication failed - room not joined");
				return false;
			}

		}
		else {
			System.out.println("Failed");
		}
		
		return false;
	}

	/**
	 * Order: announce log-out while the pipes are open, leave chair mode, reset the tabs, close
	 * the pipes, resign, then fall back to the net peer group. Any exception skips the remaining
	 * steps and is only printed.
	 */
	public void leaveRoom() {
		try {
			RoomMsgSender rms = new RoomMsgSender();
			rms.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.LOG_OUT_TYPE, peerutilities.getPeerName(),
					DefinitionUtilities.ALLPEERS);

			// If Presenter leave room
			if (peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER) {
				// A chair peer changes the mode back to discussion through ModeManager before
				// leaving.
				modemanager.changeModeToDiscuss();
			}

			guiutilities.getRightPanel().browserPanel.shareBtn.setEnabled(false);
			
			guiutilities.getRightPanel().buttomTabPane.setSelectedIndex(0);
			guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(0, Color.BLUE);
			guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(1, Color.LIGHT_GRAY);
			
			// Logged before the switch, so it names the room being left.
			guiutilities.getRightPanel().consolePanel.textArea.append("Log out from "
					+ roomutilities.getCurrentPeerRoom().getPeerGroupName()
					+ "\n");
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

			// close all pipes
			roomutilities.getRoomInputPipe().close();
			roomutilities.getRoomOutputPipe().close();
			roomutilities.setRoomPipeExist(false);

			// resign group membership
			roomutilities.getMemberSvc().resign();
			peerutilities.setIsJoin(false);

			// make netpeergroup room the current peer room
			roomutilities.setCurrenPeerRoom(roomutilities
					.getNetPeerGroup());

			peerutilities.setMyDiscSvc((roomutilities
					.getCurrentPeerRoom()).getDiscoveryService());
			guiutilities.getDortaviaFrame().leftPanel.upper.myRoomField.setText("   "
							+ roomutilities.getCurrentPeerRoom()
									.getPeerGroupName());
			// The row comes from the room count, e.g. 3 room advertisements expand row 4.
			guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size()+1);

			// The information tab returns to the net peer group advertisement and the default pipe
			// advertisement.
			PeerGroupAdvertisement defaultAdv = roomutilities
					.getNetPeerGroup().getPeerGroupAdvertisement();

			informationtabmanager.setInformationTab(defaultAdv);
			informationtabmanager.setInformationTab(roomutilities.getDefaultPipeAdv());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exact-name check over the local cache of whichever discovery service the peer currently
	 * uses. One bad advertisement is skipped, but any other error returns false, so makeEvent
	 * treats a failed check as no duplicate.
	 */
	public boolean existSameNameRoom(String name) {

		Enumeration en = null;
		PeerGroupAdvertisement peerGroupAdv = null;

		try {
			en = peerutilities.getMyDiscSvc().getLocalAdvertisements(
					DiscoveryService.GROUP, "Name", name);
			if (en != null) {
				try {
					Advertisement adv = null;
					while (en.hasMoreElements()) {
						try {
							adv = (Advertisement) en.nextElement();
							if ((adv instanceof PeerGroupAdvertisement)) {
								peerGroupAdv = (PeerGroupAdvertisement) adv;

								if (peerGroupAdv != null
										&& peerGroupAdv.getName() != null
										&& peerGroupAdv.getName().equals(name)
										) {
									return true;
								}
							}
						}
						// catch Advertisement issues
						catch (Exception advBad) {
							// skip this advertisement
						}
					}

				}
				// catch enum access issues.
				catch (Exception e2) {
					e2.printStackTrace();
					return false;
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
