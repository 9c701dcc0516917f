package dortavia.application.jointdrawpad;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * JointDrawPadCanvas is used for drawing and setting background color
 */

public class JointDrawPadCanvas  extends JPanel {
	private Graphics bg;
	private JointDrawPadUtilities utilities = JointDrawPadUtilities.getInstance();
	
	public Image backimg;
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// The off-screen image is made once, on first paint, at the panel's size at that moment.
		// Before this runs, the shared getG() is null and the canvas size is 0.
		if(backimg == null)
		{
			backimg = createImage(getWidth(),getHeight());
			utilities.setCanvasWidth(getWidth());
			utilities.setCanvasHeight(getHeight());
			bg = backimg.getGraphics();
			utilities.setG(bg);
			bg.setColor(Color.WHITE);
			bg.fillRect(0,0,getWidth(),getHeight()); // canvas size
		}
		g.drawImage(backimg,0,0,null);
	}
}
