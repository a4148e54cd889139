package core.event;

import core.base.CoreWnd;

/**
 * Posted by the Core when the window has been destroyed.
 */
public class WndClosedEvt extends WndEvt
{
    public WndClosedEvt()
    {
    }

    public WndClosedEvt(CoreWnd coreWnd)
    {
        super(coreWnd);
    }
}
