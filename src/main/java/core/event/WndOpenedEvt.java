package core.event;

import core.base.CoreWnd;

/**
 * Posted by the Core when the window has been opened.
 */
public class WndOpenedEvt extends WndEvt
{
    public WndOpenedEvt()
    {
    }

    public WndOpenedEvt(CoreWnd coreWnd)
    {
        super(coreWnd);
    }
}
