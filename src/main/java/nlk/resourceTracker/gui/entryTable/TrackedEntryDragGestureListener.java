/*
 * When a drag begins on the table, collects the tracked entry of each selected row, wraps its
 * resource info in a ViewEntry and starts a copy drag. The Transferable offers those entries under
 * a single flavor. The vector is built once per gesture and handed out as is on each
 * getTransferData call. Rows must be mapped from view to model order before they are read, because
 * the table sorts and filters its rows.
 */
package nlk.resourceTracker.gui.entryTable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Vector;

import nlk.resourceTracker.data.TrackedEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Drags the selected tracked resources out of the table (ViewEntries under
 * FolderEntry.FOLDER_ENTRIES_FLAVOR), which a concept of a map takes as its resource links.
 */
public class TrackedEntryDragGestureListener implements DragGestureListener
{
    private EntryTable _table;

    public TrackedEntryDragGestureListener(EntryTable table)
    {
        _table = table;
    }

    public void dragGestureRecognized(DragGestureEvent dge)
    {
        final Vector entries = new Vector();
        int[] rows = _table.getSelectedRows();
        // Selected rows are view indices; getModelIndex converts each one, so the right entry is
        // read even after sorting or a filter has moved rows (view row 0 may be model row 5).
        for (int i = 0; i < rows.length; i++)
            entries.add(new ViewEntry(((TrackedEntry)_table.getViewData().elementAt(_table.getModelIndex(rows[i])))
                                      .getResourceInfo()));
        // With no row selected, no drag starts.
        if (entries.isEmpty())
            return;
        dge.startDrag(DragSource.DefaultCopyDrop, new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[] {FolderEntry.FOLDER_ENTRIES_FLAVOR};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    return FolderEntry.FOLDER_ENTRIES_FLAVOR.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
                {
                    // Any other flavor is refused with the exception the Transferable contract
                    // expects.
                    if (!isDataFlavorSupported(flavor))
                        throw new UnsupportedFlavorException(flavor);
                    return entries;
                }
            });
    }
}
