package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the graphical connection _ge, with its connection, be added to the map of _cmapComp.
 */
public class CMapAddConnectionEvt extends CMapEvt
{
    public CMapAddConnectionEvt()
    {
    }

    public CMapAddConnectionEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
