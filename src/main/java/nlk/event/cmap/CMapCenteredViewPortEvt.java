package nlk.event.cmap;

import core.base.Module;

/**
 * The reply to CMapCenterViewPortEvt, once the view of _cmapComp is centered.
 */
public class CMapCenteredViewPortEvt extends CMapEvt
{
    public CMapCenteredViewPortEvt()
    {
    }

    public CMapCenteredViewPortEvt(Module originatingModule)
    {
        super(originatingModule);
    }
}
