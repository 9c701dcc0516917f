/*
 * Holds the parameters that SearchController.compileSearchString reads: search text (empty by
 * default), three field flags (all true by default) and an optional uuid that, when non-null,
 * overrides the text and the flags.
 */
package vsis.im.search;

/**
 * Beschreibt die Parameter, die zu einer Suche gehoeren.
 * 
 */
public class SearchDescriptor {
	private String searchString = "";
	private boolean name = true;
	private boolean nickname = true;
	private boolean email = true;
	private String uuid = null;
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * compileSearchString may overwrite this value when it strips a leading '*'.
	 */
	public void setSearchString(String str) {
		searchString = str;
	}
	
	public void setSearchOptions(boolean name, boolean nickname, boolean email) {
		this.name = name;
		this.nickname = nickname;
		this.email = email;
	}
	
	public String getSearchString() {
		return searchString;
	}
	
	public boolean isSearchForName() {
		return name;
	}
	
	public boolean isSearchForNickname() {
		return nickname;
	}
	
	public boolean isSearchForEmail() {
		return email;
	}
	
	public String getUuid() {
		return uuid;
	}
}
