/*
 * Base for timed discovery searches. search registers the subclass as listener, then polls the
 * discovery service every 5 seconds for remote advertisements of the descriptor's type. It stops
 * when isReady reports that the search was marked finished or that TIMEOUT_SECONDS have passed
 * since the start. Subclasses receive answers in discoveryEvent and get finalizeOnTimeout on
 * timeout. The listener is removed in finally, even on error.
 */
package vsis.im.search.indexing;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.discovery.DiscoveryListener;
import net.ixnerix.discovery.DiscoveryService;

import org.apache.log4j.Logger;

import vsis.im.search.SearchException;

public abstract class Searcher implements DiscoveryListener {

	/**
	 * Package-visible so subclasses in this package can also query local advertisements.
	 */
	DiscoveryService ds;
	private boolean searchFinished;
	private Date searchStartDate;
    
    protected Descriptor desc;

	/**
	 * Static and shared: the two-argument constructor overwrites it for every Searcher.
	 */
	public static int TIMEOUT_SECONDS = 20;
    private Logger log = Logger.getLogger( Searcher.class );

	
	public Searcher( DiscoveryService ds ) {
		this.ds = ds;
		searchFinished = false;
	}

	public Searcher( DiscoveryService ds, int timeout ) {
		this.ds = ds;
		searchFinished = false;
		Searcher.TIMEOUT_SECONDS = timeout;
	}

	/**
	 * Fragt im JXTA-Netz wiederholt nach Advertisements vom Typ des Deskriptors, bis die
	 * Suche beendet oder das Timeout abgelaufen ist. Die Antworten kommen über
	 * discoveryEvent(DiscoveryEvent) an.
	 */
	public void search( Descriptor desc ) throws SearchException {
		searchStartDate = new Date();
		this.desc = desc;
		log.debug("Start Searching for new Buddies ... " );
		try {
			this.ds.addDiscoveryListener( this );
			// The first requests go out only after the first 5-second sleep. With a 10-second
			// timeout, requests are sent at about 5 s and 10 s, and the check after the second
			// round ends the loop.
			while ( !isReady() ) {
				try {
					Thread.sleep( 5000 );
				} catch ( Exception e ) {
                    Logger.getLogger( Searcher.class ).error( "Error while sleeping thread.", e );
                    // An interrupted sleep ends the search.
                    Thread.currentThread().interrupt();
                    break;
				}
                // Two queries per round, the second with an attribute/value filter; both use 50 as
                // the threshold argument.
                this.ds.getRemoteAdvertisements( null, desc.getType(), null, null, 50, null );
                this.ds.getRemoteAdvertisements( null, desc.getType(), "FakeId", "fakeidslikedontoccur??", 50, null );
			}

		} catch ( Exception e ) {
			// Any failure, including listener registration, surfaces as SearchException after the
			// finally block runs.
			throw new SearchException( e );
		} finally {
			this.ds.removeDiscoveryListener(this);
		}
	}
	
	public abstract void discoveryEvent( DiscoveryEvent de );
	public abstract void finalizeOnTimeout();

	/**
	 * Needs searchStartDate, which only search sets. searchFinished is never reset here, so once
	 * true, later searches end at once. After the timeout, every call invokes finalizeOnTimeout
	 * again.
	 */
	public boolean isReady() {
		if ( this.searchFinished ) {
			return true;
		}
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime( new Date() );
		calendar.add( Calendar.SECOND, -1 * Searcher.TIMEOUT_SECONDS );
		if ( calendar.getTime().after( this.searchStartDate ) ) {
			finalizeOnTimeout();
			return true;
		}
		return false;
	}
	
	public void setSearchFinished( boolean b ) {
		searchFinished = b;
	}
	
	public boolean isSearchFinished() {
		return searchFinished;
	}
	
}
