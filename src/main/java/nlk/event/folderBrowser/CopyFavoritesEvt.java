/*
 * Holds a copy request in two public fields: the destination folder and the nodes to copy. The
 * full constructor sets both, while the empty constructor leaves them null for direct assignment.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.folderBrowser.FavoritesNode;

/**
 * Asks to copy favorites into a folder of favorites.
 */
public class CopyFavoritesEvt extends ModuleEvt
{
    public FavoritesNode _destination;
    /**
     * A raw Vector, so the compiler does not check the types of its elements.
     */
    public Vector _nodes;

    public CopyFavoritesEvt()
    {
    }

    public CopyFavoritesEvt(Module module, FavoritesNode destination, Vector nodes)
    {
        super(module);
        _destination = destination;
        _nodes = nodes;
    }
}
