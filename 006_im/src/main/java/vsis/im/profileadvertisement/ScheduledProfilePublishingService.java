/*
 * Publishes the local user's profile advertisement right after start and then again every week on
 * a background timer. start looks up the stored user and the publishing controller from the
 * service manager, and the inner timer task reads those two fields on each run. init has to be
 * called before start, because the task logs its errors through the logger that init sets. stop
 * cancels the timer, which ends all further runs.
 */
package vsis.im.profileadvertisement;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.model.User;
import vsis.im.search.SearchException;
import vsis.im.storage.ModelPersistenceController;

public class ScheduledProfilePublishingService implements ServiceProvider  {
	public static final String SERVICE_NAME = "scheduledProfilePublishingService";
	private Timer timer;
	private User user; 
	private ProfilePublishingController ppc;
	private Logger log = null;
	
	public void init() {
		log = Logger.getLogger(ScheduledProfilePublishingServiceTask.class);		
	}
	
	public void start() {
		user = ((ModelPersistenceController)
				ServiceProviderManager.getInstance().getService("PersistenceController")).getUser();
		ppc = (ProfilePublishingController)
			ServiceProviderManager.getInstance().getService("profilePublishingService");
		timer = new Timer();
		// A delay of 0 makes the first publish run at once; the period is 1000*3600*24*7 =
		// 604,800,000 ms, which still fits in an int. The user reference is fetched only once
		// here, so if the user object is replaced later, the task keeps publishing the old one.
		timer.schedule(new ScheduledProfilePublishingServiceTask(), 0, 1000*3600*24*7); // alle 7 Tage
	}
	
	public void stop() {
		timer.cancel();
	}
	
	
	protected class ScheduledProfilePublishingServiceTask extends TimerTask {
		public void run() {
			try {
				// Publishing is skipped while there is no user or nick; SearchException and
				// runtime exceptions are caught and logged.
				if(user != null) {
					if(user.getNick() != null) {
						ppc.publishProfileAdvertisement(ProfileAdvertisementFactory.getInstance(user));
					}
				}
			} catch (SearchException e) {
				log.error("Error while autopublishing my ProfileAdvertisement: ", e);
			} catch (RuntimeException e) {
				log.error("Error while autopublishing my ProfileAdvertisement: ", e);
			}
		}


	}
}
