package nlk.indexer.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A worker of a Search, that asks one site on its own thread: construct() runs the query, and
 * its results go to the Search in batches (updateSearch) as they come, when the Search's timer
 * asks for them (setUpdateNeeded). Its status goes from Ready (0) to Running (1), then
 * Interrupted (2, cancel), Finished (3) or Aborted (4, construct failed); then finished() tells
 * the Search. How far each site's results went is kept in the SearchSpec's hitNumbers, so that
 * restart() and start() fetch the next results (the Next button).
 */
public abstract class GenericSearchWorker
{
	public static final int READY = 0;
	public static final int RUNNING = 1;
	public static final int INTERRUPTED = 2;
	public static final int FINISHED = 3;
	public static final int ABORTED = 4;

	public GenericSearchWorker(Search search, String query)
	{
		this.search = search;
		this.query = query;
		_resultTotalCorrection = 0;
	}

	/**
	 * Runs the query, on the worker's thread.
	 *
	 * @return the number of hits
	 */
	public abstract Object construct();

	public abstract String getSiteName();

	/**
	 * Tells the Search that the worker is done; its status is set.
	 */
	public void finished()
	{
		readIdleTime = new Date().getTime() - _startTime.getTime();

		if (search != null)
			search.finished(this);
	}

	public void start()
	{
		_startTime = new Date();
		_status = RUNNING;
		_thread = new Thread("Search worker " + getSiteName())
		{
			public void run()
			{
				try
				{
					construct();
					updateSearch(false);

					if (_status == RUNNING)
						_status = FINISHED;
				}
				catch (Throwable t)
				{
					t.printStackTrace();

					if (_status == RUNNING)
						_status = ABORTED;
				}

				finished();
			}
		};
		_thread.setDaemon(true);
		_thread.start();
	}

	/**
	 * Makes the worker ready to fetch the site's next results.
	 */
	public void restart()
	{
		_status = READY;
		buffer.clear();
	}

	public void cancel()
	{
		if (_status == READY || _status == RUNNING)
			_status = INTERRUPTED;

		if (_thread != null)
			_thread.interrupt();
	}

	public int getStatus()
	{
		return _status;
	}

	public void setUpdateNeeded(boolean updateNeeded)
	{
		_updateNeeded = updateNeeded;
	}

	/**
	 * Gives the results so far to the Search if its timer asked for them.
	 */
	public void maybeUpdateSearch()
	{
		updateSearch(true);
	}

	/**
	 * Gives the results so far to the Search.
	 *
	 * @param onlyIfNeeded only if the Search's timer asked for them
	 */
	public synchronized void updateSearch(boolean onlyIfNeeded)
	{
		if ((onlyIfNeeded && !_updateNeeded) || buffer.isEmpty())
			return;

		List results = new ArrayList(buffer);
		buffer.clear();
		_updateNeeded = false;

		if (search != null)
			search.update(results);
	}

	/**
	 * Keeps how far the site's results went.
	 *
	 * @param total the site's hits
	 * @param noPerm the hits the user may not see
	 * @param lastHit the number of the next hit to fetch
	 */
	protected void setHitNumbers(String site, int total, int noPerm, int lastHit)
	{
		search.searchSpec.hitNumbers.put(site + ".total", new Integer(total));
		search.searchSpec.hitNumbers.put(site + ".noperm", new Integer(noPerm));
		search.searchSpec.hitNumbers.put(site + ".lasthit", new Integer(lastHit));
	}

	private int getHitNumber(String site, String name)
	{
		Integer n = search != null
			? (Integer) search.searchSpec.hitNumbers.get(site + "." + name) : null;

		return n != null ? n.intValue() : 0;
	}

	public int getTotalHitNumber(String site)
	{
		return getHitNumber(site, "total");
	}

	public int getNoPermNumber(String site)
	{
		return getHitNumber(site, "noperm");
	}

	public int getLastHitNumber(String site)
	{
		return getHitNumber(site, "lasthit");
	}

	public boolean moreResultsToGet(String site)
	{
		return getLastHitNumber(site) < getTotalHitNumber(site);
	}

	public int getNHits()
	{
		return nHits;
	}

	public long getReadIdleTime()
	{
		return readIdleTime;
	}

	/**
	 * Counts results that are not hits (as "No Web Results"), which the count of hits leaves out.
	 */
	public static synchronized void incResultTotalCorrection(int n)
	{
		_resultTotalCorrection += n;
	}

	public static synchronized int getResultTotalCorrection()
	{
		return _resultTotalCorrection;
	}

	/** The query sent to the site. */
	protected String query;
	/** The results not yet given to the Search. */
	protected List buffer = new ArrayList();
	protected int nHits = 0;
	protected Search search;
	/** How long the worker ran. */
	protected long readIdleTime = 0;
	protected Date _startTime;

	private volatile int _status = READY;
	private volatile boolean _updateNeeded = false;
	private Thread _thread;

	private static int _resultTotalCorrection = 0;
}
