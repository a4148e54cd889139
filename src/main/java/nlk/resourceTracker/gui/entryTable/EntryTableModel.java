package nlk.resourceTracker.gui.entryTable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of an EntryTable, an entry each, and their columns.
 */
public abstract class EntryTableModel extends AbstractTableModel
{
    protected Vector _data;
    protected String[] _columnNames;
    protected EntryTable _table;

    public EntryTableModel(Vector data, String[] columnNames)
    {
        _data = new Vector(data);
        _columnNames = columnNames;
    }

    public void setEntryTable(EntryTable table)
    {
        _table = table;
    }

    public Vector getData()
    {
        return _data;
    }

    public void setData(Vector data)
    {
        _data = new Vector(data);
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return _data.size();
    }

    public int getColumnCount()
    {
        return _columnNames.length;
    }

    public String getColumnName(int column)
    {
        return _columnNames[column];
    }

    public Object getValueAt(int row, int column)
    {
        return getValue(_data.elementAt(row), column);
    }

    /** The value of the entry's column. */
    protected abstract Object getValue(Object entry, int column);

    /**
     * Whether the row shows under the filter of the choice; all do, unless a model filters.
     */
    public boolean isShown(int row, int filter)
    {
        return true;
    }
}
