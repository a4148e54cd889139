package nlk.indexer;

/**
 * A pool of threads that run the jobs of the index (DocumentBuilders, the changes of
 * IndexChangeService) in the order they come.
 */
public interface ThreadPool
{
	public void addJob(Runnable job);

	/** Drops the jobs that have not started. */
	public void clearJobs();

	/** True when no job waits or runs. */
	public boolean poolEmpty();

	/** The pool's numbers, also printed. */
	public String getStats();
}
