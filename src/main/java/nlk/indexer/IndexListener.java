package nlk.indexer;

/**
 * Told by CMIndex how a build of the index goes (CMIndex.addIndexListener).
 */
public interface IndexListener
{
	/**
	 * @param job the number of jobs done
	 * @param jobs the number of jobs of the build
	 */
	public void updateProgress(int job, int jobs);

	/** The build is over and the index is ready. */
	public void indexComplete();

	public void setNumberOfIndexThreads(int threads);

	/**
	 * @param thread the thread that took a job
	 * @param job the job's number
	 */
	public void updateThread(int thread, int job);
}
