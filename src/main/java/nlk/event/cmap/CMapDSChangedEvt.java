package nlk.event.cmap;

import core.base.Module;

/**
 * Tells that the map of _cmapComp, or its entity _ge if not null, has changed.
 */
public class CMapDSChangedEvt extends CMapEvt
{
    public CMapDSChangedEvt()
    {
    }

    public CMapDSChangedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
