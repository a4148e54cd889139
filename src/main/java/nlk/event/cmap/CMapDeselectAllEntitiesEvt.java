package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that nothing be selected in _cmapComp.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEvt
{
    public CMapDeselectAllEntitiesEvt()
    {
    }

    public CMapDeselectAllEntitiesEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
