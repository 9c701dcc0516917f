/*
 * Runs runTime rounds of pipe discovery. Each round asks remote peers for up to 5 advertisements
 * whose Name matches "*TOMSCOPPEER", waits 5 seconds, and reads the matching local advertisements.
 * New named pipe advertisements go into RoomUtilities' ownPipeAdvTable, and the round ends with a
 * 4-minute sleep.
 */
package dortavia.PRA;

import java.util.Enumeration;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.util.RoomUtilities;

public class PipeSearchAgent extends Thread {
	
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private Enumeration advEnum = null;
	private PipeAdvertisement pipeAdv = null;
	private DiscoveryService discSvc = roomutilities.getNetPeerGroup().getDiscoveryService();
	private int runTime = 0;

	public PipeSearchAgent(int runTime) {
		this.runTime=runTime;
	}

	public void run() {
	    // Post-decrement: runTime 2 gives two rounds, and zero or less gives none.
	    while (runTime-- > 0) {
		try {
			discSvc.getRemoteAdvertisements(null, DiscoveryService.ADV, "Name",
					"*TOMSCOPPEER", 5, null);
			// The wait gives remote responses time to reach the local cache before it is read.
			sleep(5000);
			advEnum = discSvc.getLocalAdvertisements(DiscoveryService.ADV, "Name",
					"*TOMSCOPPEER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the lookup threw, the enumeration left from the previous round is already used up, so
		// this round adds nothing.
		while (advEnum != null && advEnum.hasMoreElements()) {
			Advertisement adv = (Advertisement) advEnum.nextElement();
			if (adv instanceof PipeAdvertisement) {
				pipeAdv = (PipeAdvertisement) adv;
				// The first advertisement seen for a name is kept, and later ones with that name
				// are ignored.
				if (!roomutilities.getOwnPipeAdvTable().containsKey(pipeAdv.getName())) {
					if (pipeAdv.getName() != null) {
						roomutilities.getOwnPipeAdvTable().put(pipeAdv.getName(),
								pipeAdv);
					}		
				}
			}
		}
		try {
		sleep(240000);
		}catch(Exception e){
		    	e.printStackTrace();
		}
	  }
	}
	
}
