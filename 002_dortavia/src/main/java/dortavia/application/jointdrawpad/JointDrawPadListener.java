package dortavia.application.jointdrawpad;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * JointDrawPadListener is used for sending mouse drag, move and press information
 * to each other to inform our position.
 */

public class JointDrawPadListener extends MouseInputAdapter {
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private RoomMsgSender roomsender = new RoomMsgSender();
	private JointDrawPadUtilities utilities = JointDrawPadUtilities.getInstance();
	
	/**
	 * Last local point. Press and move reset it, so each drag segment starts where the pointer
	 * last was.
	 */
	int x0 =0;
	int y0 =0;
	public void mouseDragged(MouseEvent e)
	{
		int xnew = e.getPoint().x;
		int ynew = e.getPoint().y;
		
		// Role 5 sends REMOTE_* op codes, other roles send MOUSE_*. Receivers also move their own
		// pointer for REMOTE_* ops. x and y travel as decimal strings in parameters "1" and "2".
		if(roomutilities.isRoomPipeExist())
		{
			if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER)
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.REMOTE_DRAG_TYPE , 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS ,Integer.toString(xnew), Integer.toString(ynew));
			else 
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.MOUSE_DRAG_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS ,Integer.toString(xnew), Integer.toString(ynew));	
		}
		
		// Local drawing happens whether or not a room pipe exists.
		utilities.getG().setColor(utilities.getJDPColor());
		utilities.getG().drawLine(x0, y0, xnew, ynew);
		guiutilities.getRightPanel().jointDrawPadPanel.canvas.repaint();
		
		// Updated after drawing, so the next segment starts at this point.
		x0 = xnew;
		y0 = ynew; 

	}
	
	public void mouseMoved(MouseEvent e)
	{
		x0 = e.getPoint().x;
		y0 = e.getPoint().y;
		
		if(roomutilities.isRoomPipeExist())
		{
			if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER)
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.REMOTE_MOVE_TYPE , 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS ,Integer.toString(x0), Integer.toString(y0));
			else 
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.MOUSE_MOVE_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS ,Integer.toString(x0), Integer.toString(y0));	
		}
	}
	
	/**
	 * A release has no position. "-1" fills both slots so the two-parameter send can still be
	 * used.
	 */
	public void mouseReleased(MouseEvent e)
	{ 
		if(roomutilities.isRoomPipeExist()){ 
			if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER)
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.REMOTE_RELEASE_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS , "-1", "-1");
			else 
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.MOUSE_RELEASE_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS , "-1", "-1");	
		}
		
	}
	
	public void mousePressed(MouseEvent e)
	{
		x0 = e.getPoint().x;
		y0 = e.getPoint().y; 
		
		if(roomutilities.isRoomPipeExist())
		{
			if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER)
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.REMOTE_PRESS_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS , Integer.toString(x0), Integer.toString(y0));
			else 
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.MOUSE_PRESS_TYPE, 
					peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS , Integer.toString(x0), Integer.toString(y0));	
		}
		
	}
}
