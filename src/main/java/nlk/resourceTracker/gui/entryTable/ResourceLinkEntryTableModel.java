package nlk.resourceTracker.gui.entryTable;

import java.util.Vector;

import nlk.resourceTracker.data.ResourceLinkEntry;
import nlk.util.IconMapper;

/**
 * The links of a tracked resource: in or out, the resource at the other end, its type and the
 * concept that holds the link.
 */
public class ResourceLinkEntryTableModel extends EntryTableModel
{
    public ResourceLinkEntryTableModel(Vector data)
    {
        super(data, new String[] {"", "Resource", "Type", "Concept"});
    }

    protected Object getValue(Object entry, int column)
    {
        ResourceLinkEntry rle = (ResourceLinkEntry)entry;
        switch (column)
        {
            case 0: return rle.getDirection();
            case 1: return rle.getResourceName();
            case 2: return rle.getMIMEType() == null ? ""
                : IconMapper.getUserFriendlyName(rle.getMIMEType().toString());
            default: return rle.getConcept();
        }
    }
}
