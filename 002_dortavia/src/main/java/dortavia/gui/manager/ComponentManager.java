package dortavia.gui.manager;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * The class called when receiving component messages to
 * change the component affect on all peers
 */
public class ComponentManager {
	/** The instance of PeerUtilities */
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	/** The instance of GuiUtilities */
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	
	/**
     * Set the window size by the window size change msg 
     * 
     * @param kind  A kind of message indicates che kind of message
     * @param name  The name of the peer who send the message
     * @param peer   The peer ID of the peer who send the message
     * @param width  The width of the changed window
     * @param height The height of the changed window
     */
	public void setWindowSize(int kind, String name, String peer, int width, int height){
		//If the peer recieves its own message
		if(peer.equals(peerutilities.getPeerID()))
			return;
		// Only kind 2 acts; any other kind is ignored without notice.
		switch(kind){
			//If the message is related to window size change
			case DefinitionUtilities.WINDOW_RESIZE_TYPE:
				//If the window type currently is not maximized 
				if(!guiutilities.isWindowMaxSize())
					guiutilities.getDortaviaFrame().setSize(width, height);
				//If the window type currently is maximized 
				else{
					// A maximized window is restored at the screen point saved in
					// setWindowMaxSize, then given the sender's width and height.
					guiutilities.getDortaviaFrame().setExtendedState(JFrame.NORMAL);
					guiutilities.getDortaviaFrame().setBounds(
							guiutilities.getCurrentPoint().x,
							guiutilities.getCurrentPoint().y,
							width, 
							height);
					// Clearing the flag sends the next size message down the plain setSize path.
					guiutilities.setWindowMaxSize(false);
				}
				break;
		}
	}
	 /**
     * Set the window MAX size by the window MAX msg 
     * 
     * @param kind  A kind of message indicates che kind of message
     * @param name  The name of the peer who send message
     * @param peer   The peer ID of the peer who send message
     */
	public void setWindowMaxSize(int kind, String name, String peer){
		//If the peer recieves its own message
		if(peer.equals(peerutilities.getPeerID()))
			return;
		// Only kind 1 acts; any other kind is ignored without notice.
		switch(kind){
			//If the message is related to window MAX size change
			case DefinitionUtilities.WINDOW_MAXIMIZED_TYPE:
				//Save the current point of the window top
				guiutilities.setCurrentPoint(new Point(0, 0));
				// convertPointToScreen rewrites the given Point in place, from frame
				// coordinates to screen coordinates. The point is saved before the flag is set and
				// before maximizing, so it holds the position from before the change.
				SwingUtilities.convertPointToScreen(
					guiutilities.getCurrentPoint(),
					guiutilities.getDortaviaFrame());
				//Set Window MAX size boolean to true
				guiutilities.setWindowMaxSize(true);
				//Set the window size to MAX
				guiutilities.getDortaviaFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
				break;
		}
	}
}
