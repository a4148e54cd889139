/*
 * Wraps a pool of threads so that it can tell whether any job waits or runs. Each job is wrapped
 * to move itself from the waiting count to the running count and, when it ends or throws, to the
 * done count.
 */
package nlk.indexer;

import java.util.Properties;

/**
 * A ThreadPool on us.quadenia.util.ThreadPool. Settings: "name", "minThreads" (1), "maxThreads"
 * (4).
 */
public class ThreadPoolImpl implements ThreadPool
{
	public ThreadPoolImpl(Properties config)
	{
		_name = config.getProperty("name", "IndexPool");
		_pool = new us.quadenia.util.ThreadPool(_name,
			Integer.parseInt(config.getProperty("minThreads", "1")),
			Integer.parseInt(config.getProperty("maxThreads", "4")), 60000, true);
	}

	public void addJob(final Runnable job)
	{
		final int generation;
		synchronized (this)
		{
			_waiting++;
			generation = _generation;
		}

		_pool.execute(new Runnable()
		{
			public void run()
			{
				synchronized (ThreadPoolImpl.this)
				{
					// A job queued before the last clearJobs finds the generation changed and
					// leaves _waiting alone, since clearJobs already reset it to zero and
					// decrementing would drive it negative.
					if (generation == _generation)
					{
						_waiting--;
					}
					_running++;
				}

				try
				{
					job.run();
				}
				finally
				{
					synchronized (ThreadPoolImpl.this)
					{
						_running--;
						_done++;
					}
				}
			}
		});
	}

	public synchronized void clearJobs()
	{
		_pool.clear();
		_waiting = 0;
		_generation++;
	}

	public synchronized boolean poolEmpty()
	{
		return _waiting == 0 && _running == 0;
	}

	public synchronized String getStats()
	{
		String stats = "Pool " + _name + ": " + _pool.getSize() + " threads, " + _waiting
			+ " jobs waiting, " + _running + " running, " + _done + " done";
		System.out.println(stats);

		return stats;
	}

	private String _name;
	private us.quadenia.util.ThreadPool _pool;
	private int _waiting = 0;
	private int _running = 0;
	private int _done = 0;
	private int _generation = 0;
}
