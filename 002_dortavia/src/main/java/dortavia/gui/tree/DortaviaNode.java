/*
 * Tree node that carries its own icon, a kind code (ROOT, GROUP or PEER) and a peer name and ID
 * alongside the user object it wraps. The cell renderer draws the icon, and TreeManager builds
 * each node it adds with these constructors.
 */
package dortavia.gui.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DortaviaNode extends DefaultMutableTreeNode{

	Icon icon;
	int kind = 0;
	String peerName = "";
	String peerID = "";
	public static final int ROOT = 1;
	public static final int GROUP = 2;
	public static final int PEER = 3;
	
	public DortaviaNode(Object o,
						boolean b,
						Icon i,
						int kind){
		
		super(o,b);
		this.icon = i;
		this.kind = kind;
		// peerName is taken from the user object's toString() here, so a null o throws
		// NullPointerException; setPeerName later changes only this field, not the displayed user
		// object.
		this.peerName = o.toString();
	}
	
	public DortaviaNode(Object o,
						String peerID,
						boolean b,
						Icon i,
						int kind){
		this(o,b,i,kind);
		this.peerID = peerID;
	}
	
	public String getPeerName() {
		return peerName;
	}

	public void setPeerName(String peerName) {
		this.peerName = peerName;
	}

	public String getPeerID() {
		return peerID;
	}

	public void setPeerID(String peerID) {
		this.peerID = peerID;
	}

	public void setIcon(Icon newIcon){
		this.icon = newIcon;
	}

	public Icon getIcon(){
		return icon;
	}
	
	public void setKindOfNode(int kind){
		this.kind = kind;
	}
	
	public int getKindOfNode(){
		return kind;
	}
	
}
