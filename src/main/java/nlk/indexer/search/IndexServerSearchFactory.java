/*
 * Builds one IndexServerSearchWorker per index-server client at construction; clients known only
 * later get no worker from this factory.
 */
package nlk.indexer.search;

import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.indexer.CMIndex;

/**
 * Makes a worker for each index server known (FindIndexServers).
 */
public class IndexServerSearchFactory
{
	public IndexServerSearchFactory(Search search, String query)
	{
		// The workers share the Search and the query; none is started here.
		for (Enumeration e = CMIndex.getIndexServerClients(); e.hasMoreElements(); )
			_workers.add(new IndexServerSearchWorker(search, query, (ISRHClient) e.nextElement()));
	}

	/**
	 * The IndexServerSearchWorkers.
	 */
	public Enumeration getElements()
	{
		return _workers.elements();
	}

	private Vector _workers = new Vector();
}
