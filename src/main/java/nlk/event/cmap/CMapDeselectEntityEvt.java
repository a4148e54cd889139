package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that _ge be deselected in _cmapComp; also posted when the user deselects it.
 */
public class CMapDeselectEntityEvt extends CMapEvt
{
    public CMapDeselectEntityEvt()
    {
    }

    public CMapDeselectEntityEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
