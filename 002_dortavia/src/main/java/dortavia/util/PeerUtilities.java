/*
 * Eagerly created singleton holding the local peer's identity, the current chair and presenter,
 * discovery services, peer lists, role and mode settings and the file being sent. Its members are
 * plain getters and setters, and the collection getters return the live objects, so all callers
 * share and mutate the same state. TreeManager reads chairPeer and presenterPeer to pick icons,
 * writes peerNodeTable through setPeerNode and uses the size of roomPeerListTable to work out
 * which tree row to expand.
 */
package dortavia.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.gui.tree.DortaviaNode;

public class PeerUtilities {	
	
	private static final PeerUtilities utilities = new PeerUtilities();

	/**
	 * These strings start non-null, so equals calls on them, as in TreeManager, cannot throw
	 * unless a setter stores null.
	 */
	private String peerName = "";
	private String peerID = "";
	private String chairPeer = "";
	private String chairPeerID = "";
	private String presenterPeer = "";
	private String presenterPeerID = "";
	private boolean isJoin = false;
	
	private DiscoveryService discSvc = null;
	private DiscoveryService myDiscSvc = null;
	
	/**
	 * Each list is created once and returned as is by its getter; no setter replaces it.
	 */
	private Vector roomPeerList = new Vector();
	private Vector roomPeerIDList = new Vector();
	private Vector communityPeerList = new Vector();
	private Vector communityPeerIDList = new Vector();
	private Vector isPeerList = new Vector();
	private Vector history = new Vector();
	
	/**
	 * Maps peer ID to DortaviaNode, filled only for room peers by TreeManager.setRoomPeerNode.
	 */
	private Hashtable peerNodeTable = new Hashtable();
	/**
	 * Its size, not its contents, enters TreeManager's row arithmetic for the Community branch.
	 */
	private Hashtable roomPeerListTable = new Hashtable();
	private Hashtable communityPeerListTable = new Hashtable();
	
	/**
	 * Start in discussion mode with the discussion role until setCollaborationMode or setPeerRole
	 * change them.
	 */
	private int COLLABORATION_MODE = DefinitionUtilities.DISCUSSION_MODE;
	private int PEER_ROLE = DefinitionUtilities.DISCUSSION_PEER;
	private PipeAdvertisement pipeAdv;
	//Initial the variable to send file
	private File file;

	public static PeerUtilities getInstance(){
		return utilities;
	}

	public PipeAdvertisement getFilePipeAdv() {
		return pipeAdv;
	}

	public void setFilePipeAdv(PipeAdvertisement pipeAdv) {
		this.pipeAdv = pipeAdv;
	}

	public File getSendFile() {
		return file;
	}

	public void setSendFile(File file) {
		this.file = file;
	}

	public String getChairPeerID() {
		return chairPeerID;
	}

	public void setChairPeerID(String chairPeerID) {
		this.chairPeerID = chairPeerID;
	}

	public String getPresenterPeerID() {
		return presenterPeerID;
	}

	public void setPresenterPeerID(String presenterPeerID) {
		this.presenterPeerID = presenterPeerID;
	}

	public String getChairPeer(){
		return chairPeer;
	}
	
	public void setChairPeer(String chairPeer){
		this.chairPeer = chairPeer;
	}
	
	public String getPresenterPeer(){
		return presenterPeer;
	}
	
	public void setPresenterPeer(String presenterPeer){
		this.presenterPeer = presenterPeer;
	}
	
	/**
	 * Hashtable rejects null keys and values, so a null ID or node throws NullPointerException; a
	 * repeated ID replaces the earlier node.
	 */
	public void setPeerNode(String PeerID, DortaviaNode peernode)
	{
		this.peerNodeTable.put(PeerID, peernode);
	}
		
	/**
	 * Returns null for an ID not in the table, such as a community peer or any peer after the
	 * table was cleared.
	 */
	public DortaviaNode getPeerNode(String PeerID){
		DortaviaNode node = (DortaviaNode)this.peerNodeTable.get(PeerID);
		return node;
}
	
	public Hashtable getPeerNodeTable(){
		return peerNodeTable;
	}
	
	public Hashtable getCommunityPeerListTable(){
		return communityPeerListTable;
	}
	
	public Hashtable getRoomPeerListTable(){
		return roomPeerListTable;
	}
	
	public void setPeerRole(int peerRole){
		this.PEER_ROLE = peerRole;
	}
	
	public int getPeerRole(){
		return PEER_ROLE;
	}
	
	public int getCollaborationMode(){
		return COLLABORATION_MODE;
	}
	
	public void setCollaborationMode(int mode){
		this.COLLABORATION_MODE = mode;
	}
	
	public boolean isJoin(){
		return isJoin;
	}
	
	public void setIsJoin(boolean isJoin){
		this.isJoin = isJoin;
	}
	
	public Vector getHistory(){
		return history;
	}
	
	public Vector getISPeers(){
		return isPeerList;
	}
	
	public Vector getCommunityPeerIDList(){
		return communityPeerIDList;
	}
	
	public Vector getCommunityPeerList(){
		return communityPeerList;
	}
	
	public Vector getRoomPeerIDList(){
		return roomPeerIDList;
	}
	
	public Vector getRoomPeerList(){
		return roomPeerList;
	}
	
	public DiscoveryService getMyDiscSvc(){
		return myDiscSvc;
	}
	
	public void setMyDiscSvc(DiscoveryService myDiscSvc){
		this.myDiscSvc = myDiscSvc;
	}
	
	/**
	 * discSvc and myDiscSvc are separate fields with separate accessors; both start null.
	 */
	public DiscoveryService getDiscoveryService(){
		return this.discSvc;
	}
	
	public void setDiscoveryService(DiscoveryService discovery){
		this.discSvc = discovery;
	}
	
	public String getPeerID(){
		return this.peerID;
	}
	
	public void setPeerID(String peerID){
		this.peerID = peerID;
	}
	
	public String getPeerName(){
		return peerName;
	}
	
	public void setPeerName(String peerName){
		this.peerName = peerName;
	}
	
}
