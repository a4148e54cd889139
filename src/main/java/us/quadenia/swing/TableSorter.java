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
 * A table model that shows the rows of another model sorted by one column. A click on the
 * header of a column whose sorting is enabled sorts by it, ascending, then descending, then
 * not at all. View rows map to rows of the inner model through modelIndex; getComparator gives
 * the order of a column's values (Comparable values by their own order, others by their text).
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel _model;
    private JTableHeader _header;
    private boolean[] _enabled = new boolean[0];
    private int _column = -1;
    private int _direction = 0;
    /** view row to model row, or null while unsorted */
    private Integer[] _rows;

    private MouseAdapter _headerListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int col = _header.getColumnModel().getColumn(
                _header.columnAtPoint(e.getPoint())).getModelIndex();
            if (col < 0 || (col < _enabled.length && !_enabled[col])) return;
            _direction = (col == _column) ? (_direction == 1 ? -1 : _direction + 1) : 1;
            _column = _direction == 0 ? -1 : col;
            sortChanged();
        }
    };

    public TableSorter() {
    }

    public TableSorter(TableModel model) {
        setTableModel(model);
    }

    public TableModel getTableModel() {
        return _model;
    }

    public void setTableModel(TableModel model) {
        if (_model != null) _model.removeTableModelListener(this);
        _model = model;
        _model.addTableModelListener(this);
        _column = -1;
        sortChanged();
    }

    public void setTableHeader(JTableHeader header) {
        if (_header != null) _header.removeMouseListener(_headerListener);
        _header = header;
        _header.addMouseListener(_headerListener);
    }

    public void setSortingEnabled(int col, boolean enabled) {
        if (col >= _enabled.length) {
            boolean[] more = new boolean[col + 1];
            Arrays.fill(more, true);
            System.arraycopy(_enabled, 0, more, 0, _enabled.length);
            _enabled = more;
        }
        _enabled[col] = enabled;
    }

    /** The row of the inner model shown at the view row. */
    public int modelIndex(int viewIndex) {
        if (_rows == null) {
            if (_column < 0) return viewIndex;
            final Comparator c = getComparator(_column);
            _rows = new Integer[_model.getRowCount()];
            for (int i = 0; i < _rows.length; i++) _rows[i] = new Integer(i);
            Arrays.sort(_rows, new Comparator() {
                public int compare(Object a, Object b) {
                    Object va = _model.getValueAt(((Integer)a).intValue(), _column);
                    Object vb = _model.getValueAt(((Integer)b).intValue(), _column);
                    int r = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : c.compare(va, vb));
                    return r * _direction;
                }
            });
        }
        return _rows[viewIndex].intValue();
    }

    protected Comparator getComparator(int col) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                if (a instanceof Comparable && a.getClass().isInstance(b))
                    return ((Comparable)a).compareTo(b);
                return a.toString().compareTo(b.toString());
            }
        };
    }

    private void sortChanged() {
        _rows = null;
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent e) {
        _rows = null;
        if (_column < 0) fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        else fireTableDataChanged();
    }

    public int getRowCount() { return _model == null ? 0 : _model.getRowCount(); }
    public int getColumnCount() { return _model == null ? 0 : _model.getColumnCount(); }
    public String getColumnName(int col) { return _model.getColumnName(col); }
    public Class getColumnClass(int col) { return _model.getColumnClass(col); }
    public boolean isCellEditable(int row, int col) { return _model.isCellEditable(modelIndex(row), col); }
    public Object getValueAt(int row, int col) { return _model.getValueAt(modelIndex(row), col); }
    public void setValueAt(Object value, int row, int col) { _model.setValueAt(value, modelIndex(row), col); }
}
