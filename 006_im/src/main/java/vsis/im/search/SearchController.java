/*
 * Answers buddy searches. For the query "*", search lists every advertisement cached by the
 * IMIndexSearcher singleton and leaves out the local user's own profile when a user is known. Any
 * other descriptor is compiled to a Lucene query and run on that singleton. Each hit is turned
 * into a ProfileAdvertisement and then a Buddy, and is paired with its score. init must run before
 * search because it creates the logger. Parse, search and IO errors are logged, and a SearchResult
 * with null buddies and null metadata is returned.
 */
package vsis.im.search;

import java.io.IOException;
import java.util.ArrayList;

import net.ixnerix.document.AdvertisementFactory;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Query;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;
import vsis.im.search.indexing.Document4ProfileAdvertismentFactory;
import vsis.im.search.indexing.IMIndexer;
import vsis.im.storage.ModelPersistenceController;

public class SearchController implements ServiceProvider {
	public static final String SERVICE_NAME = "searchService";
    /**
     * Null until init() runs; compileSearchString and the catch blocks of search dereference it.
     */
    private Logger log = null;
    
	/**
	 * Builds the query for the given search descriptor: either by buddy id,
	 * the raw search string if it contains a field, or the selected fields.
	 * @param descr
	 * @return
	 * @throws ParseException 
	 */
    private Query compileSearchString(SearchDescriptor descr) throws ParseException {
    	String queryString = "";
    	// A uuid takes precedence over the text and the flags, and its hyphens become '#' inside a
    	// phrase: "a-b" gives buddyid : "a#b".
    	if(descr.getUuid() != null) {
    		queryString = "buddyid" + " : \"" + descr.getUuid().replace('-', '#') + "\" ";
    	} else if (descr.getSearchString().indexOf(":") > 0) {
    		queryString = descr.getSearchString();
    	} else {
	    	if(descr.getSearchString() != null) {
		    	// Strips one leading '*' from the descriptor itself, so "*bob" becomes "bob";
		    	// Lucene's QueryParser rejects a leading wildcard by default.
		    	if(descr.getSearchString().trim().startsWith("*")) {
		    		descr.setSearchString(descr.getSearchString().trim().substring(1));
		    	}
	    	}
	    	
	    	// Example: "bob" with all three flags gives "name:(bob) nickname:(bob) email:(bob)". The
	    	// parser's default OR operator joins the clauses.
	    	if(descr.isSearchForName()) {
	    		queryString += " " + "name" + ":(" + descr.getSearchString() + ")";
	    	}
	    	
	    	if(descr.isSearchForNickname()) {
	    		queryString += " " + "nickname" + ":(" + descr.getSearchString() + ")";
	    	}
	     	
	    	if(descr.isSearchForEmail()) {
	    		queryString += " " + "email" + ":(" + descr.getSearchString() + ")";
	    	}
    	}
    	
    	log.debug("SearchController: Folgende Query wurde aufgebaut '" + queryString.trim() +"'");
    	// Terms without a field prefix go to the "profileadvertisement" field and are analyzed
    	// with the analyzer the indexer exposes.
    	return new QueryParser("profileadvertisement", IMIndexer.INDEXING_ANALYZER).parse(queryString.trim());
    }
    
