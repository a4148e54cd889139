package nlk.folderBrowser;

import java.text.Collator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the Favorites view: a folder of favorites, a favorite resource or a favorite place.
 * A folder keeps its children in order: folders first, then by name.
 */
public class FavoritesNode extends DefaultMutableTreeNode
{
    private static Collator _collator = Collator.getInstance();

    protected String _name;

    /** Drawn as selected without being so, as under a drag. */
    boolean _pseudoSelected;

    public FavoritesNode(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Icon getIcon()
    {
        return null;
    }

    public boolean isValid()
    {
        return true;
    }

    /**
     * Returns the index at which this node keeps the order of the parent's children, the node
     * itself left out.
     */
    public int getInsertionIndex(FavoritesNode parent)
    {
        int index = 0;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            FavoritesNode child = (FavoritesNode)parent.getChildAt(i);
            if (child != this && compareTo(child) > 0)
                index++;
        }
        return index;
    }

    private int compareTo(FavoritesNode other)
    {
        boolean folder = this instanceof FavoritesFolderNode;
        if (folder != other instanceof FavoritesFolderNode)
            return folder ? -1 : 1;
        return _collator.compare(_name, other._name);
    }

    public String toString()
    {
        return _name;
    }

    private static final long serialVersionUID = 1L;
}
