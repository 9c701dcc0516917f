package dortavia.application.jointdrawpad;

import java.awt.Color;
import java.awt.Point;

import javax.swing.SwingUtilities;

import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * JointDrawPadManager manages mouse operations through the network.
 */

public class JointDrawPadManager {

	private GuiUtilities guiutilities = GuiUtilities.getInstance() ;
	private JointDrawPadUtilities  utilities = JointDrawPadUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance() ;
	
	public JointDrawPadManager() { }
	 
	/**
	 * According to the state of receiving message, change the state of paint color
	 */ 
	public void setColorAndClear(int op, String roomName,  String senderId)
	{
		// Messages carrying this peer's own ID are ignored, because the local listeners have
		// already drawn them.
		if(senderId.equals(peerutilities.getPeerID()))
			return;
		
		switch(op)
		{
			// Clear wipes to white, then restores the local pen colour. The same Graphics is used
			// for local strokes.
			case JointDrawPadUtilities.CLEAR:  
				utilities.getG().setColor(Color.white);
		 		utilities.getG().fillRect(0,0,utilities.getCanvasWidth(),utilities.getCanvasHeight());
				utilities.getG().setColor(utilities.getJDPColor());
				guiutilities.getRightPanel().jointDrawPadPanel.canvas.repaint();
				
			break;
			
			// Colour ops only record the sender's colour. The local pen colour is not changed.
			case JointDrawPadUtilities.COLOR_BLACK:  
				utilities.setPeerColor(senderId, Color.BLACK);
			break;
			
			case JointDrawPadUtilities.COLOR_RED: 
				utilities.setPeerColor(senderId, Color.RED);
			break;
			case JointDrawPadUtilities.COLOR_BLUE:
				utilities.setPeerColor(senderId, Color.BLUE);
			break;
			case JointDrawPadUtilities.COLOR_GREEN: 
				utilities.setPeerColor(senderId, Color.GREEN);
			break;
			case JointDrawPadUtilities.COLOR_YELLOW: 
				utilities.setPeerColor(senderId, Color.YELLOW);
			break;
			
			case JointDrawPadUtilities.COLOR_CYAN: 
				utilities.setPeerColor(senderId, Color.CYAN);
			break;
			case JointDrawPadUtilities.COLOR_MAGENTA: 
				utilities.setPeerColor(senderId, Color.MAGENTA);
			break;
			default:
				System.out.println("setPeerColors");
				
		}
	}
	
	
	public void setCoordinates(int op, String roomName,  String senderId, int x, int y)
	{
		if(senderId.equals(peerutilities.getPeerID()))
			return;
		 
		switch(op)
		{
			
			case  JointDrawPadUtilities.MOUSE_MOVE_TYPE: // ignore
				break;
			
			case  JointDrawPadUtilities.MOUSE_DRAG_TYPE:
				remotedPaint(roomName, senderId, x, y);				
				break;
				
			// Press stores the start point, so the first drag segment has an origin.
			case  JointDrawPadUtilities.MOUSE_PRESS_TYPE:
				utilities.setPoint(senderId, new Point(x, y));			
				break;	
				
			// Release drops the point. A later drag with no press then starts fresh instead of
			// joining to the old position.
			case  JointDrawPadUtilities.MOUSE_RELEASE_TYPE: 
				utilities.clearPoint(senderId);				
				break;	
				
			// REMOTE_* ops also move this machine's real mouse pointer.
			case  JointDrawPadUtilities.REMOTE_DRAG_TYPE: 
				remotedPaint(roomName, senderId, x, y);
				remotedMouse(x, y);
				break;
				
			case  JointDrawPadUtilities.REMOTE_MOVE_TYPE: 
				remotedMouse(x, y);
				break;
				
			case  JointDrawPadUtilities.REMOTE_PRESS_TYPE:
				utilities.setPoint(senderId, new Point(x, y)); 
				remotedMouse(x, y);
				break;
			case  JointDrawPadUtilities.REMOTE_RELEASE_TYPE: 
				utilities.clearPoint(senderId);	
				break;		
			default:
				System.out.println("setCoordinates");
		}  
	}
	
	/**
	 * Draws from the sender's last point to (x,y) in the sender's colour, or in black if no colour
	 * is known. With no stored point, only the new point is recorded and no line is drawn.
	 */
	public void remotedPaint(String roomName, String senderId,  int x, int y)
	{
		Color pc;
		pc = utilities.getPeerColor(senderId);
		if(pc != null)
			utilities.getG().setColor(pc); 
		else
			utilities.getG().setColor(Color.BLACK);  
		
		Point pre = utilities.getPoint(senderId);
		
		if(pre != null)
			utilities.getG().drawLine(pre.x, pre.y, x, y); 
		guiutilities.getRightPanel().jointDrawPadPanel.canvas.repaint();
		
		utilities.setPoint(senderId, new Point(x,y));
	}
  
	 
	/**
	 * Maps canvas coordinates to screen coordinates. The point goes from canvas to content pane,
	 * then the default point is added and 20 is taken from y. Example: content-pane (100,50) with
	 * default point (300,200) moves the pointer to (400,230).
	 */
	public void remotedMouse(int x, int y)
	{
		Point p = new Point(x,y);
		
		Point p2 =	SwingUtilities.convertPoint(guiutilities.getRightPanel().jointDrawPadPanel.canvas, p, 
				guiutilities.getDortaviaFrame().contentPane); 
		guiutilities.getRobot().mouseMove(p2.x + guiutilities.getDefaultPoint().x, p2.y + guiutilities.getDefaultPoint().y-20);  
	}
}
