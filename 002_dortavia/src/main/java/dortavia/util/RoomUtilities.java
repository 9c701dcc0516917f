/*
 * Eagerly created singleton that stores the local peer's group state: the top group and the
 * current room, parallel room name and advertisement lists, the membership service, and input
 * pipes, output pipes, pipe services and existence flags for the IS, community and room channels,
 * plus the peer's own pipes. It holds references only and opens nothing; other code creates the
 * pipes and services and stores them here. TreeManager reads currentRoomIndex and the size of
 * roomAdvs to locate rows in the tree.
 */
package dortavia.util;

import java.util.Hashtable;
import java.util.Vector;

import net.ixnerix.membership.MembershipService;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

public class RoomUtilities {

	private static final RoomUtilities utilities = new RoomUtilities();

	//NetPeerRoom is the top netpeergroup
	//currentPeerRoom is the current local peer group
	private PeerGroup netPeerRoom;
	private PeerGroup currentPeerRoom;
	//set two vector, room names and corresponding room advertisements
	private Vector roomNames = new Vector();
	private Vector roomAdvs = new Vector();
	/**
	 * -1 means no room is selected; TreeManager then updates the Community branch, and otherwise
	 * treats the index as the room's position under the root.
	 */
	private int currentRoomIndex = -1;
	
	private MembershipService memberSvc;
	
	/**
	 * Each pipe has an existence flag below with its own setter; storing a pipe does not change
	 * its flag, so callers keep the two in step.
	 */
	private InputPipe isInputPipe, communityInputPipe, roomInputPipe , ownInputPipe;
	private OutputPipe isOutputPipe, communityOutputPipe, roomOutputPipe, ownOutputPipe;
	
	private boolean isISPipeExist = false;
	private boolean isCommunityPipeExist = false;
	private boolean isRoomPipeExist = false;
	private boolean isOwnInputPipeExist = false;
	
	private PipeService CommunityPipeSvc, roomPipeSvc, isPipeSvc;
	private PipeAdvertisement roomPipeAdv, defaultPipeAdv;
	
	/**
	 * Returned without copying by getOwnPipeAdvTable, so callers fill and read the shared table
	 * directly.
	 */
	private Hashtable ownPipeAdvTable = new Hashtable();
	
	public static RoomUtilities getInstance(){
		return utilities;
	}
	
	public Hashtable getOwnPipeAdvTable() {
		return ownPipeAdvTable;
	}

	public void setOwnInputPipe(InputPipe ownInputPipe){
		this.ownInputPipe = ownInputPipe;
	} 
	
	public InputPipe getOwnInputPipe(){
		return this.ownInputPipe;
	} 
	
	public void setOwnOutputPipe(OutputPipe ownOutputPipe){
		this.ownOutputPipe = ownOutputPipe;
	}
	
	public OutputPipe getOwnOutputPipe(){
		return this.ownOutputPipe;
	}
	
	public boolean isOwnInputPipeExist(){
		return this.isOwnInputPipeExist;
	}
	
	public void setOwnInputPipeExist(boolean own){
		this.isOwnInputPipeExist = own;
	}
	
	public PipeAdvertisement getDefaultPipeAdv(){
		return this.defaultPipeAdv; 
	}
		
	public void setDefaultPipeAdv(PipeAdvertisement adv){
		this.defaultPipeAdv = adv;
	}
	
	public PipeAdvertisement getCurrentRoomPipeAdv(){
		return this.roomPipeAdv;
	}
	
	public void setCurrentRoomPipeAdv(PipeAdvertisement adv){
		this.roomPipeAdv = adv;
	}
	
	public MembershipService getMemberSvc(){
		return memberSvc;
	}
	
	public void setMemberSvc(MembershipService memberSvc){
		this.memberSvc = memberSvc;
	}
	
	public int getCurrentRoomIndex(){
		return this.currentRoomIndex;
	}
	
