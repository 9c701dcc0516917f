package dortavia.gui.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import dortavia.gui.popup.DortaviaPopupMenu;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.GuiUtilities;

/**
 * The class when clicking right mouse on the tree
 */
public class TreeMouseListener extends MouseAdapter{
	/** The instance of GuiUtilities */
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	/**
	 * Run when the right mouse clicked on the tree.
     * Pop up a menu when user clicks right mouse. ex.)join, make group.
     * 
	 * @param e The mouseEvent representing the right mouse click
	 * on the tree
	 */
	public void mousePressed(MouseEvent e){
		//If it is when right mouse clicked
		if((e.getModifiers() & e.BUTTON3_MASK) != 0){
			JTree tree = (JTree)e.getSource();
			// getPathForLocation returns null when the click is not on a row, so clicking empty
			// tree space shows no menu.
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if(path != null){
				// The cast assumes every node in this tree is a DortaviaNode. The community node is
				// matched by peer name rather than by identity.
				DortaviaNode node = (DortaviaNode)path.getLastPathComponent();
				//If the right click is not on the Dortavia group
				if(!node.getPeerName().equals(
					guiutilities.getDortaviaFrame().leftPanel.tree.communityNode.getPeerName()))
						//Pop up a context sensitive menu related to the selected node
						new DortaviaPopupMenu(node).show(tree, e.getX(), e.getY());
			}
		}
	}
}
