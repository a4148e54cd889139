package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

/**
 * Posted just before a popup is shown, to the handlers registered for its type with
 * Core.registerForPopupEvt, so that they can cast their votes on its items.
 */
public class PopupOpeningEvt extends BaseEvt
{
    /** The popup that opens. */
    public CorePopup _corePopup;

    public PopupOpeningEvt()
    {
    }

    public PopupOpeningEvt(CorePopup corePopup)
    {
        _corePopup = corePopup;
    }
}
