package core.event;

import core.base.CoreWnd;

/**
 * Posted by the Core when the window has become the active window.
 */
public class WndActivatedEvt extends WndEvt
{
    public WndActivatedEvt()
    {
    }

    public WndActivatedEvt(CoreWnd coreWnd)
    {
        super(coreWnd);
    }
}
