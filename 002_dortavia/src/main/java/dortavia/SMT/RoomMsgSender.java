package dortavia.SMT;

import java.io.File;
import java.io.FileInputStream;

import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;

import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * RoomMsgSender sends message to entire group by sending pipe.
 */

public class RoomMsgSender {
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
 	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	
	/**
	 * Sends a message without extra parameters (category 1).
	 */	
	
	public void sendRoomMsg(int app, int op, String sender, String destination)
	{	
		// The message goes out only when collaboration mode is 1, peer role is 5, app is 2, or
		// role is 3 with app 3. In every other case the call does nothing and gives no sign of it.
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE || 
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER || app == DefinitionUtilities.PRESENCE
		   || (peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && app == DefinitionUtilities.IDENTITY) )
		{		
			// Each call builds a new message. Element names are single letters: m mode, c
			// category, a app, o op, d destination, s sender, sid this peer's ID.
			Message msg = new Message();
			StringMessageElement smeCMode, smeC, smeA, smeO, smeS, smeD, smeSId;
			try
			{
				smeCMode = new StringMessageElement(DefinitionUtilities.MODE_ID, Integer.toString(peerutilities.getCollaborationMode()), null);
				// Category 1 marks a message with no "1" or "2" parameter elements.
				smeC = new StringMessageElement(DefinitionUtilities.CODING_ID, Integer.toString(1), null);
				smeA = new StringMessageElement(DefinitionUtilities.APPLICATION_ID, Integer.toString(app), null);
				smeO = new StringMessageElement(DefinitionUtilities.OBJECT_ID, Integer.toString(op), null);
				smeD = new StringMessageElement(DefinitionUtilities.DEST, destination, null); 
				smeS = new StringMessageElement(DefinitionUtilities.SOURCE, sender, null);  
				smeSId = new StringMessageElement(DefinitionUtilities.SOURCE_ID, peerutilities.getPeerID(), null); 
				
				msg.addMessageElement(smeCMode);
				msg.addMessageElement(smeC); 
				msg.addMessageElement(smeA); 
				msg.addMessageElement(smeO); 
				msg.addMessageElement(smeD); 
				msg.addMessageElement(smeS); 
				msg.addMessageElement(smeSId);
				
				// Any failure here is printed and swallowed, including one from getting or using
				// the pipe. The caller is not told.
				roomutilities.getRoomOutputPipe().send(msg); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
	/**
	 * Category 2 adds parameter "1". Unlike the four-argument form, app 2 alone does not pass the
	 * gate, and role 3 needs both op 3 and app 3.
	 */
	public void sendRoomMsg(int app, int op, String sender, String destination, String p1)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER ||
				( peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && op == DefinitionUtilities.APPOINT_TYPE
				  && app == DefinitionUtilities.IDENTITY))
		{	 	
			Message msg = new Message();
			StringMessageElement smeCMode, smeC, smeA, smeO, smeS, smeD, smeSId, smeP1;
			
			try
			{
				smeCMode = new StringMessageElement(DefinitionUtilities.MODE_ID, Integer.toString(peerutilities.getCollaborationMode()), null);
				smeC = new StringMessageElement(DefinitionUtilities.CODING_ID, Integer.toString(2), null);
				smeA = new StringMessageElement(DefinitionUtilities.APPLICATION_ID, Integer.toString(app), null);
				smeO = new StringMessageElement(DefinitionUtilities.OBJECT_ID, Integer.toString(op), null); 
				smeD = new StringMessageElement(DefinitionUtilities.DEST, destination, null); 
				smeS = new StringMessageElement(DefinitionUtilities.SOURCE, sender, null);  		
				smeSId = new StringMessageElement(DefinitionUtilities.SOURCE_ID, peerutilities.getPeerID(), null);
				smeP1 = new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_1, p1, null);
				
				msg.addMessageElement(smeCMode);
				msg.addMessageElement(smeC); 
				msg.addMessageElement(smeA); 
				msg.addMessageElement(smeO); 
				msg.addMessageElement(smeD); 
				msg.addMessageElement(smeS); 		
				msg.addMessageElement(smeSId);
				msg.addMessageElement(smeP1);
				
				roomutilities.getRoomOutputPipe().send(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Category 3 adds parameters "1" and "2" and uses the same gate as category 2. The draw pad
	 * sends x and y through this form.
	 */
	public void sendRoomMsg(int app, int op, String sender, String destination, String p1, String p2)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER || 
					(peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && op == DefinitionUtilities.APPOINT_TYPE 
					 && app == DefinitionUtilities.IDENTITY))
		{	 
			Message msg = new Message();
			StringMessageElement smeCM, smeC, smeA, smeO, smeD, smeS, smeSId, smeP1, smeP2;
			
			try
			{
				smeCM = new StringMessageElement(DefinitionUtilities.MODE_ID, Integer.toString(peerutilities.getCollaborationMode()), null);
				smeC = new StringMessageElement(DefinitionUtilities.CODING_ID, Integer.toString(3), null);
				smeA = new StringMessageElement(DefinitionUtilities.APPLICATION_ID, Integer.toString(app), null);
				smeO = new StringMessageElement(DefinitionUtilities.OBJECT_ID, Integer.toString(op), null); 
				smeD = new StringMessageElement(DefinitionUtilities.DEST, destination, null); 
				smeS = new StringMessageElement(DefinitionUtilities.SOURCE, sender, null); 
				smeSId = new StringMessageElement(DefinitionUtilities.SOURCE_ID, peerutilities.getPeerID(), null);
				smeP1 = new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_1, p1, null);
				smeP2 = new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_2, p2, null);
				
				msg.addMessageElement(smeCM);
				msg.addMessageElement(smeC); 
				msg.addMessageElement(smeA); 
				msg.addMessageElement(smeO); 
				msg.addMessageElement(smeD); 
				msg.addMessageElement(smeS); 				
				msg.addMessageElement(smeSId);
				msg.addMessageElement(smeP1);
				msg.addMessageElement(smeP2);
				
				roomutilities.getRoomOutputPipe().send(msg); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Category 4 sends two parameters plus the file bytes as element "f". Only mode 1 or role 5
	 * can send it.
	 */
	public void sendRoomMsg(int app, int op, String sender, String destination, String p1, String p2, File f)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) 
		{  
			Message msg = new Message();  
			byte fileContent[]; 
			
			try{
				// The file is read into memory before any element is built. If opening or reading
				// fails, nothing is sent.
				FileInputStream fi = new FileInputStream(f);
				try{
					fileContent = new byte[fi.available()];
					fi.read(fileContent);
				}finally{
					fi.close();
				}
			}catch(Exception e){
				System.out.println("File open error");
				return;
			}

			StringMessageElement smeCMode, smeC, smeA, smeO, smeD, smeS, smeSId, smeP1, smeP2;
			ByteArrayMessageElement bame;

			try
			{ 
				smeCMode = new StringMessageElement(DefinitionUtilities.MODE_ID, Integer.toString(peerutilities.getCollaborationMode()), null);
				smeC = new StringMessageElement(DefinitionUtilities.CODING_ID, Integer.toString(4), null);
				smeA = new StringMessageElement(DefinitionUtilities.APPLICATION_ID, Integer.toString(app), null);
 				smeO = new StringMessageElement(DefinitionUtilities.OBJECT_ID, Integer.toString(op), null); 
				smeD = new StringMessageElement(DefinitionUtilities.DEST, destination, null); 
 				smeS = new StringMessageElement(DefinitionUtilities.SOURCE, sender, null); 
				smeSId = new StringMessageElement(DefinitionUtilities.SOURCE_ID, peerutilities.getPeerID(), null);
				smeP1 = new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_1, p1, null);
				smeP2 = new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_2, p2, null);
				// The bytes are labelled text/xml whatever the file holds.
				bame = new ByteArrayMessageElement(DefinitionUtilities.MESSAGE_FILE,  new MimeMediaType("text/xml"), fileContent, null);  

				msg.addMessageElement(smeCMode);
				msg.addMessageElement(smeC); 
				msg.addMessageElement(smeA); 
				msg.addMessageElement(smeO); 
 				msg.addMessageElement(smeS);  
				msg.addMessageElement(smeSId);
				msg.addMessageElement(smeD); 
				msg.addMessageElement(smeP1);
				msg.addMessageElement(smeP2);
				msg.addMessageElement(bame);   
				
				roomutilities.getRoomOutputPipe().send(msg);      
			}catch(Exception e){ 
				e.printStackTrace();
				return;
			}
		} 
	}
 	/**
	 * Data-state forms: a message that another peer first sent (HISTORY_MESSAGE 8, replayed by
	 * HistoryManager) or a live one (LIVE_MESSAGE 7) goes out under the given source and source
	 * ID, with element "ds" for the data state. Without body, with body1 and with both bodies they
	 * are categories 1, 2 and 3 and pass the same gates as the forms above.
	 */
	public void sendRoomMsg(int dataState, int app, int op, String source, String sourceID, String destination)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER || app == DefinitionUtilities.PRESENCE
		   || (peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && app == DefinitionUtilities.IDENTITY) )
			sendDataStateMsg(dataState, 1, app, op, source, sourceID, destination, null, null);
	}

	public void sendRoomMsg(int dataState, int app, int op, String source, String sourceID, String destination, String body1)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER ||
				( peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && op == DefinitionUtilities.APPOINT_TYPE && app == DefinitionUtilities.IDENTITY))
			sendDataStateMsg(dataState, 2, app, op, source, sourceID, destination, body1, null);
	}

	public void sendRoomMsg(int dataState, int app, int op, String source, String sourceID, String destination, String body1, String body2)
	{
		if(peerutilities.getCollaborationMode() == DefinitionUtilities.DISCUSSION_MODE ||
		   peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER ||
				( peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER && op == DefinitionUtilities.APPOINT_TYPE && app == DefinitionUtilities.IDENTITY))
			sendDataStateMsg(dataState, 3, app, op, source, sourceID, destination, body1, body2);
	}

	private void sendDataStateMsg(int dataState, int category, int app, int op, String source, String sourceID,
			String destination, String body1, String body2)
	{
		Message msg = new Message();
		try
		{
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.MODE_ID, Integer.toString(peerutilities.getCollaborationMode()), null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.CODING_ID, Integer.toString(category), null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.DATA_STATE, Integer.toString(dataState), null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.APPLICATION_ID, Integer.toString(app), null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.OBJECT_ID, Integer.toString(op), null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.DEST, destination, null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.SOURCE, source, null));
			msg.addMessageElement(new StringMessageElement(DefinitionUtilities.SOURCE_ID, sourceID, null));
			if(body1 != null)
				msg.addMessageElement(new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_1, body1, null));
			if(body2 != null)
				msg.addMessageElement(new StringMessageElement(DefinitionUtilities.MESSAGE_BODY_2, body2, null));

			roomutilities.getRoomOutputPipe().send(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
}
