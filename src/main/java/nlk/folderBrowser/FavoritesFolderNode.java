/*
 * A favorites node that can hold children: never a leaf, drawn with the "Folder" icon, and placed
 * ahead of non-folders by FavoritesNode's insertion order.
 */
package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.util.IconMapper;

/**
 * A folder of favorites.
 */
public class FavoritesFolderNode extends FavoritesNode
{
    public FavoritesFolderNode(String name)
    {
        super(name);
    }

    public Icon getIcon()
    {
        return IconMapper.getAssociatedIcon("Folder");
    }

    public boolean isLeaf()
    {
        return false;
    }

    private static final long serialVersionUID = 1L;
}
