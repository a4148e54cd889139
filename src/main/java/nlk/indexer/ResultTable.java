package nlk.indexer;

import core.util.I18N;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Result list table. Installing a model first empties the rows of the model it replaces.
 */
public class ResultTable extends JTable {
    I18N _i18n = null;

    public void clear () {
        TableModel model = getModel ();
        if (model instanceof ResultTableModel)
            ((ResultTableModel)model).clear();
    }
    
    public void setModel (TableModel model) {
        // The JTable constructor calls this before any model exists. getModel then returns null
        // and clear does nothing.
        clear();
        super.setModel(model);
    }

    public void setUpDrag(DragGestureListener dgl) {
        DragSource ds = DragSource.getDefaultDragSource ();
        // Drags from the table may copy, move or link.
        ds.createDefaultDragGestureRecognizer (this,
                                         DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK,
                                         dgl);
    }

    //Pick the renderer by the cell value's class when the column class is Object.
    public TableCellRenderer getCellRenderer(int row, int column) {
        // A renderer set on the column wins. Otherwise, for Object columns, a non-null cell
        // value's own class picks the default renderer.
        TableCellRenderer tip = 
            getColumnModel().getColumn(column).getCellRenderer();
        if (tip == null) {
            Class classType = getColumnClass(column);
            if (classType.equals(Object.class) &&
                getValueAt(row, column) != null) {
                classType =
                    getValueAt(row, column).getClass ();
            }
            tip = getDefaultRenderer(classType);
        }
        return tip;
    }

    //Pick the editor by the cell value's class when the column class is Object.
    public TableCellEditor getCellEditor(int row, int column) {
        // Same lookup as getCellRenderer, applied to editors.
        TableCellEditor tip = 
            getColumnModel().getColumn(column).getCellEditor();
        if (tip == null) {
            Class classType = getColumnClass(column);
            if (classType.equals(Object.class) &&
                getValueAt(row, column) != null) {
                classType =
                    getValueAt(row, column).getClass ();
            }
            tip = getDefaultEditor(classType);
        }
        return tip;
    }

    /**
     * Get the server for the given cell.
     * @param row the row of the desired cell
     * @param column the column of the desired cell
     */
    public String getServer(int row, int column) {
        // Throws ClassCastException unless the model is a ResultTableModel. Resource hits give the
        // server tag value, or "A Place" if it is missing or unclosed. Web hits give their URL.
        // Anything else gives "CBR Search".
        ResultTableModel ntm = (ResultTableModel)getModel ();
        SearchResult sr =
            ntm.getResult(row);
        if (sr instanceof ResourceSearchResult) {
            ResourceSearchResult rsr =(ResourceSearchResult)sr;
            String text = new String(rsr._indexData);
            String findStr = "<server:";
            int beg = text.indexOf(findStr);
            if (beg < 0)
                return "A Place";
            String subText = text.substring(beg + findStr.length());
            int end = subText.indexOf(">");
            if (end < 0)
                return "A Place";
            return subText.substring(0, end);
        } else if (sr instanceof WebSearchResult) {
            return ((WebSearchResult)sr).getUrl();
        }
        return "CBR Search";
    }
    
    /**
     * Set the internationalization object
     * @param i18n the object to use
     */
    public void setI18N(I18N i18n) {
        _i18n = i18n;
    }



}
