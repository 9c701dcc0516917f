package dortavia.gui.manager;

import javax.swing.JOptionPane;

import dortavia.PCS.FileProcessor;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;

/**
 * The class called when receiving file request which invokes a dialog to 
 * decide if the user receives the file or not
 */
public class FileMsgManager {
	/** The instance of RoomMsgSender */
	RoomMsgSender roomsender = new RoomMsgSender();
	/** The instance of PeerUtilities */
	PeerUtilities peerUtilities = PeerUtilities.getInstance();
	/** The instance of FileProcessor */
	FileProcessor fileProcessor = new FileProcessor();
	
	/**
     * Display Dialog to ask whether or not you receive the file 
     * 
     * @param kind  A kind of message indicates che kind of message
     * @param reciever     The peer who receives this message and sends response msg.
     * @param loginesssage The peer ID of the peer who send the first message
     * @param filename The name of the file the peer send
     */
	public void getFileRequestMsg(int kind, String reciever, String loginesssage, String filename){
		// Only kind 2 shows the dialog; other kinds do nothing.
		switch(kind){
			case DefinitionUtilities.FILE_REQUEST:
				final Object[] message = {
					"Incoming file...",
					"",
					filename,
				};
				final Object[] options = {"RECEIVE", "CANCEL"};
				// showOptionDialog blocks until the user answers. It returns 0 for RECEIVE, 1 for
				// CANCEL and -1 when the dialog is closed, so only an explicit RECEIVE sends the
				// acceptance to the requester.
				int n = JOptionPane.showOptionDialog(
						null,
						message, 
						"File receiving",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[0]);
				//If the peer accepts to receive the file 
				if(n == 0)
					roomsender.sendRoomMsg(
							DefinitionUtilities.FILESEND,
							DefinitionUtilities.FILE_RESPONSE,
							peerUtilities.getPeerName(),
							reciever);
				else
					break;
		}	
	}
	
	/**
     * Activate the socket to send the file  
     * 
     * @param kind  A kind of message indicates che kind of message
     * @param purpose The peer who receives this message.
     * @param filename The peer ID of the peer who send message
     */
	public void getFileResponseMsg(int kind, String purpose, String filename){
		switch(kind){
			case DefinitionUtilities.FILE_RESPONSE:
				System.out.println("aaa");
				// The file and pipe advertisement come from PeerUtilities, not from this method's
				// arguments.
				fileProcessor.sendFile(peerUtilities.getSendFile(),
									   peerUtilities.getFilePipeAdv());
				break;
		}
	}
}
