package nlk.folderBrowser;

import java.text.Collator;
import java.util.Comparator;

import nlk.base.ResourceInfo;

/**
 * Orders the nodes of a folder: folders and places first, then by label, MIME type or time of
 * modification (SortableTreeModel.NAME, MIMETYPE, MODIFIED), ascending or descending; nodes that
 * tie on the MIME type or time are ordered by label.
 */
public class ViewNodeCollator implements Comparator
{
    private Collator _collator = Collator.getInstance();
    private int _sortBy;
    private boolean _descending;

    public ViewNodeCollator(int sortBy)
    {
        _sortBy = sortBy;
    }

    public void sortBy(int sortBy)
    {
        _sortBy = sortBy;
    }

    public void toggleSortDirection()
    {
        _descending = !_descending;
    }

    public int compare(Object o1, Object o2)
    {
        ViewNode n1 = (ViewNode)o1, n2 = (ViewNode)o2;
        boolean f1 = !n1.isLeaf(), f2 = !n2.isLeaf();
        if (f1 != f2)
            return f1 ? -1 : 1;
        int c = 0;
        ResourceInfo r1 = n1.getResourceInfo(), r2 = n2.getResourceInfo();
        if (r1 != null && r2 != null)
        {
            if (_sortBy == SortableTreeModel.MIMETYPE)
                c = _collator.compare(r1.getResourceMIMETypeRef().toString(),
                                      r2.getResourceMIMETypeRef().toString());
            else if (_sortBy == SortableTreeModel.MODIFIED)
                c = r1.getTimeResourceModifiedRef().compareTo(r2.getTimeResourceModifiedRef());
        }
        if (c == 0)
            c = _collator.compare(String.valueOf(n1.getLabel()), String.valueOf(n2.getLabel()));
        return _descending ? -c : c;
    }
}
