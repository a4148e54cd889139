package nlk.event.cmap;

import core.base.Module;

/**
 * Tells that the map of _cmapComp was saved, or not if _xcp is set.
 */
public class CMapMapSavedEvt extends CMapEvt
{
    /** why the save failed, or null */
    public Exception _xcp;

    public CMapMapSavedEvt()
    {
    }

    public CMapMapSavedEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
