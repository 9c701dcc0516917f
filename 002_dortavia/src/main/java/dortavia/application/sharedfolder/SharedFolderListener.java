/*
 * Copies a file the user picks into the local SharedFolder directory. When a room pipe exists, it
 * first announces the file to all peers through a room message that carries the name, the length
 * as text and the file itself. Each button and the file list of the share panel gets its own
 * instance of this listener. The panel is found through GuiUtilities, so the event source is
 * matched against that panel's buttons.
 */
package dortavia.application.sharedfolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class SharedFolderListener implements ActionListener, ListSelectionListener {

	GuiUtilities guiutilities = GuiUtilities.getInstance();
	RoomUtilities roomutilities = RoomUtilities.getInstance();
	PeerUtilities peerutilities = PeerUtilities.getInstance();
	SharedFolderUtilities utilities = SharedFolderUtilities.getInstance();
	RoomMsgSender roomsender = new RoomMsgSender();

	
	 public void valueChanged(ListSelectionEvent e){
	    	
	    }
	
	public SharedFolderListener() {
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == guiutilities.getRightPanel().sharePanel.openButton) {
			/* 0.srcファイル個々の情報取得 */
			JFileChooser chooser = new JFileChooser(".");
			// The chooser starts in the working directory; a cancelled dialog leaves returnVal
			// other than APPROVE_OPTION, so nothing is sent or copied.
			int returnVal = chooser.showOpenDialog(guiutilities.getRightPanel().sharePanel); //ファイル選択のダイアログを出す

			File srcFile = chooser.getSelectedFile();

			if (returnVal == JFileChooser.APPROVE_OPTION && srcFile != null) { //☆ファイルを選んだか？
				String fName = srcFile.getName();
				//◇srcファイルのコピー
				try {

					// The announcement goes out before the local copy, so peers are told even if
					// the copy below then fails.
					if (roomutilities.isRoomPipeExist()) { //☆RoomPipeあるか
						roomsender.sendRoomMsg(DefinitionUtilities.SHAREPANEL, 1, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, fName, Long.toString(srcFile.length()), srcFile);
					}

					FileInputStream fis = new FileInputStream(srcFile);
					byte[] fileImage;
					try {
						// The buffer is sized from available(), so the whole file image is held in
						// memory before it is written out.
						fileImage = new byte[fis.available()];

						fis.read(fileImage);
					} finally {
						fis.close();
					}

					// The relative path puts the copy in SharedFolder under the working directory,
					// which SharedFolderPanel creates, and an existing file of the same name is
					// overwritten.
					String pathName = new String("SharedFolder/" + fName);
					System.out.println(pathName);

					FileOutputStream fos = new FileOutputStream(pathName);
					try {
						fos.write(fileImage);
					} finally {
						fos.close();
					}

				} catch (Exception ex) {
					// Any failure in the send, read or write is printed and reported in a dialog
					// naming the file; nothing is rethrown.
					ex.printStackTrace();
					JOptionPane.showMessageDialog(guiutilities.getRightPanel().sharePanel,
							"Could not copy the file to SharedFolder: " + fName,
							"SharedFolder", JOptionPane.ERROR_MESSAGE);
				}
			}

		} else if (ae.getSource() == guiutilities.getRightPanel().sharePanel.removeButton) {

		}

	}

}
