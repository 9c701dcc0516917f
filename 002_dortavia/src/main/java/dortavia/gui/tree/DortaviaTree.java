/*
 * JTree whose root is a ROOT-kind DortaviaNode, drawn by a renderer that shows each node's own
 * icon. initComponents creates the Community group node but does not attach it;
 * TreeManager.setRoomNode adds it after the room nodes.
 */
package dortavia.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import dortavia.gui.event.TreeMouseListener;
import dortavia.util.ResourceUtilities;

public class DortaviaTree extends JTree {
	
	public DortaviaNode communityNode;
	public DefaultTreeModel model;
			
	public DortaviaTree(){
		//make the root for tree
		super(new DortaviaNode("dortavia",true,ResourceUtilities.rootIcon,DortaviaNode.ROOT));
		initComponents();
	}

	public void initComponents(){
		this.setRootVisible(true);
		this.addMouseListener(new TreeMouseListener());
		// The cast holds because JTree(TreeNode) builds a DefaultTreeModel; TreeManager uses this
		// model for inserts and reloads.
		model = (DefaultTreeModel)this.getModel();
		
		communityNode = new DortaviaNode("Community",true,ResourceUtilities.groupIcon,DortaviaNode.GROUP);
					
		this.setCellRenderer(new DortaviaCellRenderer());
		
	}

	
}
