package vsis.im.search;

import vsis.im.model.Buddy;

/**
 * @see {@link SearchResult}
 *
 * Contains all of the found buddy and the relevance-score
 */
public class BuddyHit {
    private Buddy buddy = null;
    private float score = 0.0f;
    
    /**
     * Score is the relevance from a Lucene hit. Wildcard listings always pass 0.
     */
    public BuddyHit(Buddy buddy, float score) {
		this.buddy = buddy;
		this.score = score;
    }
    
    public Buddy getBuddy() {
        return buddy;
    }
    
    public float getScore() {
    	return score;
    }
}
