package us.quadenia.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model in front of another that shows its rows sorted by a column: a click on the
 * header of a column sorts by it, ascending, then descending, then in the model's order. The
 * rows of the view map to those of the model through modelIndex.
 */
public class TableSorter extends AbstractTableModel
{
	private TableModel _tableModel;
	private JTableHeader _tableHeader;

	/** The view's rows: model indexes; null while unsorted. */
	private Integer[] _viewToModel;

	private int _sortColumn = -1;
	private boolean _ascending = true;

	/** Columns whose sorting is off. */
	private boolean[] _sortingDisabled = new boolean[0];

	private TableModelListener _modelListener = new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				_viewToModel = null;
				fireTableChanged(new TableModelEvent(TableSorter.this, 0, Integer.MAX_VALUE,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));

				if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
					fireTableStructureChanged();
			}
		};

	private MouseAdapter _headerListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int viewColumn = _tableHeader.columnAtPoint(e.getPoint());
				int column = viewColumn < 0 ? -1
					: _tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();

				if (column < 0 || (column < _sortingDisabled.length && _sortingDisabled[column]))
					return;

				if (column != _sortColumn)
				{
					_sortColumn = column;
					_ascending = true;
				}
				else if (_ascending)
					_ascending = false;
				else
					_sortColumn = -1;

				_viewToModel = null;
				fireTableDataChanged();
			}
		};

	public TableSorter()
	{
	}

	public TableSorter(TableModel tableModel)
	{
		setTableModel(tableModel);
	}

	public TableModel getTableModel()
	{
		return _tableModel;
	}

	public void setTableModel(TableModel tableModel)
	{
		if (_tableModel != null)
			_tableModel.removeTableModelListener(_modelListener);

		_tableModel = tableModel;
		_tableModel.addTableModelListener(_modelListener);
		_viewToModel = null;
		fireTableStructureChanged();
	}

	/**
	 * The header whose clicks sort the rows.
	 */
	public void setTableHeader(JTableHeader tableHeader)
	{
		if (_tableHeader != null)
			_tableHeader.removeMouseListener(_headerListener);

		_tableHeader = tableHeader;

		if (_tableHeader != null)
			_tableHeader.addMouseListener(_headerListener);
	}

	public void setSortingEnabled(int column, boolean enabled)
	{
		if (column >= _sortingDisabled.length)
		{
			boolean[] disabled = new boolean[column + 1];
			System.arraycopy(_sortingDisabled, 0, disabled, 0, _sortingDisabled.length);
			_sortingDisabled = disabled;
		}

		_sortingDisabled[column] = !enabled;
	}

	/**
	 * The values of a column compare as Comparables of one class, else as their strings.
	 */
	protected Comparator getComparator(int column)
	{
		return new Comparator()
			{
				public int compare(Object a, Object b)
				{
					if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
						return ((Comparable) a).compareTo(b);

					return String.valueOf(a).compareTo(String.valueOf(b));
				}
			};
	}

	/**
	 * The model's row of a row of the view.
	 */
	public int modelIndex(int viewIndex)
	{
		if (_sortColumn < 0)
			return viewIndex;

		if (_viewToModel == null)
		{
			_viewToModel = new Integer[_tableModel.getRowCount()];

			for (int i = 0; i < _viewToModel.length; i++)
				_viewToModel[i] = new Integer(i);

			final Comparator comparator = getComparator(_sortColumn);
			Arrays.sort(_viewToModel, new Comparator()
				{
					public int compare(Object a, Object b)
					{
						int result = comparator.compare(
							_tableModel.getValueAt(((Integer) a).intValue(), _sortColumn),
							_tableModel.getValueAt(((Integer) b).intValue(), _sortColumn));

						return _ascending ? result : -result;
					}
				});
		}

		return _viewToModel[viewIndex].intValue();
	}

	public int getRowCount()
	{
		return _tableModel == null ? 0 : _tableModel.getRowCount();
	}

	public int getColumnCount()
	{
		return _tableModel == null ? 0 : _tableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return _tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return _tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return _tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column)
	{
		return _tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		_tableModel.setValueAt(value, modelIndex(row), column);
	}
}
