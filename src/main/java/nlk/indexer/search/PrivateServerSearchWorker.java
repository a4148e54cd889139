package nlk.indexer.search;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.IndexChangeService;
import nlk.indexer.RemoteQueryThread;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;

/**
 * The worker that asks a place that no index server holds: its own index, through its
 * IndexChangeService (RemoteQueryThread, which falls back to a service request).
 */
public class PrivateServerSearchWorker extends GenericSearchWorker implements ResultListener
{
	public PrivateServerSearchWorker(Search search, String query, ServerInfo server)
	{
		super(search, query);
		_server = server;
	}

	public Object construct()
	{
		new RemoteQueryThread(query, new ObjectId(_server.getServerId()),
			IndexChangeService.SERVICE_NAME, this, 0, LocalCMapSearchWorker.PAGE).run();
		setHitNumbers(getSiteName(), nHits, 0, nHits);

		return new Integer(nHits);
	}

	public void addResult(SearchResult result)
	{
		buffer.add(result);
		nHits++;
		maybeUpdateSearch();
	}

	public void addResult(Vector results)
	{
		for (int i = 0; i < results.size(); i++)
			addResult((SearchResult) results.get(i));
	}

	public String getSiteName()
	{
		return _server.getServerName();
	}

	private ServerInfo _server;
}
