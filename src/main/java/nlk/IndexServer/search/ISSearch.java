package nlk.IndexServer.search;

/**
 * A search of the index server, run on its own thread or on the caller's (run).
 */
public abstract class ISSearch extends Thread
{
	public ISSearch()
	{
	}

	/**
	 * @param name the name of the search's thread
	 */
	public ISSearch(String name)
	{
		super(name);
	}
}
