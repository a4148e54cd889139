package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the graphical concept _ge, with its concept, be added to the map of _cmapComp.
 */
public class CMapAddConceptEvt extends CMapEvt
{
    /** true to show the concept without storing it with the map */
    public boolean _bTransient;

    public CMapAddConceptEvt()
    {
    }

    public CMapAddConceptEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
