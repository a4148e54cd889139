package nlk.event.cmap;

import core.base.Module;

/**
 * Tells that the editing of the label of the node _ge of _cmapComp has ended.
 */
public class CMapStopTextEditNodeEvt extends CMapEvt
{
    public CMapStopTextEditNodeEvt()
    {
    }

    public CMapStopTextEditNodeEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
