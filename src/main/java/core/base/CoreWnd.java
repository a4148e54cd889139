package core.base;

import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.event.WndEvt;
import core.event.WndOpenedEvt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A top-level window of the client. Each subclass is a window type: it returns its type name from
 * getContainerType() and, by convention, from a static getStaticWndType(). The Core keeps every
 * window from its construction until destroyWnd, builds its menu bar from the menus that modules
 * add to its type, and posts its window events: WndOpenedEvt when first shown, WndActivatedEvt,
 * WndClosingEvt when the user closes it, and WndClosedEvt when it is destroyed. Closing the last
 * window terminates the Core.
 */
public abstract class CoreWnd extends JFrame implements CoreMenuContainer
{
    protected Core _core;

    protected JMenuBar _menuBar;

    /** Path to the JMenuItem of the menu bar. */
    private Hashtable _menuItems = new Hashtable();

    /** The votes of modules on the items: path to a Hashtable of Module to Boolean. */
    private Hashtable _votes = new Hashtable();

    private boolean _restrictSize, _fitContents, _pack, _opened;

    public CoreWnd(Core core)
    {
        _core = core;
        _menuBar = new JMenuBar();
        setJMenuBar(_menuBar);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
            {
                public void windowActivated(WindowEvent e)
                {
                    post(new WndActivatedEvt());
                }

                public void windowClosing(WindowEvent e)
                {
                    post(new WndClosingEvt());
                    // The last window terminates the Core, which disposes it, unless a module
                    // refuses; then the window stays open.
                    if (_core.getWndCount() > 1)
                    {
                        try
                        {
                            _core.destroyWnd(CoreWnd.this);
                        }
                        catch (Exception xcp)
                        {
                            xcp.printStackTrace();
                        }
                    }
                    else
                        _core.terminate();
                }
            });
        core.addWnd(this);
    }

    private void post(WndEvt evt)
    {
        try
        {
            _core.postWndEvt(this, evt);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Returns the window type.
     */
    public abstract String getContainerType();

    /**
     * Builds the menu bar from the menus of the window type. A subclass sets up its contents
     * first.
     *
     * @param isSubWnd whether the window is opened from another window rather than on its own
     */
    public void init(boolean isSubWnd)
    {
        buildMenuBar();
    }

    /**
     * Rebuilds the menu bar; the Core calls it when a menu is added to the window type.
     */
    void buildMenuBar()
    {
        synchronized (_menuItems)
        {
            _menuBar.removeAll();
            _menuItems.clear();
            _core.fillMenu(_menuBar, false, getContainerType(), this, _menuItems, _votes);
        }
        _menuBar.revalidate();
        _menuBar.repaint();
    }

    public void setMenuItemEnableVote(Module module, String path, boolean enable)
    {
        boolean enabled = _core.castVote(false, getContainerType(), module, path, enable, _votes);
        JMenuItem item = (JMenuItem)_menuItems.get(Core.normalize(path));
        if (item != null)
            item.setEnabled(enabled);
    }

    /**
     * Returns the frame that the window's dialogs take as their parent.
     */
    public JFrame getDialogParentFrame()
    {
        return this;
    }

    /**
     * Returns the component of the window that last held the focus.
     */
    public Component getViewInFocus()
    {
        return getMostRecentFocusOwner();
    }

    public void setIcon(Image image)
    {
        setIconImage(image);
    }

    public void repaintContentPane()
    {
        getContentPane().validate();
        getContentPane().repaint();
    }

    /** When first shown, the window is made to fit the visible area of its screen. */
    public void restrictSizeToVisibleAreaOnOpen(boolean restrict)
    {
        _restrictSize = restrict;
    }

    /** When first shown, the window grows to show all its contents at their preferred size. */
    public void fitContentsOnOpen(boolean fit)
    {
        _fitContents = fit;
    }

    /** When first shown, the window takes its preferred size. */
    public void packWhenOpened(boolean pack)
    {
        _pack = pack;
    }

    /**
     * The first showing applies the sizing set for the opening and posts WndOpenedEvt.
     */
    public void setVisible(boolean visible)
    {
        boolean opening = visible && !_opened;
        if (opening)
        {
            _opened = true;
            if (_pack)
                pack();
            else if (_fitContents)
            {
                Dimension pref = getPreferredSize();
                setSize(Math.max(getWidth(), pref.width), Math.max(getHeight(), pref.height));
            }
            if (_restrictSize)
            {
                Rectangle r = getGraphicsConfiguration().getBounds();
                Insets in = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
                r = new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right,
                                  r.height - in.top - in.bottom);
                setSize(Math.min(getWidth(), r.width), Math.min(getHeight(), r.height));
                setLocation(Math.max(r.x, Math.min(getX(), r.x + r.width - getWidth())),
                            Math.max(r.y, Math.min(getY(), r.y + r.height - getHeight())));
            }
        }
        super.setVisible(visible);
        if (opening)
            post(new WndOpenedEvt());
    }
}
