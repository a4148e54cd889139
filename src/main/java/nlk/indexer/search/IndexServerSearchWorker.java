/*
 * Asks one index server for a page of hits starting at the last hit reached, buffering each hit as
 * it arrives and recording how far the site got, so that a later run fetches the next page.
 */
package nlk.indexer.search;

import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.indexer.CMQueryToken;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;

/**
 * The worker that asks an index server (ISRHClient.query), which searches the indexes of all the
 * places it holds at once.
 */
public class IndexServerSearchWorker extends GenericSearchWorker implements ResultListener
{
	public IndexServerSearchWorker(Search search, String query, ISRHClient client)
	{
		super(search, query);
		_client = client;
	}

	public Object construct()
	{
		int first = getLastHitNumber(getSiteName());
		_received = 0;

		try
		{
			_client.query(query, this, first, LocalCMapSearchWorker.PAGE, _token);
		}
		catch (Exception e)
		{
			throw new RuntimeException("The index server " + getSiteName() + " can't be searched", e);
		}

		// A full page records one more hit than reached, so Next stays possible: from 0 with 200
		// received, the total is 201 and the last hit 200; with 150 received both are 150 and
		// nothing more is fetched.
		setHitNumbers(getSiteName(), _received == LocalCMapSearchWorker.PAGE
			? first + _received + 1 : first + _received, 0, first + _received);

		return new Integer(nHits);
	}

	public void addResult(SearchResult result)
	{
		buffer.add(result);
		nHits++;
		_received++;
		maybeUpdateSearch();
	}

	public void addResult(Vector results)
	{
		for (int i = 0; i < results.size(); i++)
			addResult((SearchResult) results.get(i));
	}

	public void cancel()
	{
		_client.cancelSearch(_token);
		super.cancel();
	}

	public String getSiteName()
	{
		return "Index server " + _client._isHost;
	}

	private ISRHClient _client;
	private CMQueryToken _token = new CMQueryToken();
	private int _received;
}
