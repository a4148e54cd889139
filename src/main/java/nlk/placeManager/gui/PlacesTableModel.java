package nlk.placeManager.gui;

import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.placeManager.PlaceInfo;

import us.quadenia.swing.TableSorter;

/** 
 * Data model for the Places table. This is a table model
 * facade/adapter sits in front of an internal class that implements
 * <code>TableModel</code>.
 *
 */
public class PlacesTableModel extends TableSorter {
	
	// constants /////////////////////////////////////////////////////////////////////// 

	/** The column count. */
	private static final int COLUMN_COUNT = 5;
	  
	/** The status column. */
	public static final int STATUS_COL = 0;
	 
	/** The place name column. */
	public static final int NAME_COL = 1;
	 
	/** The INET address column. */ 
	public static final int INET_ADDR_COL = 2; 
	 
	/** The port column. */ 
	public static final int PORT_COL = 3; 
	
	/** The web server port column. */
	public static final int WS_PORT_COL = 4;
	
	/** The INET address comparator. */
	public static final Comparator INET_ADDR_COMPARATOR = new InetAddrComparator();
	
	/** The number comparator. */
	public static final Comparator NUMBER_COMPARATOR = new NumberComparator();
	
	/** The regex: between [0,255]. */
	public static final String REGEX_0_255 = "(\\d{1,2}|1\\d{2}|2[0-4]\\d|25[0-5])";
	
	/** The regex: ip patern. */
	public static final String REGEX_IP = "\\b" + REGEX_0_255 + "(\\." + REGEX_0_255 + "){3}\\b";
	 
	// variables /////////////////////////////////////////////////////////////////////// 

	private MyTableModel _tm;
	 
	// constructors /////////////////////////////////////////////////////////////////////// 
	
	/**
	 * Creates a new Places table model.
	 *
	 */
	public PlacesTableModel() {
		_tm = new MyTableModel();
		setTableModel(_tm);
	}
	
	// methods /////////////////////////////////////////////////////////////////////// 
	
	/**
	 * Adds row.
	 *
	 * @param place the place info.
	 */
	public void addRow(PlaceInfo place) {
		// Appends at the position equal to the current row count.
		addRow(getRowCount(), place);
	}

	/**
	 * Inserts row.
	 *
	 * @param index the row index where to add the row.
	 * @param place the place info.
	 */
	public void addRow(int index, PlaceInfo place) {
		// Unlike removeRow and getRow, this index goes to the inner model without modelIndex. It
		// must be within 0..row count, or the Vector insert throws.
		_tm.addRow(index, place);
	}
	
	/**
	 * Removes a row from this table.
	 *
	 * @param index index of the row to be removed.
	 */
	public void removeRow(int index) {
		// The index is passed through modelIndex before it reaches the inner model.
		_tm.removeRow(modelIndex(index));
	}
	
	/**
	 * Retrieves a row from this table.
	 *
	 * @param index index of the row to retrieve.
	 */
	public PlaceInfo getRow(int index) {
		return _tm.getRow(modelIndex(index));
	}
	
	/**
	* Tests whether the table contains the specific place.
	* @return true if the specific place is in the table, false if not.
	*/
	public boolean contains(PlaceInfo place) {
		return _tm.contains(place);
	}
	
	/**
	* Clears the table.
	*/
	public void clear() {
		_tm.clear();
	}

	/**
	 * Gets the comparator for the given column.
	 * 
	 * @param col column
	 * @return Comparator the comparator for the given column.
	 */
	protected Comparator getComparator(int col) {
		// Port columns compare by numeric value, so "80" precedes "443". The address column uses
		// the octet-aware comparator, and every other column falls back to the sorter's default.
		if (col == PORT_COL || col == WS_PORT_COL) {
			return NUMBER_COMPARATOR;
		} else if (col == INET_ADDR_COL) {
			return INET_ADDR_COMPARATOR;
		}
		return super.getComparator(col);
	}

	// inner classes /////////////////////////////////////////////////////////////////////// 
	
	private class MyTableModel extends AbstractTableModel {
		
		// variables /////////////////////////////////////////////////////////////////////// 
		
		/** The data vector. */
		private Vector _dataVector;
		
		// constructors /////////////////////////////////////////////////////////////////////// 
		
		/**
		* Creates an empty table model.
		*/    
		public MyTableModel() {
			_dataVector = new Vector();
		}
		
		// methods /////////////////////////////////////////////////////////////////////// 
		
		/**
		 * Tests whether the table contains the place info.
		 *
		 * @return true if is present, false if not.
		 */
		public boolean contains(PlaceInfo place) {
			// Membership is decided by PlaceInfo.equals.
			return _dataVector.contains(place);
		}

		/**
		 * Add a new row to this table.
		 *
		 * @param place the new rows place info to be added.
		 */
		public void addRow(PlaceInfo place) {
			addRow(getRowCount(), place);
		}  
	 		
		/**
		 * Insert a new row to this table.
		 *
		 * @param index the index where to add the row.
		 * @param place the new rows place info to be added.
		 */
		public void addRow(int index, PlaceInfo place) {
			// Later rows shift down by one. Firing the insert event for that single row keeps
			// listeners in step.
			_dataVector.add(index, place);
			fireTableRowsInserted(index, index);	
		}
		
		/**
		 * Removes a row from this table.
		 *
		 * @param index the index of the row to be removed.
		 */
		public void removeRow(int index) {
			checkRow(index);
			_dataVector.remove(index);
			// The event is fired after the removal, using the same index.
			fireTableRowsDeleted(index, index);	
		}  
		
