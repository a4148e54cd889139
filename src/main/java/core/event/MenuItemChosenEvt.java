package core.event;

import core.base.BaseEvt;
import core.base.CoreMenuContainer;

/**
 * Posted when a menu item of a window or popup is chosen, to the handlers registered for that
 * item's path with Core.registerForWndMenuItemEvt or Core.registerForPopupMenuItemEvt.
 */
public class MenuItemChosenEvt extends BaseEvt
{
    /** The window or popup the item was chosen in. */
    public CoreMenuContainer menuContainer;

    /** The path of the item, such as "File/Export/OWL". */
    public String menuSpec;

    public MenuItemChosenEvt()
    {
    }
}
