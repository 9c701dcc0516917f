package dortavia.application.jointdrawpad;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * JointDrawPadToolBarListener is used for changing colors and clearing the canvas.
 */

public class JointDrawPadToolBarListener implements ActionListener
{
	private GuiUtilities  guiutilities = GuiUtilities.getInstance();
	private JointDrawPadUtilities utilities = JointDrawPadUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
 	private RoomMsgSender roomsender = new RoomMsgSender();
	
	public void actionPerformed(ActionEvent ae)
	{
		// Colour buttons are matched by action command, while save and clear are matched by
		// source. A button whose command is a colour name never reaches the save or clear
		// branches.
		String action = ae.getActionCommand(); //get name of button when action is done
		
		if(action.equals("black"))
		{ 
			// The local pen changes even with no room pipe. Peers learn the colour only from the
			// broadcast.
			utilities.setJDPColor(Color.BLACK); 
			// This is sent as a category 1 message, so the op code alone carries the colour.
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_BLACK, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );	
		}
		else if(action.equals("red"))
		{
			utilities.setJDPColor(Color.RED); 
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_RED, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );	
		}
		else if(action.equals("blue"))
		{
			utilities.setJDPColor(Color.BLUE); 
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_BLUE, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );			
				
		}
		else if(action.equals("green"))
		{ 
			utilities.setJDPColor(Color.GREEN); 
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_GREEN, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );			
		}
		else if(action.equals("yellow"))
		{ 
			utilities.setJDPColor(Color.YELLOW); 
			
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_YELLOW, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );			
		}
		else if(action.equals("cyan"))
		{ 
			utilities.setJDPColor(Color.CYAN); 
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_CYAN, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );		
		}
		else if(action.equals("magenta"))
		{ 
			utilities.setJDPColor(Color.MAGENTA); 
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.COLOR_MAGENTA, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS );				
		}
		else if(ae.getSource() == guiutilities.getRightPanel().jointDrawPadPanel.saveBtn)
		{
			// saving does nothing
		}
		else if(ae.getSource() == guiutilities.getRightPanel().jointDrawPadPanel.clearBtn)
		{
			// This is the same wipe sequence as the manager's CLEAR case. The pen is restored to
			// the current local colour afterwards.
			utilities.getG().setColor(Color.white);
	 		utilities.getG().fillRect(0,0,utilities.getCanvasWidth(),utilities.getCanvasHeight());
			utilities.getG().setColor(utilities.getJDPColor());
			guiutilities.getRightPanel().jointDrawPadPanel.canvas.repaint();
			
			// Clear is broadcast after the local wipe. Receivers skip messages carrying their own
			// ID.
			if(roomutilities.isRoomPipeExist())
				roomsender.sendRoomMsg(DefinitionUtilities.PAINTPANEL, JointDrawPadUtilities.CLEAR, 
						peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
		}
		
	}
	
	
}
