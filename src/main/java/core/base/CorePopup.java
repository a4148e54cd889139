package core.base;

import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu of a popup type, made by Core.createPopup for a window. Its items are those that
 * modules add to the type. Before it shows, the Core posts PopupOpeningEvt so that modules can cast
 * their votes on the items.
 */
public class CorePopup implements CoreMenuContainer
{
    private Core _core;
    private CoreWnd _wnd;
    private String _popupType;
    private Component _comp;

    /** Path to the JMenuItem of the shown menu. */
    private Hashtable _menuItems = new Hashtable();

    /** The votes of modules on the items: path to a Hashtable of Module to Boolean. */
    private Hashtable _votes = new Hashtable();

    CorePopup(Core core, CoreWnd wnd, String popupType, Component comp)
    {
        _core = core;
        _wnd = wnd;
        _popupType = popupType;
        _comp = comp;
    }

    public String getContainerType()
    {
        return _popupType;
    }

    /**
     * Returns the component the popup is about.
     */
    public Component getPopupComponent()
    {
        return _comp;
    }

    /**
     * Returns the window the popup belongs to.
     */
    public CoreWnd getComponentsWindow()
    {
        return _wnd;
    }

    public void setMenuItemEnableVote(Module module, String item, boolean enable)
    {
        boolean enabled = _core.castVote(true, _popupType, module, item, enable, _votes);
        JMenuItem mi = (JMenuItem)_menuItems.get(Core.normalize(item));
        if (mi != null)
            mi.setEnabled(enabled);
    }

    /**
     * Posts the choice of the item to the handlers registered for it, as if chosen in the popup.
     * Failures of handlers are reported here.
     */
    public void postMenuItemEvt(String item, MenuItemChosenEvt evt)
    {
        try
        {
            _core.postPopupMenuItemEvt(this, item, evt);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Posts PopupOpeningEvt, then shows the popup's items at x, y of the invoker.
     */
    public void show(Component invoker, int x, int y)
    {
        try
        {
            _core.postPopupOpeningEvt(this);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        JPopupMenu menu = new JPopupMenu();
        _menuItems.clear();
        _core.fillMenu(menu, true, _popupType, this, _menuItems, _votes);
        menu.show(invoker, x, y);
    }
}
