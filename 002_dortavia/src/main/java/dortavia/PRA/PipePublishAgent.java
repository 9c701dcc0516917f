/*
 * Publishes one pipe advertisement three times, both locally and remotely, about 30 ms apart.
 */
package dortavia.PRA;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.protocol.PipeAdvertisement;

public class PipePublishAgent extends Thread {

	PipeAdvertisement pipeAdv = null;
	DiscoveryService discSvc = null;

	public PipePublishAgent(PipeAdvertisement pipeAdv, DiscoveryService discSvc) {
		this.pipeAdv = pipeAdv;
		this.discSvc = discSvc;
	}

	public void run() {
		int i = 3;
		while (i > 0) {
			try {
				// The sleep is 30 milliseconds.
				sleep(30);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A failed local publish is only logged, and the remote publish is still attempted.
			try {
				discSvc.publish(pipeAdv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			discSvc.remotePublish(pipeAdv);

			i--;
		}
	}
}
