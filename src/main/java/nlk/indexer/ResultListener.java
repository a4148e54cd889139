package nlk.indexer;

import java.util.Vector;

/**
 * Takes the results of a search as they come.
 */
public interface ResultListener
{
	public void addResult(SearchResult result);

	/**
	 * @param results SearchResults
	 */
	public void addResult(Vector results);
}
