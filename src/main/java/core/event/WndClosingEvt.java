package core.event;

import core.base.CoreWnd;

/**
 * Posted by the Core when the user asks to close the window; it is destroyed after the handlers ran.
 */
public class WndClosingEvt extends WndEvt
{
    public WndClosingEvt()
    {
    }

    public WndClosingEvt(CoreWnd coreWnd)
    {
        super(coreWnd);
    }
}
