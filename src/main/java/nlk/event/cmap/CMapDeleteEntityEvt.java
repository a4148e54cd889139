package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the entity _ge be deleted from the map of _cmapComp, with the connections that lose a node.
 */
public class CMapDeleteEntityEvt extends CMapEvt
{
    public CMapDeleteEntityEvt()
    {
    }

    public CMapDeleteEntityEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