	/**
	 * No range check is made; TreeManager turns this value into a tree row, so it should be -1 or
	 * a valid room index.
	 */
	public void setCurrentRoomIndex(int index){
		this.currentRoomIndex  = index;
	}
	
	public Vector getRoomNames(){
		return this.roomNames ;
	}

	/**
	 * Its size stands for the number of room rows when TreeManager computes the Community row.
	 */
	public Vector getRoomAdvs(){
		return this.roomAdvs;
	}

	/**
	 * Throws NullPointerException if setCurrenPeerRoom has not stored a group yet.
	 */
	public String getCurrentRoomName(){
		return currentPeerRoom.getPeerGroupName();
	}
	
	/**
	 * Replaces only the group; currentRoomIndex and the room pipes are kept separately and are not
	 * reset here.
	 */
	public void setCurrenPeerRoom(PeerGroup currentPeerRoom){
		this.currentPeerRoom = currentPeerRoom;
	}
	
	public PeerGroup getCurrentPeerRoom(){
		return currentPeerRoom;
	}
	
	public void setNetPeerGroup(PeerGroup netPeerRoom){
		this.netPeerRoom = netPeerRoom;
	}
	
	public PeerGroup getNetPeerGroup(){
		return netPeerRoom;
	}
	
	//set and get isPipeSvc variable		
	public PipeService getISPipeSvc(){
		return isPipeSvc;
	}		
	public void setISPipeSvc(PipeService isPipeSvc){
		this.isPipeSvc = isPipeSvc;
	}
	
	//set and get RoomPipeSvc variable
	public PipeService getRoomPipeSvc(){
		return roomPipeSvc;
	}
	public void setRoomPipeSvc(PipeService roomPipeSvc){
		this.roomPipeSvc = roomPipeSvc;
	}
	
	//set and get CommunityPipeSvc variable
	public PipeService getCommunityPipeSvc(){
		return CommunityPipeSvc;
	}		
	public void setCommunityPipeSvc(PipeService pipeService){
		this.CommunityPipeSvc = pipeService;
	}
	
	/**
	 * The existence flags start false and change only through their setters.
	 */
	public boolean isRoomPipeExist(){
		return isRoomPipeExist;
	}
	
	public void setRoomPipeExist(boolean isRoomPipeExist){
		this.isRoomPipeExist = isRoomPipeExist;
	}
	
	public boolean isCommunityPipeExist(){
		return isCommunityPipeExist;
	}
	
	public void setCommunityPipeExist(boolean isCommunityPipeExist){
		this.isCommunityPipeExist = isCommunityPipeExist;
	}
	
	public boolean isISPipeExist(){
		return isISPipeExist;
	}
	
	public void setISPipeExist(boolean isISPipeExist){
		this.isISPipeExist = isISPipeExist;
	}
	
	public void setRoomInputPipe(InputPipe pipe){
		this.roomInputPipe = pipe;
	}
	
	public InputPipe getRoomInputPipe(){
		return roomInputPipe;
	}
	
	public void setCommunityInputPipe(InputPipe pipe){
		this.communityInputPipe = pipe;
	}
	
	public InputPipe getCommunityInputPipe(){
		return communityInputPipe;
	}
	
	public void setISInputPipe(InputPipe pipe){
		this.isInputPipe = pipe;
	}		
	public InputPipe getISInputPipe(){
		return isInputPipe;
	}
	
	public void setRoomOutputPipe(OutputPipe pipe){
		this.roomOutputPipe = pipe;
	}		
			
	public OutputPipe getRoomOutputPipe(){
		return roomOutputPipe;
	}	
		
	public void setCommunityOutputPipe(OutputPipe pipe){
		this.communityOutputPipe = pipe;
	}		
			
	public OutputPipe getCommunityOutputPipe(){
		return communityOutputPipe;
	}	
			
	public void setISOutputPipe(OutputPipe pipe){
		this.isOutputPipe = pipe;
	}		
			
	public OutputPipe getISOutputPipe(){
		return isOutputPipe;
	}

}
