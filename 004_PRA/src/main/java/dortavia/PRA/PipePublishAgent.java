package dortavia.PRA;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.protocol.PipeAdvertisement;

/**
 * Runs on its own thread so the caller does not wait; the loop makes three rounds (count is
 * checked as 3, 2, 1), each after a 30 ms pause, republishing locally and remotely.
 */
public class PipePublishAgent extends Thread {
	PipeAdvertisement pipeAdv = null;
	DiscoveryService discSvc = null;
	
	public PipePublishAgent(PipeAdvertisement pipeAdv, DiscoveryService discSvc) {
		this.pipeAdv = pipeAdv;
		this.discSvc = discSvc;
	}
	
	public void run() {
		int count = 3 ;
		long interval = 30; //[msec]
		while (0 < count--) {
			try {
			    Thread.sleep(interval);
			} catch( Exception e ) { 
				e.printStackTrace();
			}
			try {
				discSvc.publish(pipeAdv, DiscoveryService.ADV);
			} catch(Exception e ) {
				e.printStackTrace();
			}
			discSvc.remotePublish(pipeAdv, DiscoveryService.ADV);
		}
	}
}
