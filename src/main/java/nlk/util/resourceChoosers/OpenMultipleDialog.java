package nlk.util.resourceChoosers;

import core.base.CoreWnd;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import nlk.util.FolderFetcher;

/**
 * An OpenDialog in which several entries can be chosen at once (getSelectedItems).
 */
public class OpenMultipleDialog extends OpenDialog
{
    public OpenMultipleDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent,
                              boolean showViewBtns)
    {
        super(folderFetcher, selectionMode, showViewBtns, parent);
        _hierarchyViewer.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Returns the chosen ViewEntries, places with their root folder known; in folder mode with
     * none chosen, the folder shown.
     */
    public Vector getSelectedItems()
    {
        Vector items = new Vector();
        Object[] selected = _hierarchyViewer.getSelectedValues();
        for (int i = 0; i < selected.length; i++)
        {
            if (selected[i] instanceof ViewEntry)
                items.add(selected[i]);
        }
        if (items.isEmpty() && getResourceChooser().getCurrentFolder() instanceof ViewEntry)
            items.add(getResourceChooser().getCurrentFolder());
        for (int i = 0; i < items.size(); i++)
            getResourceChooser().getResourceInfo((ViewEntry)items.elementAt(i), null);
        return items;
    }
}
