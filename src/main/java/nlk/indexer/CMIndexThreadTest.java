/*
 * Benchmarks CMIndex at a range of thread counts on a background thread, going up from min to max
 * and back down, so each count runs twice. For each count, process opens a data file, starts
 * CMIndex.init(true) and polls every ten seconds until indexComplete sets the flag, while
 * updateProgress appends rows of job and memory figures.
 */
package nlk.indexer;

import java.io.FileWriter;
import java.io.IOException;

public class CMIndexThreadTest implements IndexListener
{
	FileWriter fw;
	Runtime _rt;
	/**
	 * Volatile so that the polling loop in process sees the change made through indexComplete.
	 */
	volatile boolean _finished = false;
	public CMIndexThreadTest(final int min, final int max)
	{
		Thread th = new Thread("THREADTEST")
		{
			public void run()
			{
				try
				{
					_rt = Runtime.getRuntime();
					CMIndex.addIndexListener(
					CMIndexThreadTest.this);
					for(int i=min;i<=max;i++)
					{
						process(i);
					}
					
					for(int i=max;i>= min;i--)
					{
						process(i);
					}
				} catch(IOException ioe)
				{
					
					System.out.println("ioe: " + ioe);
				}
				
			}
		};
		th.start();
	}
	
	public void process(int threads) throws IOException
	{
		long startTime = System.currentTimeMillis();
		// The file is replaced on each run, and updateProgress writes to whichever one is current;
		// four threads gives threadtest4.dat.
		fw = new FileWriter("threadtest" + threads + ".dat");
		writeHeader(threads);
		// _maxThreads holds a String, so the count is concatenated into one.
		CMIndex._maxThreads = threads + "";
		_finished = false;
		CMIndex.init(true);
		while(!_finished)
		{
			try 
			{
				Thread.sleep(10000);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		long stopTime = System.currentTimeMillis() - startTime;
		// Integer division truncates, so 12345 ms is reported as 12 secs.
		fw.write("\n\n" + threads + " threads took " 
				+ (stopTime / 1000) + " secs.");
		_finished = false;
		CMIndex.resetPools();
		fw.close();
	}
	
	public void writeHeader(int threads) throws IOException
	{
		fw.write("Testing with " + threads + " threads.\n");
		fw .write("Threads,"
				+ "Job Completed,"
				+"Total Jobs,"
				+ "Free Memory," 
				+ "Total Memory\n");	
	}
	
	public void updateProgress(int job,int jobs)
	{
		long freemem = _rt.freeMemory();
		long totalmem = _rt.totalMemory();
		try 
		{
			System.out.println("Processing " + job + " of " + jobs + " with " 
					+ freemem + " of free memory and " + totalmem 
					+ " total memory\n");
			fw .write(
						CMIndex._maxThreads + ","
						+ job + "," 
						+ jobs + "," 
						+ freemem + "," 
						+ totalmem + "\n");
		} catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	public void indexComplete()
	{
		_finished = true;
	}
	public void setNumberOfIndexThreads(int i){}
	public void updateThread(int thread,int job){}
}
