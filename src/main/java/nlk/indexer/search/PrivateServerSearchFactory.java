/*
 * Builds one PrivateServerSearchWorker per place of the server list that is neither of service
 * type indexer nor in the index of any index server, so each of those other places is searched by
 * its own worker.
 */
package nlk.indexer.search;

import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMIndex;
import nlk.util.ServerList;

/**
 * Makes a worker for each place of the ServerList that is not an index server and that no index
 * server holds.
 */
public class PrivateServerSearchFactory
{
	public PrivateServerSearchFactory(Search search, String query)
	{
		Vector places = ServerList.getServerList().getEntirePlacesList();

		for (int i = 0; i < places.size(); i++)
		{
			ServerInfo place = (ServerInfo) places.get(i);

			if (!INDEXER.equals(place.getServiceType()) && !inIndexServer(place))
				_workers.add(new PrivateServerSearchWorker(search, query, place));
		}
	}

	private static boolean inIndexServer(ServerInfo place)
	{
		for (Enumeration e = CMIndex.getIndexServerClients(); e.hasMoreElements(); )
		{
			try
			{
				if (((ISRHClient) e.nextElement()).indexContains(place.getServerId()))
					return true;
			}
			catch (Exception x)
			{
				// A client that fails is skipped, so a place that no reachable index server claims
				// gets its own worker.
				System.out.println("PrivateServerSearchFactory: " + x);
			}
		}

		return false;
	}

	/**
	 * The PrivateServerSearchWorkers.
	 */
	public Enumeration getElements()
	{
		return _workers.elements();
	}

	private static final String INDEXER = "indexer";

	private Vector _workers = new Vector();
}
