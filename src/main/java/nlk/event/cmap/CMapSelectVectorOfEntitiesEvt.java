package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Asks that the graphical entities of _vEntities be selected in _cmapComp, and no others.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapEvt
{
    /** the graphical entities */
    public Vector _vEntities;

    public CMapSelectVectorOfEntitiesEvt()
    {
    }

    public CMapSelectVectorOfEntitiesEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
