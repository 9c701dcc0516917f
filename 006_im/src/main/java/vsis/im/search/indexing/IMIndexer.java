/*
 * Gathers ProfileAdvertisements from remote discovery and the local cache, and rebuilds a shared
 * in-memory Lucene index from them. updateSearchDirectory drives the flow. The inherited search
 * registers this object as discovery listener and polls until its timeout. Responses arrive in
 * discoveryEvent and pass through filterAdvertisements into addAdvertisment. Then the locally
 * cached advertisements take the same path, and feedDirectory rewrites INDEX_DIRECTORY from
 * foundAdvertisments. That list is shared between discovery callback threads and the caller, and
 * updateSearchDirectory does not clear it, so entries collected earlier remain in later indexes.
 */
package vsis.im.search.indexing;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.protocol.DiscoveryResponseMsg;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.ConnectionServiceProvider;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.request.ProfileAdvertisementRequestObserver;
import vsis.im.profileadvertisement.request.ProfileAdvertisementRequestService;
import vsis.im.search.SearchException;

/**
 * This is the Indexing Service for the IM. 
 * 
 * It searches for all ProfileAdvertisements and indexes them into a RAM-Search-Directory.
 *
 */
public class IMIndexer extends Searcher implements ProfileAdvertisementRequestObserver {

    /**
     * Static, so every IMIndexer instance writes to, and every reader can open, the same in-memory
     * index.
     */
    public static final Directory INDEX_DIRECTORY = new RAMDirectory();
    /**
     * Passed to the Searcher constructor, which copies it into the static Searcher.TIMEOUT_SECONDS
     * for all searchers.
     */
    public static final int PROFILE_DISCOVERY_TIMEOUT_SECONDS = 10;
    public static final int PROFILE_REQUEST_TIMEOUT_SECONDS = 10;
    public static final int PROFILE_EXPIRE_TIMEOUT_SECONDS = 10 * 60;
    public static final boolean REQUEST_NEW_ADVERTISEMENTS = false;

    /**
     * The analyzer that tokenizes every ANALYZED field when documents are written.
     */
    public static final Analyzer INDEXING_ANALYZER = new StandardAnalyzer();
    
    private static Logger log = Logger.getLogger( IMIndexer.class );
    
    /**
     * Holds ProfileAdvertisement objects in insertion order; feedDirectory indexes exactly this
     * list.
     */
    private Vector foundAdvertisments;
    /**
     * Document count of the last successful feedDirectory; it stays 0 until one completes.
     */
    private int advCount;
    private int bytesTransferred = 0;

    /**
     * Requires a "connectionService" whose peer group is available at construction time; its
     * discovery service is what search polls.
     */
    public IMIndexer() {
    	super( 
    	        ((ConnectionServiceProvider)ServiceProviderManager.getInstance()
    	                .getService( "connectionService" )).getPeerGroup().getDiscoveryService(), 
        		IMIndexer.PROFILE_DISCOVERY_TIMEOUT_SECONDS );
		foundAdvertisments = new Vector();
    }

    /**
     * A snapshot copy in list order; entries added later by discovery callbacks are not reflected
     * in the returned array.
     */
    public ProfileAdvertisement[] getAllAdvertisement() {
        ProfileAdvertisement[] rc = new ProfileAdvertisement[foundAdvertisments.size()];
        for ( int i = 0; i < rc.length; i++ ) {
            rc[i] = (ProfileAdvertisement)foundAdvertisments.get( i );
        }
        return rc;
    }

    /**
     * Durchsucht das JXTA-Netz und die lokalen Advertisements nach ProfileAdvertisements
     * und schreibt die gefundenen in das Index-Directory.
     */
	public void updateSearchDirectory() throws SearchException {
        bytesTransferred = 0;

        // Blocks until isReady reports finished or timed out, while responses are collected
        // through discoveryEvent.
        search( new AdvertismentDescriptor() );
        // Die lokalen Advertisements raussuchen und die gefundenen mit reinpacken ...
        try {
            // Uses the descriptor type that search just stored in desc. A failure here is only
            // logged, so the index is still rebuilt from the remote results.
            filterAdvertisements( super.ds.getLocalAdvertisements( this.desc.getType(), null, null ) );
        } catch ( IOException e ) {
            log.error( "Error while retrieving local Advertisments.", e );
        }
        
        feedDirectory();
    }
    
    private void requestNewAdvertisements() {
        // Nachladen für Advs, deren Timestamp abgelaufen ist ...
        ProfileAdvertisementRequestService pars = (ProfileAdvertisementRequestService)ServiceProviderManager.getInstance().getService( "profileAdvertisementRequestService" );
        pars.registerObserver( this ); // Requested advertisements are delivered via this.requestComplete(ProfileAdvertisement).
        pars.start();
        boolean requestedNewVersions = false;
        for ( int i = 0; i < foundAdvertisments.size(); i++ ) {
            ProfileAdvertisement a = (ProfileAdvertisement)foundAdvertisments.get( i );
            if ( a.getTimestamp()+(IMIndexer.PROFILE_EXPIRE_TIMEOUT_SECONDS*1000) < System.currentTimeMillis() ) {
                try {
                    pars.verifyProfile( a );
                    requestedNewVersions = true;
                    foundAdvertisments.remove( i );
                    i--;
                } catch ( Exception e ) {
                    log.error( "Error while requesting new Advertisement-Versions.", e );
                }
            }
        }
        if ( requestedNewVersions ) {
            try {
                Thread.sleep( IMIndexer.PROFILE_REQUEST_TIMEOUT_SECONDS*1000 );
                log.debug( "Der Requestimeout ist abgelaufen ..." );
            } catch ( Exception e ) {
                log.error( " An '" + e.getClass().getName() + 
                        "' occurred while requesting new Advertisement-Versions: ", e );
            }
            pars.stop();
            ProfileAdvertisement[] notRequested = pars.getNotVerifiedProfileAdvertisements();
            for ( int i = 0; i < notRequested.length; i++ ) {
                foundAdvertisments.add( notRequested[i] );
            }
        }
    }
    
