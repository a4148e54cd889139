/*
 * Load test that sends one query thread per slot to every connected index server, repeats this for
 * a set number of rounds, and then prints a table of result counts. In each round, start() creates
 * and starts the threads, then polls their finished flags until all are done or the poll limit is
 * reached, and only then begins the next round. Each TestThread passes itself to the client's
 * query as the ResultListener, so results are counted through its addResult callbacks. The array
 * indexed by thread, iteration and server keeps every thread so the final report can read it.
 */
package nlk.IndexServer;

import edu.cyverix.exception.GenericXcp;

import java.util.Date;
import java.util.Vector;

import nlk.indexer.CMIndex;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;

public class ISTest {

	/**
	 * Threads pick a term by thread index modulo the array length; with nine terms, thread 9 wraps
	 * around to "concept".
	 */
	String[] queries = { "concept",
						 "map",
						 "plant",
						 "moon",
						 "atmosphere",
						 "test",
						 "asdf",
						 "pensacola",
						 "novak" };

	public class TestThread extends Thread implements ResultListener {
		ISRHClient _isc;
		String _query;
		Vector _results;
		int _numResults;
		/**
		 * Written by run() and read by the polling loop in start(), which runs on another thread,
		 * hence volatile.
		 */
		volatile boolean _finished;

		public TestThread(String query, ISRHClient isc) {
			_query = query;
			_isc = isc;
			_results = new Vector();
			_numResults = 0;
			_finished = false;
		}

		public void run() {
			try {
				_results = _isc.query(_query,this,0,200);
			} catch (GenericXcp parEx) {
				parEx.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_results = null;
				// Set in the finally block, so a query that throws still counts as finished and
				// the poller stops waiting on it.
				_finished = true;
			}
		}

		public boolean isFinished() {
			return _finished;
		}

		public int getNumResults() {
			return _numResults;
		}

		/**
		 * Invoked by the client as results arrive; _numResults is the value the final table
		 * prints.
		 */
		public void addResult(SearchResult result) {
			_numResults++;
			_results.add(result);
		}

		public void addResult(Vector vec) {
 			_numResults += vec.size();
 			_results.addAll(vec);
		}
   }

	TestThread[][][] testThreads;
	int _numThreads;
	int _numIterations;
  	int _numServers;
	Date _startTime;


	public ISTest(int numThreads, int numIterations) {
		_numThreads = numThreads;
		_numIterations = numIterations;

		_numServers = CMIndex.numIndexServers();

		// Slots stay null for any server without a connected client in a round, and the table
		// prints "-" for them.
		testThreads = new TestThread[numThreads][numIterations][_numServers];
	}

	public void start() {
		_startTime = new Date();

		int iterationCount = 0;
		int timeOut  = 0;
		boolean check    = false;
		while (iterationCount < _numIterations) {
			// create threads
			for (int serverCount = 0; serverCount < _numServers; serverCount++) {
				// A server whose client is null or disconnected gets no threads in this round.
				ISRHClient isc = CMIndex.getISClient(serverCount);
				if (isc != null && isc.connected()) {
				for (int threadCount = 0; threadCount < _numThreads; threadCount++) {
					testThreads[threadCount][iterationCount][serverCount] = new TestThread(queries[threadCount % queries.length], isc);
					testThreads[threadCount][iterationCount][serverCount].start();
				}
				}
			}

			check = false;
			timeOut = 0;
			// Polls at most 5000 times and sleeps 5 seconds after every pass, including the pass
			// that finds everything finished, so a round lasts at least 5 seconds and at most
			// about 25,000 seconds.
			while (!check && timeOut < 5000) {
				timeOut++;
				check = true;
				for (int serverCount = 0; serverCount < _numServers; serverCount++) {
					for (int threadCount = 0; threadCount < _numThreads; threadCount++) {
						if (testThreads[threadCount][iterationCount][serverCount] != null &&
							!testThreads[threadCount][iterationCount][serverCount].isFinished()) {
							System.out.println("Thread "+threadCount+" on iteration "+
								iterationCount+" on server "+serverCount+" is not finished");
							check = false;
						}
					}
				}

				//sleep for 5 seconds
				try { Thread.sleep(5000); } catch (Exception e) {}
			}

			iterationCount++;
		}

		long diff = (new Date()).getTime()-_startTime.getTime();
		System.out.println("Test took "+(diff/1000.0)+" seconds");
		// check holds only the outcome of the last round's polling, not of earlier rounds.
		if (check) System.out.println("All threads finished successfully!");

		// print out the table

		for (int serverCount = 0; serverCount < _numServers; serverCount++) {
			for (int threadCount = 0; threadCount < _numThreads; threadCount++) {
				System.out.print("Server "+serverCount+" thread "+threadCount);
				for (int iterationCount2 = 0; iterationCount2 < _numIterations; iterationCount2++) {
					TestThread t = testThreads[threadCount][iterationCount2][serverCount];
					System.out.print(" \t "+
						(t == null ? "-" : String.valueOf(t.getNumResults())));
				}
				System.out.println();
			}

		}


	}
}
