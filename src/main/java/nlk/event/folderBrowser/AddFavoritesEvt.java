package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.List;

import nlk.folderBrowser.FavoritesNode;

/**
 * Asks to add favorites to a folder of favorites: FolderEntries (resources, links, places).
 */
public class AddFavoritesEvt extends ModuleEvt
{
    public FavoritesNode _destination;
    public List _entries;

    public AddFavoritesEvt()
    {
    }

    public AddFavoritesEvt(Module module, FavoritesNode destination, List entries)
    {
        super(module);
        _destination = destination;
        _entries = entries;
    }
}
