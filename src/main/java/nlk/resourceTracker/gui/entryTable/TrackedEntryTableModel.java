/*
 * Turns each TrackedEntry into a row of thirteen columns, most of them read from its ResourceInfo.
 * It also decides, for the row filters of EntryTable.applyFilter, whether a row passes. The column
 * indices in getColumnClass, getValue and the names array must stay in step. isShown is given
 * model indices, as the sorter's entry identifiers.
 */
package nlk.resourceTracker.gui.entryTable;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.util.IconMapper;

/**
 * The tracked resources: name, type, the number of links in and out, folder, description,
 * keywords, owner, creation and change times, author, size and id.
 */
public class TrackedEntryTableModel extends EntryTableModel
{
    /** The filters of the rows: all, used (linked to), unused, linking to others. */
    public static final int ALL = 0, LINKED_TO = 1, NOT_LINKED_TO = 2, LINKING = 3;

    public TrackedEntryTableModel(Vector data)
    {
        super(data, new String[] {"Name", "Type", "In Links", "Out Links", "Folder", "Description",
                                  "Keywords", "Owner", "Created", "Modified", "Author", "Size", "Id"});
    }

    /**
     * Declaring Integer and Long for the link counts and the size lets the row sorter compare them
     * as numbers, so 10 sorts after 9 rather than before it as text would.
     */
    public Class getColumnClass(int column)
    {
        return column == 2 || column == 3 ? Integer.class : column == 11 ? Long.class : Object.class;
    }

    protected Object getValue(Object entry, int column)
    {
        TrackedEntry te = (TrackedEntry)entry;
        ResourceInfo ri = te.getResourceInfo();
        switch (column)
        {
            case 0: return ri.getResourceName();
            case 1: return IconMapper.getUserFriendlyName(ri.getResourceMIMETypeRef().toString());
            case 2: return new Integer(te.getInLinkVector().size());
            case 3: return new Integer(te.getOutLinkVector().size());
            case 4: return te.getLocation();
            case 5: return ri.getResourceDescription();
            case 6:
                // Keywords are joined with ", " only between them, so a, b, c gives "a, b, c"; a
                // null or empty enumeration gives an empty string.
                StringBuffer sb = new StringBuffer();
                for (Enumeration e = ri.getKeywords(); e != null && e.hasMoreElements(); )
                    sb.append(sb.length() > 0 ? ", " : "").append(e.nextElement());
                return sb.toString();
            case 7: return ri.getResourceOwner();
            case 8: return ri.getTimeResourceAddedRef();
            case 9: return ri.getTimeResourceModifiedRef();
            case 10: return ri.getResourceAuthor();
            case 11: return new Long(ri.getResourceSize());
            default: return ri.getResourceId();
        }
    }

    public boolean isShown(int row, int filter)
    {
        // Only the entry's link vectors decide; ALL, and any unknown filter number, fall to the
        // default and show every row.
        TrackedEntry te = (TrackedEntry)_data.elementAt(row);
        switch (filter)
        {
            case LINKED_TO: return !te.getInLinkVector().isEmpty();
            case NOT_LINKED_TO: return te.getInLinkVector().isEmpty();
            case LINKING: return !te.getOutLinkVector().isEmpty();
            default: return true;
        }
    }
}
