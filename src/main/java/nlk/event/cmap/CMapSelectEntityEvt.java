package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that _ge be selected in _cmapComp, with the entities selected already.
 */
public class CMapSelectEntityEvt extends CMapEvt
{
    public CMapSelectEntityEvt()
    {
    }

    public CMapSelectEntityEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
