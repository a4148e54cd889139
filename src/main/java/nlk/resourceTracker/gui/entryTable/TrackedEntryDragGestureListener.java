package nlk.resourceTracker.gui.entryTable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 * Drags the selected tracked resources out of the table as links to them (LinkEntries under
 * FolderEntry.FOLDER_ENTRIES_FLAVOR), which a map takes as resource links.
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
        for (int i = 0; i < rows.length; i++)
        {
            ResourceInfo ri = ((TrackedEntry)_table.getViewData().elementAt(_table.getModelIndex(rows[i])))
                .getResourceInfo();
            String type = ri.getResourceMIMETypeRef().toString();
            entries.add(new LinkEntry(new ResourceLink(new ResourceReference(ri.getCachedServerId(),
                ri.getCachedProjectId(), ri.getResourceId()), ri.getResourceName(), ri.getResourceDescription(),
                ri.getResourceName(), ri.getResourceMIMETypeRef(), new Vector()),
                IconMapper.getAssociatedResourceGroupKey(type)));
        }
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
                    if (!isDataFlavorSupported(flavor))
                        throw new UnsupportedFlavorException(flavor);
                    return entries;
                }
            });
    }
}
