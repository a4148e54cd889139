package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that _cmapComp compute and draw all the entities of its map again.
 */
public class CMapRepaintAllEntitiesEvt extends CMapEvt
{
    public CMapRepaintAllEntitiesEvt()
    {
    }

    public CMapRepaintAllEntitiesEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
