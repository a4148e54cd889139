package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

/**
 * Asks to remove favorites (FavoritesNodes) from the Favorites view.
 */
public class DeleteFavoritesEvt extends ModuleEvt
{
    public Vector _nodes;

    public DeleteFavoritesEvt()
    {
    }

    public DeleteFavoritesEvt(Module module, Vector nodes)
    {
        super(module);
        _nodes = nodes;
    }
}
