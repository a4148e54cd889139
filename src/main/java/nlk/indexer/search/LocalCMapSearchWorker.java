package nlk.indexer.search;

import java.util.Vector;

import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;

/**
 * The worker that searches My Cmaps: the index of the client's own server (CMQuery).
 */
public class LocalCMapSearchWorker extends GenericSearchWorker
{
	public LocalCMapSearchWorker(Search search, String query)
	{
		super(search, query);
	}

	public Object construct()
	{
		int first = getLastHitNumber(SITE_NAME);
		CMQuery.init();
		Vector results = CMQuery.submitLocal(query, null, first + PAGE, null, null, true);

		for (int i = first; i < results.size(); i++)
		{
			buffer.add(results.get(i));
			nHits++;
			maybeUpdateSearch();
		}

		if (results.size() == 0)
		{
			buffer.add(ResourceSearchResult.createErrorResult("No results in My Cmaps", ""));
			incResultTotalCorrection(1);
		}

		setHitNumbers(SITE_NAME, results.size() == first + PAGE ? results.size() + 1 : results.size(),
			0, results.size());

		return new Integer(nHits);
	}

	public String getSiteName()
	{
		return SITE_NAME;
	}

	/** How many results each search or Next fetches. */
	public static final int PAGE = 200;

	private static final String SITE_NAME = "My Cmaps";
}
