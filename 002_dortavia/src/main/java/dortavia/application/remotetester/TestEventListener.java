package dortavia.application.remotetester;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;

/**
 * Send side of the remote tester: one instance serves every button, menu item, list and popup of
 * TestTab. Send, Make, Run and Stop go to the members selected in the device list, for the files
 * selected in the file list.
 */
public class TestEventListener implements ActionListener, MouseListener, KeyListener {
	private TestUtilities testUtilities = TestUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private RoomMsgSender roomsender = new RoomMsgSender();

	/** Classpath sent with Make to members that have none of their own (Config...). */
	private String classpath = "";
	/** Per member name: the classpath sent with Make and the argument sent with Run. */
	private Hashtable memberClasspath = new Hashtable();
	private Hashtable memberArgument = new Hashtable();

	public void actionPerformed(ActionEvent e) {
		TestTab tab = testUtilities.getTestTab();
		Object source = e.getSource();

		if (source == tab.fld_referenceBtn) {
			JFileChooser chooser = new JFileChooser(tab.pathField.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(tab) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
				tab.pathField.setText(chooser.getSelectedFile().getPath());
		} else if (source == tab.fld_setBtn) {
			// While set, the folder is fixed and its files are listed.
			boolean set = tab.fld_setBtn.isSelected();
			tab.pathField.setEditable(!set);
			tab.fld_referenceBtn.setEnabled(!set);
			if (set) {
				testUtilities.setUserDirectory(tab.pathField.getText());
				testUtilities.refreshList();
			}
			tab.sharedFileList.setEnabled(set);
		} else if (source == tab.sf_sendBtn || source == tab.sendItem) {
			sendFiles();
		} else if (source == tab.sf_makeBtn || source == tab.makeItem) {
			sendCommand(TestUtilities.COMPILE_FILE);
		} else if (source == tab.sf_runBtn || source == tab.runItem) {
			sendCommand(TestUtilities.RUN_FILE);
		} else if (source == tab.sf_stopBtn) {
			Object[] members = tab.roomMemberList.getSelectedValues();
			for (int i = 0; i < members.length; i++)
				roomsender.sendRoomMsg(DefinitionUtilities.SHERECOMPILER, TestUtilities.STOP_FILE, peerutilities.getPeerName(), members[i].toString());
		} else if (source == tab.cnt_refreshBtn) {
			refreshMembers(tab);
			roomsender.sendRoomMsg(DefinitionUtilities.SHERECOMPILER, TestUtilities.REFRESH, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
		} else if (source == tab.cnt_selAllBtn) {
			int size = tab.roomMemberList.getModel().getSize();
			if (size > 0)
				tab.roomMemberList.setSelectionInterval(0, size - 1);
		} else if (source == tab.cnt_remOnlyBtn) {
			refreshMembers(tab);
		} else if (source == tab.configBtn) {
			String cp = JOptionPane.showInputDialog(tab, "classpath", classpath);
			if (cp != null)
				classpath = cp;
		} else if (source == tab.setCpItem || source == tab.setArgItem) {
			Hashtable table = (source == tab.setCpItem) ? memberClasspath : memberArgument;
			Object[] members = tab.roomMemberList.getSelectedValues();
			for (int i = 0; i < members.length; i++) {
				String value = JOptionPane.showInputDialog(tab,
						((source == tab.setCpItem) ? "classpath of " : "argument of ") + members[i],
						table.containsKey(members[i]) ? table.get(members[i]) : "");
				if (value != null)
					table.put(members[i], value);
			}
		}
	}

	/** The room members from the presence list; RemoteOnly leaves this peer out. */
	private void refreshMembers(TestTab tab) {
		Vector members = new Vector();
		Vector roomPeers = peerutilities.getRoomPeerList();
		for (int i = 0; i < roomPeers.size(); i++) {
			if (!(tab.cnt_remOnlyBtn.isSelected() && roomPeers.elementAt(i).equals(peerutilities.getPeerName())))
				members.addElement(roomPeers.elementAt(i));
		}
		tab.roomMemberList.setListData(members);
	}

	private void sendFiles() {
		Vector files = testUtilities.getSelectedFiles();
		Object[] members = testUtilities.getTestTab().roomMemberList.getSelectedValues();
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.elementAt(i).toString());
			for (int j = 0; j < members.length; j++)
				roomsender.sendRoomMsg(DefinitionUtilities.SHERECOMPILER, TestUtilities.SEND_FILE, peerutilities.getPeerName(),
						members[j].toString(), relativePath(file), file.getName(), file);
		}
	}

	private void sendCommand(int op) {
		Vector files = testUtilities.getSelectedFiles();
		Object[] members = testUtilities.getTestTab().roomMemberList.getSelectedValues();
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.elementAt(i).toString());
			for (int j = 0; j < members.length; j++) {
				String p2;
				if (op == TestUtilities.COMPILE_FILE)
					p2 = memberClasspath.containsKey(members[j]) ? (String) memberClasspath.get(members[j]) : classpath;
				else
					p2 = memberArgument.containsKey(members[j]) ? (String) memberArgument.get(members[j]) : "";
				roomsender.sendRoomMsg(DefinitionUtilities.SHERECOMPILER, op, peerutilities.getPeerName(), members[j].toString(),
						relativePath(file), p2);
			}
		}
	}

	/** The path of a listed file below the user directory, as the members save it. */
	private String relativePath(File file) {
		return new File(testUtilities.getUserDirectory()).getAbsoluteFile().toPath()
				.relativize(file.getAbsoluteFile().toPath()).toString();
	}

	/** A right click selects the row under the pointer and opens the list's popup. */
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e))
			return;
		TestTab tab = testUtilities.getTestTab();
		if (e.getSource() == tab.roomMemberList) {
			if (testUtilities.selectElements(tab.roomMemberList, e.getY()))
				testUtilities.getMemberPopupMenu().show(tab.roomMemberList, e.getX(), e.getY());
		} else if (e.getSource() == tab.sharedFileList && tab.sharedFileList.isEnabled()) {
			if (testUtilities.selectElements(tab.sharedFileList, e.getY()))
				testUtilities.getCommandPopupMenu().show(tab.sharedFileList, e.getX(), e.getY());
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/** Ctrl held down adds right-clicked rows to the selection. */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			testUtilities.setControlState(true);
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			testUtilities.setControlState(false);
	}

	public void keyTyped(KeyEvent e) {
	}
}
