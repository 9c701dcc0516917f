/*
 * Manual end-to-end check. It runs ProfilePublishingTest to publish a profile, then asks the
 * "searchService" for that buddy's UUID and logs the number of buddies found and each nickname.
 */
package vsis.im.search.indexing;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.profileadvertisement.ProfilePublishingTest;
import vsis.im.search.SearchController;
import vsis.im.search.SearchDescriptor;
import vsis.im.search.SearchResult;

public class SearchAndIndexingTest {

	private static Logger log = Logger.getLogger( SearchAndIndexingTest.class );

	public static void main(String[] args) {
		ProfilePublishingTest.main( new String[]{} );
		
		SearchController sc = (SearchController) ServiceProviderManager.getInstance().getService ("searchService");
		SearchDescriptor sd = new SearchDescriptor();
		sd.setUuid( ProfilePublishingTest.BUDDY.getUuid() );
		// The search result may hold a null buddy array, which both the log line and the loop
		// below allow for.
		SearchResult sr = sc.search (sd);
		if ( sr.getBuddies() != null ) {
			log.debug ("Ich habe '" + sr.getBuddies().length + "' Buddies gefunden" );
		} else {
			log.debug ("Ich habe 'null' Buddies gefunden" );
		}
		for ( int i = 0; sr.getBuddies() != null && i < sr.getBuddies().length; i++ ) {
			log.debug ( "Gefundener Buddy: " + sr.getBuddies()[i].getBuddy().getNick() );
		}
		// Exits with -1 whatever the outcome, which also stops any threads the started services
		// left running.
		System.exit( -1 );
	}

}
