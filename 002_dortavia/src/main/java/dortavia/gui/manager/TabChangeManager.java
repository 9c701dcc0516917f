package dortavia.gui.manager;

import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * The class to change the tab of the viewer peers user so
 * it is the same as the tab of the presenter 
 */
public class TabChangeManager {
	/** The instance of PeerUtilities */
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	/** The instance of GuiUtilities */
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	
	/**
     * Set the tab by message sent from the presenter
     * 
     * @param kind  A kind of message indicates che kind of message
     * @param name  The name of the peer who send message
     * @param peer  The peer ID of the peer who send message
     * @param index The index of the tab the presenter selected
     */
	public void setTab(int kind, String name, String peer, int index){
		//If the peer recieves its own message
		if(peer.equals(peerutilities.getPeerID()))
			return;
		// Only kind 3 changes the tab. The own-ID check above keeps the presenter from reacting to
		// its own broadcast. An index outside the upper pane's tab range makes setSelectedIndex
		// throw.
		switch(kind){
			//If the message is related to tab change
			case DefinitionUtilities.TABINDEX_TYPE:
				//Change the tab to the one selected by the presenter
				guiutilities.getRightPanel().upperTabPane.setSelectedIndex(index);
				break;
		}
	}
}
