package core.base;

/**
 * The label, position and mnemonic of a menu that a module adds to a window type.
 */
public class MenuParams
{
    public String _label;

    /** Menus and items of one parent are ordered by position. */
    public int _pos;

    /** A KeyEvent.VK_ code, or 0 for none. */
    public int _mnemonic;

    public MenuParams(String label, int pos)
    {
        this(label, pos, 0);
    }

    public MenuParams(String label, int pos, int mnemonic)
    {
        _label = label;
        _pos = pos;
        _mnemonic = mnemonic;
    }
}
