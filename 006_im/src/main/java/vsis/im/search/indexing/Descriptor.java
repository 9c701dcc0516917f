package vsis.im.search.indexing;

/**
 * Describes what a Searcher looks for: the discovery type of the advertisements.
 */
public abstract class Descriptor {

	protected int type;

	public int getType() {
		return type;
	}

}