	/**
	 * Searches the index for buddies matching the descriptor.
	 * @param descr
	 */
    public SearchResult search(SearchDescriptor descr) {
        // Both stay null when an exception is caught below, and that null pair goes into the
        // returned result.
        BuddyHit[] buddies = null;
        SearchResultMetaData metaData = null;
        
        try {
        	// the persistence controller may not exist yet
        	User me = null;
        	// The persistence service is looked up once for the null check and again to read the
        	// user.
        	if(((ModelPersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController")) != null) {
        		me = ((ModelPersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController")).getUser();
        	}
        	
        	// Only the exact text "*" after trimming takes this path, which skips Lucene and reads
        	// the advertisement array cached by the last index rebuild.
        	if(descr.getSearchString().trim().equals("*")) {
                IMIndexSearcher indexSearcher = IMIndexSearcher.getInstance();
                ArrayList buddiesOhneMich = new ArrayList<BuddyHit>();
                for(int i=0;i<indexSearcher.searchWildcard().length;i++) {
                    // Profiles whose ID string equals the local user's uuid are skipped; with no
                    // user, every profile is kept.
                    if(me != null && !indexSearcher.searchWildcard()[i].getID().toString().equals(me.getUuid())) {
                    	buddiesOhneMich.add(new BuddyHit(BuddyFactory.getInstance(indexSearcher.searchWildcard()[i]), 0.0f));
                    } else if (me == null) {
                        buddiesOhneMich.add(new BuddyHit(BuddyFactory.getInstance(indexSearcher.searchWildcard()[i]), 0.0f));
                    }
                }
                
                buddies = new BuddyHit[buddiesOhneMich.size()];
                for (int i=0;i<buddiesOhneMich.size();i++){
                    buddies[i] = (BuddyHit) buddiesOhneMich.get(i);
                }
                
                metaData = new SearchResultMetaData();
                // Zero because no query runs on this path.
                metaData.setDuration(0); // Zeit
                metaData.setCount(buddies.length);
				// The count comes from the cached array here, and from the indexer's count in the
				// query path.
				metaData.setDocsInIndex(indexSearcher.searchWildcard().length);
				metaData.setLastIndexBuiltup(indexSearcher.getIndexDate());
				metaData.setHasIndexBeenRecreated(indexSearcher.hasIndexBeenRecreated());
        	} else {
            Query query = compileSearchString(descr);
            IMIndexSearcher indexSearcher = IMIndexSearcher.getInstance();
            // This call may wait for a rebuild in progress or start one when the index has
            // expired.
            Hits hits = indexSearcher.search(query);
            
            ArrayList tmpBuddies = new ArrayList<BuddyHit>();
            Document doc;
            Buddy buddy;
            
            log.debug(">> Habe '" + hits.length() + "' Dokumente gefunden!");
            for (int i = 0; i < hits.length(); i++) {
                doc = hits.doc(i);
                float score = hits.score(i);
                ProfileAdvertisement pAdv = Document4ProfileAdvertismentFactory.getProfileAdvertisment(doc);
                buddy = BuddyFactory.getInstance(pAdv);
                tmpBuddies.add(new BuddyHit(buddy, score));
            }
            
            buddies = new BuddyHit[tmpBuddies.size()];
                for (int i=0;i<tmpBuddies.size();i++){
                        buddies[i] = (BuddyHit) tmpBuddies.get(i);
                }
                
                metaData = new SearchResultMetaData();
                // This is the time of the last completed search and includes any wait for, or run
                // of, an index rebuild.
                metaData.setDuration(indexSearcher.getDuration()); // Zeit
                metaData.setCount(buddies.length);
				metaData.setDocsInIndex(indexSearcher.getDocsInIndex());
				metaData.setLastIndexBuiltup(indexSearcher.getIndexDate());
				metaData.setHasIndexBeenRecreated(indexSearcher.hasIndexBeenRecreated());
			}
        } catch (ParseException e) {
            log.error("An '" + e.getClass().getName() + "' occurred.", e);
        } catch (SearchException e) {
            log.error("An '" + e.getClass().getName() + "' occurred.", e);
        } catch (IOException e) {
            log.error("An '" + e.getClass().getName() + "' occurred.", e);
        }

        // A result is built on every path, including the error paths.
        SearchResult result = new SearchResult();
        result.setSearchResult(buddies, metaData);
        
        return result;
    }
    
	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#init()
	 */
	public void init() {
        log = Logger.getLogger(SearchController.class);
	}
	
	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#start()
	 */
	public void start() {
		/* register advertisements */
		AdvertisementFactory.registerAdvertisementInstance(ProfileAdvertisement.getAdvertisementType(), new ProfileAdvertisementFactory() );
	}
	
	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#stop()
	 */
	public void stop() {    	
	}
}
