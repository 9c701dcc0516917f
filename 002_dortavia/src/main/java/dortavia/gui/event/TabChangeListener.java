package dortavia.gui.event;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * The class to color the selected tab and to send tab change messages
 * when the upper tab is changed
 */
public class TabChangeListener implements ChangeListener{
		/** The instance of GuiUtilities */
		private GuiUtilities guiutilities = GuiUtilities.getInstance();
		/** The instance of PeerUtilities */
		private PeerUtilities peerutilities = PeerUtilities.getInstance();
		/** The instance of RoomMsgSender */
		private RoomMsgSender roomsender = new RoomMsgSender();
		/**
		 * Change the color of each tab 
		 * and send messages when the upper tab is changed
	     * 
		 * @param e The ChangeEvent representing the change of the tab
		 */
		public void stateChanged(ChangeEvent e){
			//If the event comes from the bottom tab pane
			if(e.getSource() == guiutilities.getRightPanel().buttomTabPane){
				// The loop resets tabs 0 to 2, so the bottom pane must hold at least three tabs,
				// or setBackgroundAt throws for the missing index. Every tab goes back to grey
				// first, so only the newly selected tab stays blue.
				int index = guiutilities.getRightPanel().buttomTabPane.getSelectedIndex();
				
				//Change the color to default color
				for(int n = 0; n < 3; n++)
					guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(n, Color.LIGHT_GRAY);
				//Set the color of the selected tab to blue
				guiutilities.getRightPanel().buttomTabPane.setBackgroundAt(index, Color.BLUE);
			}
			//If the event comes from the upper tab pane
			else if(e.getSource() == guiutilities.getRightPanel().upperTabPane)
				//Only a peer with role 5 broadcasts its tab changes
				if(peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER){
					// The index is sent as a decimal string addressed to "all", so receivers must
					// parse it back into an int before selecting the tab.
					int index = guiutilities.getRightPanel().upperTabPane.getSelectedIndex();
					//Send tab message
					roomsender.sendRoomMsg(
							DefinitionUtilities.TABCHANGE,
							DefinitionUtilities.TABINDEX_TYPE, 
							peerutilities.getPeerName(),
							DefinitionUtilities.ALLPEERS,
							Integer.toString(index));
				}	
		}
}
