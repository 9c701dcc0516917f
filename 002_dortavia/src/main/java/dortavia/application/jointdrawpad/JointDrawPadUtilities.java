package dortavia.application.jointdrawpad;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;

/**
 * JointDrawPadUtilities is a singleton, which keeps the last mouse point and
 * paint color of each peer as well as the graphics and color for the joint draw pad canvas.  
 */

public class JointDrawPadUtilities { 
	/**
	 * Created eagerly. Every class shares this single instance.
	 */
	private static final JointDrawPadUtilities utilities = new JointDrawPadUtilities();
	
	/**
	 * Both tables are keyed by peer ID. Hashtable methods are synchronized, and put throws
	 * NullPointerException on a null key or value.
	 */
	private Hashtable peerPoint = new Hashtable();
	private Hashtable peerColor = new Hashtable();
	private Color color = Color.BLACK;
	/**
	 * This is the canvas's off-screen Graphics. It stays null until the canvas first paints.
	 */
	private Graphics bg;
	
	/**
	 * Zero until the canvas first paints.
	 */
	int canvasWidth = 0;
	int canvasHeight = 0;
	
	// Operation
	// senders
	public static final int MOUSE_MOVE_TYPE = 1;
	/**
	 * Op codes travel as decimal strings in element "o". They must stay distinct and be the same
	 * on every peer.
	 */
	public static final int MOUSE_DRAG_TYPE = 2;
	public static final int MOUSE_PRESS_TYPE = 3;
	public static final int MOUSE_RELEASE_TYPE = 4;
	// CASCC
	public static final int REMOTE_DRAG_TYPE = 5;
	public static final int REMOTE_MOVE_TYPE = 6;
	public static final int REMOTE_PRESS_TYPE = 7;
	public static final int REMOTE_RELEASE_TYPE = 8;
	// CLEAR all
	public static final int CLEAR = 9;
	// Color Setting
	public static final int COLOR_BLACK = 10;
	public static final int COLOR_RED = 11;
	public static final int COLOR_BLUE = 12;
	public static final int COLOR_GREEN = 13;
	public static final int COLOR_YELLOW = 14;
	public static final int COLOR_CYAN = 15;
	public static final int COLOR_MAGENTA = 16;
	

    public static JointDrawPadUtilities getInstance() { 
    	return utilities;
    }
		
    public void setCanvasHeight(int height)
    {
    	canvasHeight = height;
    }
    
    public int getCanvasHeight()
    {
    	return canvasHeight;
    }
    
    public void setCanvasWidth(int width)
    {
    	canvasWidth = width;
    }
    public int getCanvasWidth()
    {
    	return canvasWidth;
    }
    
    public Graphics getG()
    {
    	return bg;
    }
    
    public void setG(Graphics G)
    {
    	bg = G;
    }
    
    // peerColor
    public void setPeerColor(String pid, Color pc)
    {
    	peerColor.put(pid, pc);
    }
    /**
     * Returns null if the peer has sent no colour.
     */
    public Color getPeerColor(String pid)
    {
    	return (Color) peerColor.get(pid);
    }
    
    // Global color
    public void setJDPColor(Color gc)
    {
    	color = gc;
    }
    public Color getJDPColor()
    {
    	return color;
    }
    
	// point
	public void clearPoint(String pid)
	{
		peerPoint.remove(pid);
	}
		
	public void setPoint(String pid, Point p)
	{
		peerPoint.put(pid, p);
	}
	
	/**
	 * Returns null before a press or drag, and after a release.
	 */
	public Point getPoint(String pid)
	{
		return  (Point)peerPoint.get(pid);
	}
}
