package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the entities selected in _cmapComp be deleted.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapEvt
{
    public CMapDeleteSelectedEntitiesEvt()
    {
    }

    public CMapDeleteSelectedEntitiesEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
