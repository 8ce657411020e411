/*
 * Callback for starting a search with the given content text.
 */
package com.gallano.search;

public interface FyzbSuggestionListener {
	
	public void doSearch(String content);

}
