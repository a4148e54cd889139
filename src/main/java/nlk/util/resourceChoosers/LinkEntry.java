package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ResourceLink;
import nlk.util.IconMapper;

/**
 * A link to a resource of a server, as a dragged search result or favorite gives it.
 */
public class LinkEntry implements FolderEntry
{
    private ResourceLink _resourceLink;
    private String _groupKey;

    /**
     * @param groupKey the resource group of the linked resource (IconMapper); null to take it
     *        from the link's MIME type
     */
    public LinkEntry(ResourceLink resourceLink, String groupKey)
    {
        _resourceLink = resourceLink;
        _groupKey = groupKey;
    }

    public ResourceLink getResourceLink()
    {
        return _resourceLink;
    }

    public String getName()
    {
        return _resourceLink.getResourceName();
    }

    public Icon getIcon()
    {
        return IconMapper.getAssociatedIcon(_groupKey != null ? _groupKey
                                            : _resourceLink.getCachedResourceMIMEType().toString());
    }

    public String toString()
    {
        return getName();
    }
}
