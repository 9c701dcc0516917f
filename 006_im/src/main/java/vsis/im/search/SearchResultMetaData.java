package vsis.im.search;

import java.util.Date;

public class SearchResultMetaData {
    /** Gibt an, wie viele Daten auf die QUery passen
     *  @see vsis.im.search.SearchResult
     **/
    private int buddyCount = 0;
    
    /** Gibt an, wie lange die Suche gedauert hat
     *  @see  vsis.im.search.SearchResult
     */
    private long duration = 0;
    
    /** Gibt an, wann der Index letztmalig aufgebaut wurde. */
    private Date lastIndexBuiltup = null;

    /** Gibt an wie viele Dokumente im Index sind. */
    private int docsInIndex = 0;
    
    /** Gibt an ob der Index gerade neu aufgebaut wurde. */
    private boolean hasIndexBeenRecreated = false;
    
    /**
     * Gibt die Anzahl der Treffer zurueck.
     * @return Anzahl der Treffer
     **/
    public int getCount() { 
        return buddyCount;
    }
    
    /**
     * Setzt die Anzahl der Treffer.
     * @param c Anzahl der Treffer
     **/
    public void setCount(int c) { 
        // For wildcard listings this is the count after the own profile has been removed.
        buddyCount = c;
    }
    
    /**
     * Gibt an, wie lange die Suche gedauert hat
     * @see vsis.im.search.SearchResult
     * @return Zeit in Millisekunden
     */
    public long getDuration() {
        return duration;
    }
    
    /**
     * Setzt an, wie lange die Suche gedauert hat
     * @see vsis.im.search.SearchResult
     * @param d in Millisekunden
     */
    public void setDuration(long d) {
        // 0 for wildcard listings, which bypass Lucene.
        duration = d;
    }
    
    /**
     * Setzt die Anzahl der Dokumente im Index.
     * @param docsInIndex Anzahl der Dokumente im Index
     */
    public void setDocsInIndex(int docsInIndex) {
        // For wildcard listings this is the advertisement count, otherwise the indexer's count,
        // which is -1 before any build.
        this.docsInIndex = docsInIndex;
    }

    /**
     * Gibt die Anzahl der Dokumente im Index an.
     * @return Anzahl der Dokumente im Index
     */
    public int getDocsInIndex() {
        return docsInIndex;
    }
    
    /**
     * Gibt die Zeit in Sekunden an, die ein Index im Schnitt haelt.
     * @return Lebensdauer eines Index in Sekunden.
     */
    public int getIndexLifeTime() {
    	// Always INDEX_TTL_SECONDS (90). This is the fixed rebuild age used when no
    	// TimedSearchIndexingService is registered, not a measured average.
    	return IMIndexSearcher.INDEX_TTL_SECONDS;
    }
    
    /**
     * @return the indexDate
     */
    public Date getLastIndexBuiltup() {
        return lastIndexBuiltup;
    }

    /**
     * @param lastIndexBuiltup the indexDate to set
     */
    public void setLastIndexBuiltup(Date lastIndexBuiltup) {
        this.lastIndexBuiltup = lastIndexBuiltup;
    }
    
    /**
     * @return the hasIndexBeenRecreated
     * Zeig das der Index neu erzeugt wurde
     */
    public boolean hasIndexBeenRecreated() {
        return hasIndexBeenRecreated;
    }
    
    /**
     * Zeig das der Index neu erzeugt wurde
     */
    public void setHasIndexBeenRecreated(boolean hasIndexBeenRecreated) {
        // True only when the search that produced this result rebuilt the index.
        this.hasIndexBeenRecreated = hasIndexBeenRecreated;
    }
    
    /**
     * Wartezeit in Sekunden beim Neuaufbau des Index.
     */
    public int getIndexRebuildWaitTimeout() {
    		// A constant 10 seconds, independent of INDEX_TTL_SECONDS.
    		return 10;
    }
}
