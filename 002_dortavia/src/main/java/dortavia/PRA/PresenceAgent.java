/*
 * Endless discovery loop for rooms. Each pass asks remote peers for up to 5 group advertisements
 * whose Desc matches "*DORTAVIA_MA_LAB_CIS_HOSEI", waits 5 seconds, and reads the local cache. It
 * appends unseen room names and their advertisements to RoomUtilities, then rebuilds the room
 * nodes under the frame's tree root. It then pings the room, only when a room pipe exists, and
 * always pings the community, and sleeps 4 minutes before the next pass.
 */
package dortavia.PRA;

import java.util.Enumeration;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;

import dortavia.gui.tree.TreeManager;
import dortavia.util.GuiUtilities;
import dortavia.util.RoomUtilities;

public class PresenceAgent extends Thread {

	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private TreeManager treemanager = new TreeManager();
	private PingMsgSender pingsender = new PingMsgSender();
	Enumeration advEnum = null;
	PeerGroupAdvertisement PGAdv = null;
	DiscoveryService discSvc;

	public PresenceAgent(DiscoveryService discSvc) {
		this.discSvc = discSvc;
	}

	public void run() {
		while (true) {

			discSvc.getRemoteAdvertisements(null, DiscoveryService.GROUP, "Desc",
					"*DORTAVIA_MA_LAB_CIS_HOSEI", 5, null);
			
			try {
				sleep(5000);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				advEnum = discSvc.getLocalAdvertisements(DiscoveryService.GROUP, "Desc",
						"*DORTAVIA_MA_LAB_CIS_HOSEI");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			while (advEnum != null && advEnum.hasMoreElements()) {
				Advertisement adv = (Advertisement) advEnum.nextElement();
				if (adv instanceof PeerGroupAdvertisement) {
					PGAdv = (PeerGroupAdvertisement) adv;
					// Names are the duplicate key, and each name and its advertisement are
					// appended together so both vectors share the same index.
					if (!roomutilities.getRoomNames().contains(PGAdv.getName())) {
				       	if (PGAdv.getName() != null) {
						    roomutilities.getRoomNames().addElement(PGAdv.getName());
						    roomutilities.getRoomAdvs().addElement(PGAdv);
					    }
					}
				}
			}
			
			// Clearing the root first stops setRoomNode from adding a second copy of each room
			// node.
			guiutilities.getDortaviaFrame().root.removeAllChildren();
			treemanager.setRoomNode(roomutilities.getRoomNames(),
					roomutilities.getRoomAdvs());
					
			if(roomutilities.isRoomPipeExist()){
				pingsender.pingSendToRoom();	
			} 
			
			pingsender.pingSendToCommunity();
				
			try {
				// 240,000 ms is 4 minutes between passes, on top of the 5-second wait.
				sleep(240000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
