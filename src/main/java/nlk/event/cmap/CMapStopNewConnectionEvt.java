package nlk.event.cmap;

import core.base.Module;

/**
 * Tells that the new connection started by CMapStartNewConnectionEvt has ended; _ge is the node or phrase it ended on, or null.
 */
public class CMapStopNewConnectionEvt extends CMapEvt
{
    public CMapStopNewConnectionEvt()
    {
    }

    public CMapStopNewConnectionEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
