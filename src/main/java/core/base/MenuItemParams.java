package core.base;

import javax.swing.KeyStroke;

/**
 * The label, position and accelerator of a menu item that a module adds to a window or popup
 * type.
 */
public class MenuItemParams
{
    public String _label;

    /** Menus and items of one parent are ordered by position. */
    public int _pos;

    /** The accelerator, or null for none. */
    public KeyStroke _accelerator;

    public MenuItemParams(String label, int pos)
    {
        this(label, pos, null);
    }

    public MenuItemParams(String label, int pos, KeyStroke accelerator)
    {
        _label = label;
        _pos = pos;
        _accelerator = accelerator;
    }
}