    /**
     * Appends without the equality check that addAdvertisment applies, so this path can add a
     * second entry for the same profile.
     */
    public void requestComplete( ProfileAdvertisement adv ) {
        foundAdvertisments.add( adv );
    }

    /**
     * Schreibt alle gefundenen Advertisements in ein neu angelegtes Index-Directory.
     */
    private void feedDirectory() throws SearchException {
        try {
            // The create flag is true, so previous index content is discarded and the index holds
            // only the current list.
            IndexWriter indexWriter = new IndexWriter( INDEX_DIRECTORY, INDEXING_ANALYZER, true );
            for ( int i = 0; i < foundAdvertisments.size(); i++ ) {
                indexWriter.addDocument(
                        Document4ProfileAdvertismentFactory.getDocument( (ProfileAdvertisement)foundAdvertisments.get( i ) ) );
            }
            // Read before close; it counts the documents added in this run.
            advCount = indexWriter.docCount();
            indexWriter.close();
        } catch ( IOException e ) {
            log.error( "Error while feeding all found Adv into the directory.", e );
            throw new SearchException( e );
        }
    }
    
    /**
     * Called by the discovery service while search is registered, possibly on its own threads.
     */
    public void discoveryEvent( DiscoveryEvent de ) {
    	DiscoveryResponseMsg resp = de.getResponse();
        Enumeration responses = resp.getResponses();
        filterAdvertisements( responses );
    }
    
    /**
     * Elements may be raw XML strings or Advertisement objects; anything else is skipped. Only
     * ProfileAdvertisement results reach addAdvertisment.
     */
    private void filterAdvertisements( Enumeration enumeration ) {
        while ( enumeration.hasMoreElements() ) {
            Object nextElement = enumeration.nextElement();
            try {
                Advertisement dummyAdv = null;
                if ( nextElement instanceof String ) {
                    String aRes = (String)nextElement;
                    // Strings are turned into bytes with the platform default charset before being
                    // parsed as text/xml.
                    InputStream is = new ByteArrayInputStream( aRes.getBytes() );
                    dummyAdv = AdvertisementFactory.newAdvertisement( new MimeMediaType ("text/xml"), is );
                } else if ( nextElement instanceof Advertisement ) {
                    dummyAdv = (Advertisement)nextElement;

                    // This XML is read only to add its line lengths, plus one per line, to
                    // bytesTransferred.
                    BufferedReader in = new BufferedReader(new InputStreamReader(dummyAdv.getDocument( new MimeMediaType( "text/xml" ) ).getStream()));
                    while ( in.ready() ) {
                        bytesTransferred += in.readLine().length()+1;
                    }
                }

                if ( dummyAdv != null && dummyAdv instanceof ProfileAdvertisement ) {
                    ProfileAdvertisement profileAdv = (ProfileAdvertisement)dummyAdv;
                    addAdvertisment( profileAdv );
                }
            } catch ( IOException e ) {
                log.error( "I might have gotton a shitty old bastard of a ProfileAdvertisement", e );
            } catch ( ClassCastException e ) {
                log.error( "Typ des Elementes der Response war '"+nextElement.getClass().getName()+"' ..", e );
            }
        }
    }
    
    /**
     * Synchronized because discovery responses can arrive on other threads. The loop stops at the
     * first equal entry. If that entry compares greater than the new one, the new one replaces
     * it in the list.
     */
    private synchronized void addAdvertisment( ProfileAdvertisement adv ) {
        // An advertisement without an ID can be neither compared nor indexed.
        if ( adv.getID().toString() == null ) {
            return;
        }
        // Versionen nach Timestamps prüfen.
        boolean advAlreadyExists = false;
        // Stops at the first equal entry, so at most one existing entry is checked against or
        // replaced by adv.
        for ( int i = 0; i < foundAdvertisments.size() && !advAlreadyExists; i++ ) {
            if ( ((ProfileAdvertisement)this.foundAdvertisments.get( i )).equals( adv ) ) {
                advAlreadyExists = true;
                if ( ((Comparable)this.foundAdvertisments.get( i )).compareTo( adv ) > 0 ) {
                    this.foundAdvertisments.set( i, adv );
                }
            }
        }
        // A new advertisement is appended at the end, after every entry already collected.
        if ( !advAlreadyExists ) {
            this.foundAdvertisments.add( adv );
            log.debug( "ProfileAdvertisement for '"+adv.getNickName()+"' [" + adv.getID().toString() + 
                    "] not exists, push it into the stack." );
        }
    }

    /**
     * Called by Searcher.isReady each time it detects the timeout; doing nothing here keeps the
     * collected list unchanged.
     */
    public void finalizeOnTimeout() {
    }
    
    /**
     * Reflects the last completed feedDirectory, not the current size of the found list.
     */
    public int getIndexedAdvCount() {
        return this.advCount;
    }

}