		/**
		 * Retrieves a row from this table.
		 *
		 * @param index the index of the row to retrieve.
		 * @return the PlaceInfo of the given index.
		 */
		public PlaceInfo getRow(int index) {
			checkRow(index);
			return (PlaceInfo) _dataVector.get(index);	
		}  
	
		// implements TableModel /////////////////////////////////////////////////////////////////////// 
		
		/**
		 * Returns the number of visible columns of this table.
		 *
		 * @return the number of visible columns of this table.
		 */
		public int getColumnCount() { 
			return COLUMN_COUNT; 
		}

		/**
		 * Returns the number of visible rows of this table.
		 *
		 * @return the number of visible rows of this table.
		 */
		public int getRowCount() { 
			return _dataVector.size(); 
		}
		
		/**
		 * Clears the table.
		 */
		public void clear() {  
			int rowCount = getRowCount();
			// When the model is already empty, no event is fired. Otherwise a single event covers
			// rows 0..rowCount-1.
			if (rowCount > 0) {
				_dataVector.clear();
				fireTableRowsDeleted(0, rowCount-1);  
			}
		}
		
		/**
		 * Returns the most specific superclass for all the cell values in the column.
		 *
		 * @return  the common ancestor class of the object values in the model.
		 */
		public Class getColumnClass(int c) {
			// Every column is reported as String, matching getValueAt, which turns the ports into
			// text.
			return (new String()).getClass();
		}
		
		/**
		 * Returns an attribute value of the place info for a cell at index rowIndex/columnIndex.
		 *
		 * @return the value Object at the specified cell.
		 */
		public Object getValueAt(int rowIndex, int colIndex) {
			checkRow(rowIndex);
			checkCol(colIndex);
			PlaceInfo place = (PlaceInfo)_dataVector.get(rowIndex);
	 		
			switch (colIndex) {
				case STATUS_COL:
					return place.getStatus();	
				case NAME_COL:
					return place.getPlaceName();
				case INET_ADDR_COL:
					return place.getInetHostName();
				case PORT_COL:
					// Ports are returned as strings, so NumberComparator takes its parsing branch
					// for them.
					return String.valueOf(place.getPort());
				case WS_PORT_COL:
					return String.valueOf(place.getWebServerPort()); 
				default:
					return null;
			}
		}
		
		 /**
		  * Does nothing; the cells are not editable.
		  *
		  * @param value Value to assign to cell.
		  * @param rowIndex Row of cell.
		  * @param colIndex Column of cell.
		  */
		 public void setValueAt(Object value, int rowIndex, int colIndex) {	
		 }  
	
		 /**
		  * Checks if the row is in range.
		  *
		  * @param rowIndex the row index to be checked.
		  */    
		 private void checkRow(int rowIndex) {
		 	if (rowIndex < 0 && rowIndex >= getRowCount())
				throw new ArrayIndexOutOfBoundsException("invalid row: " + rowIndex);
		 }
		 
		 /**
		  * Checks if the column is in range.
		  *
		  * @param colIndex the column index to be checked.
		  */   
		 private void checkCol(int colIndex) {
		 	if (colIndex < 0 && colIndex >= getColumnCount())
				throw new ArrayIndexOutOfBoundsException("invalid column: " + colIndex);
		 }
	}
	
	/**
	 * Comparator used to compare two inet address.
	 */
	private static class InetAddrComparator implements Comparator {
		
		/**
		* Compares two inet addresses.
		*/
		public int compare(Object o1, Object o2) {
  			String inetA1 = (String) o1;
  			String inetA2 = (String) o2;
  			
  			// Equal strings skip straight to compareTo and yield 0.
  			if (!inetA1.equals(inetA2)) {
  				if (inetA1.matches(REGEX_IP) & inetA2.matches(REGEX_IP)) {
  					StringTokenizer t1 = new StringTokenizer(inetA1, "."); 
  					StringTokenizer t2 = new StringTokenizer(inetA2, ".");
  					 
  					while (t1.hasMoreTokens() && t2.hasMoreTokens()) {
  						String i1 = t1.nextToken();
  						String i2 = t2.nextToken();
  						// Octets are at most three digits, so the difference cannot overflow.
  						if (!i1.equals(i2))
  							return Integer.parseInt(i1) - Integer.parseInt(i2);
  					}
  				} else if (inetA1.matches(REGEX_IP))
  					return -1;
  				else if (inetA2.matches(REGEX_IP))
  					return 1;
  			}
  			// Two host names, or addresses whose compared octets are all equal, fall back to
  			// lexicographic order.
  			return inetA1.compareTo(inetA2);
		}
	}
	
	/**
	 * Comparator used to compare two numbers.
	 */
	private static class NumberComparator implements Comparator {
		
		/**
		* Compares two numbers.
		*/ 
		public int compare(Object o1, Object o2) {
			// If the two values are not both Strings or both Integers, both stay 0 and compare
			// equal.
			int n1 = 0;
			int n2 = 0;
			
			if (o1 instanceof String && o2 instanceof String) {
				n1 = Integer.parseInt((String)o1);
				n2 = Integer.parseInt((String)o2);
			} else if (o1 instanceof Integer && o2 instanceof Integer) {
				n1 = ((Integer)o1).intValue();
				n2 = ((Integer)o2).intValue();
			}
			
			// Port values are small, so subtraction cannot overflow. "80" vs "8080" gives -8000. A
			// non-numeric string throws NumberFormatException above.
			return n1 - n2;
		}
	} 
}
