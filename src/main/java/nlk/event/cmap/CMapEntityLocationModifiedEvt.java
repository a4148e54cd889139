package nlk.event.cmap;

import core.base.Module;

/**
 * Tells that the entity _ge of the map of _cmapComp has moved.
 */
public class CMapEntityLocationModifiedEvt extends CMapEvt
{
    public CMapEntityLocationModifiedEvt()
    {
    }

    public CMapEntityLocationModifiedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
