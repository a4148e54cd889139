package nlk.indexer.search;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchMod;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;

/**
 * Collect (possibly multiple) SearchWorker results for a single search. Collect
 * (possible multiple) search workers for a single search.
 */
public class Search {
	/*******************************************************************************
	 ** VARIABLES
	 ******************************************************************************/
	// The list of GenericSearchWorkers.
	private final List workers = new ArrayList();

	// The list of hits.
	private final List hits = new ArrayList();

	// The table of workers which is for reader.
	private final WorkersTableModel workersTableModel = new WorkersTableModel();

	// The table of hits which is for reader.
	private final AbstractTableModel hitsTableModel = new ResultTableModel(((SearchMod) SearchMod.getModule())._i18n);

	// The query expression.
	private final String query;

	// The system time when search begins.
	private long startTime = -1;

	// The system time when search stops or finishes.
	private long stopTime = -1;

	// The search specification
	public SearchSpec searchSpec;

	/**
	 * Set by stop() and cleared by start(); while it is set, update() drops incoming results.
	 */
	private boolean _stop = false;

	/*******************************************************************************
	 ** CONSTRACTORS
	 ******************************************************************************/
	/**
	 * Create new search.
	 * 
	 * @param query The query expression.
	 */
	public Search(String query) {
		this(new SearchSpec(query));
	}

	/**
	 * Workers are added in a fixed order: local, index server, private server, then web. That
	 * order is also the row order of the workers table.
	 */
	public Search(SearchSpec searchSpec) {
		this.searchSpec = searchSpec;

		// The query reported by getQuery() is always the local query, even when local search is
		// off.
		this.query = searchSpec.localQuery;

		if (searchSpec.searchLocal)
			this.workers.add(new LocalCMapSearchWorker(this, searchSpec.localQuery));

		if (searchSpec.searchServer && !searchSpec.serverQuery.equals("")) {
			Enumeration elements = new IndexServerSearchFactory(this, searchSpec.serverQuery).getElements();
			while (elements.hasMoreElements())
				this.workers.add((IndexServerSearchWorker) (elements.nextElement()));
		}

		// Private server workers need searchServer as well as searchPrivate, and a non-empty
		// server query.
		if (searchSpec.searchServer && searchSpec.searchPrivate && !searchSpec.serverQuery.equals("")) {
			Enumeration elements = new PrivateServerSearchFactory(this, searchSpec.serverQuery).getElements();
			while (elements.hasMoreElements())
				this.workers.add((PrivateServerSearchWorker) (elements.nextElement()));
		}

		// No web worker is created when a type restriction is selected, whatever searchWeb says.
		if (searchSpec.searchWeb && !searchSpec.typeRestrictSelected && !searchSpec.webQuery.equals(""))
			this.workers.add(new WebSearchWorker(this, searchSpec.webQuery, searchSpec.rootWebQuery, searchSpec.cmc,
					searchSpec.wsSearchType));
	}

	/**
	 * Restarts each worker in list order. startTime is left as it was; stopTime and the stop flag
	 * are cleared.
	 */
	public void restart() {
		_stop = false;
		stopTime = -1;
		System.out.println("There are " + this.workers.size() + " workers to restart.");

		for (int i = 0; i < this.workers.size(); i++) {
			GenericSearchWorker worker = (GenericSearchWorker) this.workers.get(i);
			System.out.println("Worker " + worker.getSiteName() + " into restart");
			worker.restart();
		}
	}

	/*******************************************************************************
	 ** PUBLIC METHODS
	 ******************************************************************************/
	/**
	 * Get the query expression.
	 * 
	 * @return The query expression.
	 */
	public String getQuery() {
		return this.query;
	}

	/**
	 * Get the list of GenericSearchWorkers.
	 * 
	 * @return The list of GenericSearchWorkers.
	 */
	public List getWorkers() {
		// Read-only live view backed by the worker list, so later changes show through. Calling
		// add or set on it throws UnsupportedOperationException.
		return new AbstractList() {
			public Object get(int index) {
				return Search.this.workers.get(index);
			}

			public int size() {
				return Search.this.workers.size();
			}
		};
	}

	/**
	 * Get the list of hits.
	 * 
	 * @return The list of hits.
	 */
	public List getHits() {
		// Live read-only view of the hits. A later sortHits() reorders what this view returns.
		return new AbstractList() {
			public Object get(int index) {
				return Search.this.hits.get(index);
			}

			public int size() {
				return Search.this.hits.size();
			}
		};
	}

