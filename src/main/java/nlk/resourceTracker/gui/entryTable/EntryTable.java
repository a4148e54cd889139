package nlk.resourceTracker.gui.entryTable;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nlk.resourceTracker.data.ResourceLinkEntry;
import nlk.resourceTracker.gui.ResourceTrackerWnd;

/**
 * A table of the resource tracker: its rows sort by the column clicked and show through a
 * filter; columns can be hidden; the direction of a link shows as its icon. Its observers hear of
 * the rows selected.
 */
public class EntryTable extends JTable
{
    private ResourceTrackerWnd _wnd;
    private EntryTableObservable _observable = new EntryTableObservable(this);
    private ImageIcon _inIcon, _outIcon;

    /** Every column of the model, shown or not. */
    private TableColumn[] _columns;

    public EntryTable(EntryTableModel model, ResourceTrackerWnd wnd)
    {
        super(model);
        _wnd = wnd;
        setRowSorter(new TableRowSorter(model));
        _columns = new TableColumn[getColumnCount()];
        for (int i = 0; i < _columns.length; i++)
            _columns[i] = getColumnModel().getColumn(i);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean sel,
                                                               boolean focus, int row, int column)
                {
                    boolean in = ResourceLinkEntry.IN.equals(value), out = ResourceLinkEntry.OUT.equals(value);
                    super.getTableCellRendererComponent(table, in || out ? "" : value, sel, focus, row, column);
                    setIcon(in ? _inIcon : out ? _outIcon : null);
                    return this;
                }
            });
    }

    public ResourceTrackerWnd getResourceTrackerWnd()
    {
        return _wnd;
    }

    public EntryTableModel getEntryTableModel()
    {
        return (EntryTableModel)getModel();
    }

    public EntryTableObservable getEntryTableObservable()
    {
        return _observable;
    }

    public void setInLinkIcon(ImageIcon icon)
    {
        _inIcon = icon;
    }

    public void setOutLinkIcon(ImageIcon icon)
    {
        _outIcon = icon;
    }

    /**
     * Lets the rows be dragged out, as the listener makes them.
     */
    public void setUpDrag(TrackedEntryDragGestureListener listener)
    {
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY,
                                                                             listener);
    }

    /** The entries of the rows, in the model's order. */
    public Vector getViewData()
    {
        return getEntryTableModel().getData();
    }

    /** The index in getViewData of the row shown at viewRow. */
    public int getModelIndex(int viewRow)
    {
        return convertRowIndexToModel(viewRow);
    }

    public void clearTableData()
    {
        setTableData(new Vector());
    }

    public void setTableData(Vector data)
    {
        getEntryTableModel().setData(data);
    }

    /**
     * Shows only the rows the model lets through the filter of the choice.
     */
    public void applyFilter(final int filterChoice)
    {
        ((TableRowSorter)getRowSorter()).setRowFilter(new RowFilter()
            {
                public boolean include(Entry entry)
                {
                    return getEntryTableModel().isShown(((Integer)entry.getIdentifier()).intValue(),
                                                        filterChoice);
                }
            });
    }

    /**
     * Shows the columns whose flag is true, in their order, and hides the others.
     */
    public void showHideColumns(boolean[] shown)
    {
        for (int i = 0; i < _columns.length; i++)
            getColumnModel().removeColumn(_columns[i]);
        for (int i = 0; i < _columns.length; i++)
        {
            if (i >= shown.length || shown[i])
                getColumnModel().addColumn(_columns[i]);
        }
    }

    /** The names of the columns shown. */
    public Vector getColumnNames()
    {
        Vector names = new Vector();
        for (int i = 0; i < getColumnCount(); i++)
            names.add(getColumnName(i));
        return names;
    }
}
