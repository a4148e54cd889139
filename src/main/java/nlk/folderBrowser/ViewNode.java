package nlk.folderBrowser;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A node of the trees of the Views window: a folder, a resource, a place, or a root of a view.
 * The root of My Cmaps holds the root folder's ResourceInfo as its user object; the roots of the
 * places views hold none.
 */
public class ViewNode extends DefaultMutableTreeNode
{
    protected ObjectId _id;
    protected ObjectId _parentId;
    protected ImageIcon _nodeIcon;
    protected String _label;
    protected boolean _valid = true;

    /** The resource or folder of the node, or null. */
    protected ResourceInfo _resourceInfo;

    /** Drawn as selected, or with the focus, without being so, as under a drag. */
    boolean _sel;
    boolean _focus;

    public ViewNode()
    {
        _id = new ObjectId();
    }

    public ViewNode(ImageIcon icon, String label)
    {
        this();
        _nodeIcon = icon;
        _label = label;
    }

    public ObjectId getId()
    {
        return _id;
    }

    /**
     * Returns the id of the folder that holds the node's resource, or null.
     */
    public ObjectId getParentId()
    {
        return _parentId;
    }

    public String getLabel()
    {
        return _label;
    }

    /**
     * @param expanded whether the node shows its children
     */
    public ImageIcon getIcon(boolean expanded)
    {
        return _nodeIcon;
    }

    /**
     * An invalid node, such as one whose resource is gone, is drawn disabled.
     */
    public boolean isValid()
    {
        return _valid;
    }

    public void setFocus(boolean focus)
    {
        _focus = focus;
    }

    public void setPseudoSelected(boolean selected)
    {
        _sel = selected;
    }

    public ResourceInfo getResourceInfo()
    {
        return _resourceInfo;
    }

    /**
     * Takes the id, folder, name and icon of a ResourceInfo, as for a new node or after a rename.
     */
    public void setResourceInfo(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
        _id = resourceInfo.getResourceId();
        _parentId = resourceInfo.getCachedProjectId();
        _label = resourceInfo.getResourceName();
        _nodeIcon = IconMapper.getResourceIcon(resourceInfo);
    }

    public String toString()
    {
        return _label;
    }
}
