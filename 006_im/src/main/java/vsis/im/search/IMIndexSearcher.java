package vsis.im.search;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;

import vsis.im.ServiceProviderManager;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.search.indexing.IMIndexer;

/**
 * Lazily created singleton holding one Lucene searcher over the indexer's shared directory.
 */
public class IMIndexSearcher {
    /** The time to live for an index in seconds */
    public static final int INDEX_TTL_SECONDS = 90; // 1,5 minuten
    
    private static IMIndexSearcher indexSearcher = null;
    private static Logger log = Logger.getLogger(IMIndexSearcher.class);
    private IndexSearcher index = null; // Index wird erzeugt mit {@link #init} und mit {@link #createNewIndex}
    private Directory searchDirectory = null;
    private Date indexDate = null;
    private long lastSearchTimeMillis = -1;
    private int docsInIndex = -1;
    private boolean hasIndexBeenRecreated = false;
    private boolean isIndexBeingCreated = false;
    private ProfileAdvertisement[] searchWildcardsAdvertisements = null;

    //	 Singleton
    public static synchronized IMIndexSearcher getInstance() {
        if(indexSearcher == null) {
            indexSearcher = new IMIndexSearcher(IMIndexer.INDEX_DIRECTORY);
        }
        
        return indexSearcher;
	}
    
    private IMIndexSearcher(Directory indexDir) {
        searchDirectory = indexDir;
    }
    
    /**
     * Initializes an index
     */
    private void init() {
    /* IMIndexSearcher has to update the index manually if no TimedSearchIndexingService is running. */
        if(ServiceProviderManager.getInstance().getService("TimedSearchIndexingService") == null) {
            boolean createNewIndex = false;
            // Rebuilds only when no TimedSearchIndexingService is registered, either on the first
            // search or once the index is older than INDEX_TTL_SECONDS.
            if(indexDate == null) {
                log.debug("Der Index muss neu aufgebaut werden.");
                createNewIndex();
            } else {
                // Example: an index built at t ms is rebuilt by the first search at or after t +
                // 90000 ms.
                if((indexDate.getTime() + (1000 * IMIndexSearcher.INDEX_TTL_SECONDS)) - System.currentTimeMillis() <=0) {
                    log.debug("Der Index ist abgelaufen und muss neu aufgebaut werden.");
                    createNewIndex();
                } else {
                    // Index ist noch gueltig also neu setzen
                    hasIndexBeenRecreated = false;
                }
            }
        } else {
                    // The TimedSearchIndexingService keeps the index up to date
                    hasIndexBeenRecreated = false;
        }
    }
    
    /**
     * Clears the searcher before building, so a failed build leaves index null and search throws
     * "Could not open SearchIndex".
     */
    public synchronized void createNewIndex() {
        isIndexBeingCreated = true;
        IMIndexer indexer = new IMIndexer();
        index = null;
                
        hasIndexBeenRecreated = true;
        
        // create new index
        try {
            indexer.updateSearchDirectory();
            searchWildcardsAdvertisements = indexer.getAllAdvertisement();
            index = new IndexSearcher(searchDirectory);
        } catch (Exception e) {
            log.error("Error while creating a new index.", e);
        }
        
        // Set even when the build failed, so the TTL counts from this attempt.
        indexDate = new Date();
        docsInIndex = indexer.getIndexedAdvCount();
        isIndexBeingCreated = false;
        notifyAll();
    }
    
    /**
     * Returns the advertisements from the last build, or null until a build has run.
     */
    public synchronized ProfileAdvertisement[] searchWildcard() {
        return searchWildcardsAdvertisements;
    }
    
	/**
	 * Searches for a query on the created index
	 * @param query
	 * @return a list with found objects
	 * @throws SearchException 
	 */
    public synchronized Hits search(Query query) throws SearchException {
        // Start of this search; only a completed search updates lastSearchTimeMillis.
        long searchStartMillis = System.currentTimeMillis();
        
        if(isIndexBeingCreated) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // Kann passieren, aber ist nicht wirklich schlimm
                e.printStackTrace();
                return null;
            }
        }
            
        // May rebuild while holding this lock. Afterwards hasIndexBeenRecreated tells whether this
        // search triggered the rebuild.
        init();
        if(index != null) {
            Hits toReturn;
            try {
                toReturn = index.search(query);
                lastSearchTimeMillis = System.currentTimeMillis() - searchStartMillis;
                return toReturn;
            } catch (IOException e) {
                throw new SearchException(e);
            }
        } else {
            throw new SearchException("Could not open SearchIndex");
        }
    }
    
    /**
     * @return Time of the search in milliseconds
     */
    public long getDuration () {
        // Milliseconds of the last completed search, or -1 before any search.
        return lastSearchTimeMillis;
    }

    public int getDocsInIndex() {
        // -1 until the first build.
        return docsInIndex;
        
    }

    public Date getIndexDate() {
        return indexDate;
    }
    
    public boolean hasIndexBeenRecreated() {
        return hasIndexBeenRecreated;
    }
}
