package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/**
 * The base of the events of a window, posted with Core.postWndEvt to the handlers registered for
 * the window's type with Core.registerForWndEvt.
 */
public class WndEvt extends BaseEvt
{
    /** The window the event is about; Core.postWndEvt sets it. */
    public CoreWnd _coreWnd;

    public WndEvt()
    {
    }

    public WndEvt(CoreWnd coreWnd)
    {
        _coreWnd = coreWnd;
    }
}
