package vsis.im.search;

/**
 * Result of a search (see {@link SearchController}).
 * Contains an array of all found buddies (not necessarily {@link User}.
 *
 */
public class SearchResult {
	private SearchResultMetaData metaData = null;
	private BuddyHit foundBuddies[];
	
	/**
	 * Stores the given array without copying. Both arguments are null after a failed search.
	 */
	public void setSearchResult(BuddyHit buddies[], SearchResultMetaData metaData) {
		this.metaData = metaData;
		this.foundBuddies = buddies;
	}
	
	public BuddyHit [] getBuddies() {
		return foundBuddies;
	}
	
	public SearchResultMetaData getMetaData() {
		return metaData;
	}
}