	/**
	 * Start all search workers.
	 */
	public void start() {
		_stop = false;

		// Recorded before any worker starts, so the elapsed time includes worker startup.
		startTime = System.currentTimeMillis();

		ListIterator iter = workers.listIterator();
		while (iter.hasNext())
			((GenericSearchWorker) iter.next()).start();
	}

	/**
	 * Interrupt or cancel all search workers.
	 */
	public void stop() {
		_stop = true;
		ListIterator iter = workers.listIterator();
		while (iter.hasNext())
			((GenericSearchWorker) iter.next()).cancel();

		// Recorded after every worker has been asked to cancel. From then on isFinished() is true
		// even if a worker thread is still winding down.
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Detect whether search has finished.
	 * 
	 * @return <B>true</B> if search has finished; <B>false</B> if search is
	 *         still running.
	 */
	public boolean isFinished() {
		// stopTime is -1 until stop() runs or finished() sees every worker done.
		return (stopTime != -1);
	}

	/**
	 * Get elapsed search time.
	 * 
	 * @return The elapsed search time in milliseconds.
	 */
	public long getElapsedTime() {
		// Returns 0 before start(). Negative spans, such as after a clock step back, are clamped
		// to 0. For example, a start at 1000 and a stop at 1250 gives 250.
		if (startTime == -1)
			return 0;

		if (stopTime != -1)
			return Math.max(0, stopTime - startTime);

		return Math.max(0, System.currentTimeMillis() - startTime);
	}

	/**
	 * Signal that search has finished.
	 * 
	 * @param worker Indicate which search worker is finished.
	 */
	public void finished(GenericSearchWorker worker) {
		// The search is done only when every worker status is above 1, that is Interrupted,
		// Finished or Aborted. The scan stops at the first worker still Ready or Running.
		boolean isFinished = true;
		ListIterator iter = workers.listIterator();
		while (iter.hasNext() && isFinished)
			isFinished = ((GenericSearchWorker) iter.next()).getStatus() > 1;

		if (isFinished)
			stopTime = System.currentTimeMillis();
	}

	/**
	 * Add new results.
	 * 
	 * @param results The new results.
	 */
	public void update(List results) {
		// Results that arrive after stop() are discarded and reach neither the hit list nor the
		// table.
		if (!_stop) {

			int nHits = hits.size();
			hits.addAll(results);
			((ResultTableModel) hitsTableModel).addResults(new Vector(results));

			// The workers table is refreshed only when hits grew, so an empty batch fires no
			// event.
			if (hits.size() > nHits)
				workersTableModel.fireTableDataChanged();
		}
	}

	/**
	 * The table model that keeps track of the search workers. This model is to
	 * observe the status of the worker.
	 * 
	 * @return The current status for all search workers.
	 */
	public TableModel getWorkersTableModel() {
		return this.workersTableModel;
	}

	/**
	 * The table model that keeps track of the search results. This model is to
	 * observe the status of the worker.
	 * 
	 * @return Get the current status for all search results.
	 */
	public TableModel getHitsTableModel() {
		return this.hitsTableModel;
	}

	public void sortHits(int column, boolean isAscending) {

		// The column must be 0..2, or the array access throws ArrayIndexOutOfBoundsException.
		GetComparable getComparable = sortHitsKeys[column];

		// Only the internal hit list is reordered; the table is then told to reload its data.
		Collections.sort(this.hits, new PropertyComparator(getComparable,
				isAscending));

		this.hitsTableModel.fireTableDataChanged();
	}

	/*******************************************************************************
	 ** INTERNAL CLASSES
	 ******************************************************************************/
	/**
	 * Getting comparables.
	 */
	private static abstract class GetComparable {
		/**
		 * Get comparable object.
		 * 
		 * @param object Object for comparing.
		 * @return Comparable object.
		 */
		abstract Comparable get(Object object);
	}

	private static class PropertyComparator implements Comparator {

		private final GetComparable getComparable;

		private final boolean ascending;

		/**
		 * Constructor.
		 * 
		 * @param getComparable Getting comparable object for comparing.
		 * @param ascending Ascending or descending order.
		 */
		PropertyComparator(GetComparable getComparable, boolean ascending) {
			this.getComparable = getComparable;
			this.ascending = ascending;
		}

		/**
		 * Descending order swaps the operands rather than negating the result. A null key throws
		 * NullPointerException.
		 */
		public int compare(Object o1, Object o2) {
			return ascending ? getComparable.get(o1).compareTo(
					getComparable.get(o2)) : getComparable.get(o2).compareTo(
					getComparable.get(o1));
		}

		public boolean equals(Object o) {
			return super.equals(o);
		}
	}

	/**
	 * Indexed by sort column: 0 is the name, 1 is the description, and 2 is the name again.
	 */
	private static final GetComparable sortHitsKeys[] = { new GetComparable() {
		Comparable get(Object object) {
			return ((SearchResult) object).getName();
		}
	}, new GetComparable() {
		Comparable get(Object object) {
			return ((SearchResult) object).getDesc();
		}
	}, new GetComparable() {
		Comparable get(Object object) {
			return ((SearchResult) object).getName();
		}
	} };

	/*******************************************************************************
	 ** INTERNAL CLASSES
	 ******************************************************************************/
	/**
	 * The table model that keeps track of the search workders. This model is to
	 * observe the status of the worker.
	 */
	private class WorkersTableModel extends AbstractTableModel {

		/*******************************************************************************
		 ** CONSTANTS
		 ******************************************************************************/
		// The column names of the table mode.
		private String[] columnNames = { "Source", "Status", "Hits",
				"Total Hits", "No Perm", "Last Hit #", "Total Time (ms)"
		};

		/*******************************************************************************
		 ** PUBLIC METHODS
		 ******************************************************************************/
		/**
		 * Get the number of rows in the table model.
		 * 
		 * @return The number of rows in the table model.
		 */
		public int getRowCount() {
			return Search.this.workers.size();
		}

		/**
		 * Get the number of columns in the table model.
		 * 
		 * @return The number of columns in the table model.
		 */
		public int getColumnCount() {
			return this.columnNames.length;
		}

		/**
		 * Get the name of the given column in the table model.
		 * 
		 * @param columnIndex The index of the column in the table model.
		 * @return The column name.
		 */
		public String getColumnName(int columnIndex) {
			return this.columnNames[columnIndex];
		}

		/**
		 * Get the class of the given column in the table model.
		 * 
		 * @param columnIndex The index of the column in the table model.
		 * @return The column class.
		 */
		public Class getColumnClass(int columnIndex) {
			// Every column reports String, and the class is looked up once and cached in a static
			// field.
			return Search.stringClass == null ? (Search.stringClass = Search.classForName("java.lang.String"))
					: Search.stringClass;
		}

		/**
		 * Get the status string for a worker.
		 * 
		 * @return The status of a worker.
		 */
		private String getWorkerStatus(GenericSearchWorker worker) {
			// Codes 2..4 are the ones finished() counts as done.
			switch (worker.getStatus()) {
			case 0:
				return "Ready";

			case 1:
				return "Running";

			case 2:
				return "Interrupted";

			case 3:
				return "Finished";

			case 4:
				return "Aborted";

			default:
				return "<unknown status>";
			}
		}

		/**
		 * Get the value at the given index from a table model.
		 * 
		 * @param rowIndex Row index of the table model.
		 * @param columnIndex Column index of the table model.
		 * @return the value at (rowIndex, columnIndex).
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			GenericSearchWorker worker = (GenericSearchWorker) Search.this.workers
					.get(rowIndex);

			switch (columnIndex) {
			// Site....
			case 0:
				return (worker.getSiteName());

			// Status....
			case 1:
				return getWorkerStatus(worker);

			// Total Hits ....
			case 2:
				return Integer.toString(worker.getNHits());

			// Site Total result number....
			case 3:
				return Integer.toString(worker.getTotalHitNumber(worker
						.getSiteName()));

			// No Perm ....
			case 4:
				return Integer.toString(worker.getNoPermNumber(worker
						.getSiteName()));

			// Lasthit number ....
			case 5:
				return Integer.toString(worker.getLastHitNumber(worker
						.getSiteName()));

			// Total search time ....
			case 6:
				// The "Total Time" column shows the worker's read idle time.
				return Long.toString(worker.getReadIdleTime());

			// Violation of columnIndex invariants....
			default:
				throw new ArrayIndexOutOfBoundsException(columnIndex);
			}
		}
	}

	/**
	 * Show status for Next buttom
	 */
	public void showNextStatus() {
		// Hashtable enumeration order is unspecified, so the printed order can vary.
		Hashtable table = searchSpec.hitNumbers;
		String key = null;
		Object value = null;

		System.out.println("\nStatus for Next button");
		Enumeration iter = table.keys();
		while (iter.hasMoreElements()) {
			key = (String) iter.nextElement();
			value = table.get(key);
			System.out.println(key + " : " + value);
		}
	}

	/*******************************************************************************
	 ** INTERNAL GENERATED CODE
	 ******************************************************************************/
	static Class stringClass;

	/**
	 * A missing class is rethrown as an Error with the original exception kept as the cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(e);
		}
	}

}

/* End of Search. */
