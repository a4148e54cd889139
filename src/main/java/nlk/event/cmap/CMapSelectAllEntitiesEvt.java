package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that all the entities of _cmapComp be selected.
 */
public class CMapSelectAllEntitiesEvt extends CMapEvt
{
    public CMapSelectAllEntitiesEvt()
    {
    }

    public CMapSelectAllEntitiesEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
