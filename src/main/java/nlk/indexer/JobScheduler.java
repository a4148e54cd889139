package nlk.indexer;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs the jobs of a full build of the index, each vector of jobs in its own pool (general
 * resources, HTML, PDF, Word), and finishes the build when all are done: the index is written
 * and optimised, marked complete and ready, IndexChangeService is told, and the IndexListeners of
 * CMIndex hear of each job and of the end. The general pool has the threads of the setting
 * index.maxthreads (CMIndex._maxThreads) when it is set.
 */
public class JobScheduler
{
	/**
	 * @param jobs a Vector of Runnable for each pool
	 * @param threads the threads of each pool
	 */
	public JobScheduler(Vector jobs, int[] threads)
	{
		_jobs = jobs;
		_threads = threads;
	}

	public void start()
	{
		_pools = new ThreadPool[_jobs.size()];
		int total = 0;
		int allThreads = 0;

		for (int i = 0; i < _pools.length; i++)
		{
			int threads = _threads[i];

			if (i == 0 && CMIndex._maxThreads != null)
				threads = Integer.parseInt(CMIndex._maxThreads);

			Properties config = new Properties();
			config.setProperty("name", "IndexBuild" + i);
			config.setProperty("maxThreads", String.valueOf(threads));
			_pools[i] = new ThreadPoolImpl(config);
			total += ((Vector) _jobs.get(i)).size();
			allThreads += threads;
		}

		CMIndex._pool = _pools[0];
		CMIndex._htmlPool = _pools.length > 1 ? _pools[1] : _pools[0];
		CMIndex._totalResources = ((Vector) _jobs.get(0)).size();
		CMIndex._totalHTMLResources = _pools.length > 1 ? ((Vector) _jobs.get(1)).size() : 0;
		CMIndex._numCompleted = 0;
		_total = total;
		_indexFileName = CMIndex._indexFileName;

		for (int l = 0; l < CMIndex._indexListeners.size(); l++)
			((IndexListener) CMIndex._indexListeners.get(l)).setNumberOfIndexThreads(allThreads);

		for (int i = 0; i < _pools.length; i++)
		{
			Vector jobs = (Vector) _jobs.get(i);

			for (int j = 0; j < jobs.size(); j++)
				_pools[i].addJob(new Job((Runnable) jobs.get(j), i, j));
		}

		new Thread("JobScheduler")
		{
			public void run()
			{
				waitForJobs();
				finish();
			}
		}.start();
	}

	private synchronized void waitForJobs()
	{
		while (!allPoolsEmpty())
		{
			try
			{
				wait(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private boolean allPoolsEmpty()
	{
		for (int i = 0; i < _pools.length; i++)
		{
			if (!_pools[i].poolEmpty())
				return false;
		}

		return true;
	}

	/**
	 * Ends the build, unless the index was set up again for another root folder meanwhile.
	 */
	private void finish()
	{
		if (!_indexFileName.equals(CMIndex._indexFileName))
			return;

		CMIndex.finalizeIndex();
		CMIndex.optimize();
		CMIndex.markEnd();
		CMIndex.writeTime(new Date());
		CMIndex.setReady(true);

		if (IndexChangeService.getIndexChangeService() != null)
			IndexChangeService.getIndexChangeService().indexerFinished();

		for (int l = 0; l < CMIndex._indexListeners.size(); l++)
			((IndexListener) CMIndex._indexListeners.get(l)).indexComplete();
	}

	/**
	 * A job of the build, which counts itself done.
	 */
	private class Job implements Runnable
	{
		Job(Runnable job, int pool, int number)
		{
			_job = job;
			_poolNumber = pool;
			_number = number;
		}

		public void run()
		{
			for (int l = 0; l < CMIndex._indexListeners.size(); l++)
				((IndexListener) CMIndex._indexListeners.get(l)).updateThread(_poolNumber, _number);

			try
			{
				_job.run();
			}
			finally
			{
				int done;

				synchronized (JobScheduler.this)
				{
					done = ++CMIndex._numCompleted;
					JobScheduler.this.notifyAll();
				}

				for (int l = 0; l < CMIndex._indexListeners.size(); l++)
					((IndexListener) CMIndex._indexListeners.get(l)).updateProgress(done, _total);
			}
		}

		private Runnable _job;
		private int _poolNumber;
		private int _number;
	}

	private Vector _jobs;
	private int[] _threads;
	private ThreadPool[] _pools;
	private int _total;
	private String _indexFileName;
}
