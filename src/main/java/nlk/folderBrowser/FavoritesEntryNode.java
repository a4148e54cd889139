package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;

/**
 * A favorite resource: where it is, its MIME type, and the names of its place and folders from
 * the place down, as they were when it was added.
 */
public class FavoritesEntryNode extends FavoritesNode
{
    ResourceReference _ref;
    MIMEType _mimeType;

    /** The name of the place (or My Cmaps), then those of the folders down to the resource. */
    Vector _cachedPathToResource;

    public FavoritesEntryNode(String name, ResourceReference ref, MIMEType mimeType,
                              Vector cachedPathToResource)
    {
        super(name);
        _ref = ref;
        _mimeType = mimeType;
        _cachedPathToResource = cachedPathToResource;
    }

    public ResourceReference getResourceReference()
    {
        return _ref;
    }

    public MIMEType getMIMEType()
    {
        return _mimeType;
    }

    /**
     * The path of the resource, such as "My Cmaps/Trips/Paris".
     */
    public String getPathString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _cachedPathToResource.size(); i++)
            sb.append(_cachedPathToResource.elementAt(i)).append('/');
        return sb.append(_name).toString();
    }

    public Icon getIcon()
    {
        return IconMapper.getAssociatedIcon(_mimeType);
    }

    public boolean isLeaf()
    {
        return true;
    }

    private static final long serialVersionUID = 1L;
}
