/*
 * Appends room-chat messages from other peers as "<name>: text" to the right panel's chat area and
 * scrolls it to the bottom. Messages carrying this peer's own ID, and modes other than
 * ROOM_CHAT_TYPE, are dropped.
 */
package dortavia.PCS;

import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

public class RoomChatManager {
	
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private TextAreaManager chatareamanager = new TextAreaManager();
	
	
	public void setMessage(int mode, String senderName, String senderID, String message){
		
		//自分の送ったメッセージは受け取らない
		if (!senderID.equals(peerutilities.getPeerID())){

			switch (mode) {
			
			case DefinitionUtilities.ROOM_CHAT_TYPE: 
				guiutilities.getRightPanel().roomChatPanel.chatArea.append("<"+senderName+">: "+message+"\n");
			    // Scrolls after the append so the new line is in view.
			    chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().roomChatPanel.chatPane);
			    break;
			    
			default: break;
			
			}			
		}		
	}
	
	
}
