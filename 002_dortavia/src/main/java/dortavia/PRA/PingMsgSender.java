/*
 * Clears the room or community peer lists held in PeerUtilities and then broadcasts a PING_TYPE
 * message. Room pings go through RoomMsgSender under PRESENCE to ALLPEERS, and community pings go
 * through CommunityMsgSender.
 */
package dortavia.PRA;

import dortavia.SMT.CommunityMsgSender;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;

public class PingMsgSender {

	private PeerUtilities peerutilities = PeerUtilities.getInstance();

	public void pingSendToRoom() {
		RoomMsgSender roommsgsender = new RoomMsgSender();
		// The list, the ID list and the table are cleared together so the three stay in step.
		peerutilities.getRoomPeerList().clear();
		peerutilities.getRoomPeerIDList().clear();
		peerutilities.getRoomPeerListTable().clear();
		roommsgsender.sendRoomMsg(DefinitionUtilities.PRESENCE, DefinitionUtilities.PING_TYPE, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
	}

	public void pingSendToCommunity() {
		CommunityMsgSender communitymsgsender = new CommunityMsgSender();
		peerutilities.getCommunityPeerList().clear();
		peerutilities.getCommunityPeerIDList().clear();
		peerutilities.getCommunityPeerListTable().clear();
		communitymsgsender.sendCommunityMsg(DefinitionUtilities.PING_TYPE);
	}

}
