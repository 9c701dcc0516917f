package dortavia.gui.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DortaviaCellRenderer extends DefaultTreeCellRenderer{
	
	public Component getTreeCellRendererComponent(JTree tree,
		Object value,
		boolean sel,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus){
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		// Every node in this tree must be a DortaviaNode; any other value throws ClassCastException
		// here.
		setIcon(((DortaviaNode)value).getIcon());
		return this;
	}	

}
