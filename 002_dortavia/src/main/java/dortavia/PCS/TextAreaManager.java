/*
 * Scrolls a pane's viewport to its bottom edge.
 */
package dortavia.PCS;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollPane;

public class TextAreaManager {
	
	public void autoScrollScrollBar(JScrollPane pane) {
		 
	    JScrollPane sp = pane;
	    Dimension viewSize = sp.getViewport().getViewSize();
	    Dimension extentSize= sp.getViewport().getExtentSize();

	    if (viewSize.height > extentSize.height) {
	        // For example, a view 500 pixels high in a 200-pixel extent is positioned at y = 300.
	        // A view that fits is left alone.
	        int wheel = viewSize.height - extentSize.height;
	        sp.getViewport().setViewPosition(new Point(0, wheel));
	    }

	}
}
