/*
 * Rebuilds the search index on a background Timer. start schedules a task that runs immediately
 * and then every 90 seconds, calling createNewIndex on the IMIndexSearcher instance. stop cancels
 * the timer. init must run before the task does, because the task logs through the service's log
 * field.
 */
package vsis.im.search.indexing;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.search.IMIndexSearcher;

public class TimedSearchIndexingService implements ServiceProvider {

    public static final String SERVICE_NAME = "TimedSearchIndexingService";
    
    private Timer timer;
    private Logger log = null;
    
	public void init() {
				log = Logger.getLogger( TimedSearchIndexingService.class );
	}

	public void start() {
		timer = new Timer();
		// Fixed-delay scheduling: a run that takes longer than 90 seconds pushes the next one back
		// rather than overlapping it.
		timer.schedule( new TimedSearchIndexingService.TimedSearchIndexingTask(this), 
                0, 90000L );
	}
	
	public void stop() {
		timer.cancel();
	}

	
	protected static class TimedSearchIndexingTask extends TimerTask {
		
		private final TimedSearchIndexingService service;

		protected TimedSearchIndexingTask( TimedSearchIndexingService service ) {
			super();
			this.service = service;
		}

		public void run() {
            service.log.debug( "Updating Index by task ..." );
            IMIndexSearcher indexer = IMIndexSearcher.getInstance();
            indexer.createNewIndex();
		}
		
	}
	
}
