package core.base;

import javax.swing.JDialog;

/**
 * A dialog of a Core window, or of another such dialog.
 */
public class CoreDialog extends JDialog
{
    /** The window the dialog belongs to; may be null. */
    protected CoreWnd _parent;

    public CoreDialog(CoreWnd parent)
    {
        this(parent, "", false);
    }

    public CoreDialog(CoreWnd parent, boolean modal)
    {
        this(parent, "", modal);
    }

    public CoreDialog(CoreWnd parent, String title)
    {
        this(parent, title, false);
    }

    public CoreDialog(CoreWnd parent, String title, boolean modal)
    {
        super(parent, title, modal);
        _parent = parent;
    }

    /**
     * A dialog over another dialog; it belongs to that dialog's window.
     */
    public CoreDialog(CoreDialog parent, String title, boolean modal)
    {
        super(parent, title, modal);
        _parent = parent == null ? null : parent._parent;
    }

    public CoreWnd getParentWnd()
    {
        return _parent;
    }

    public void centerOnScreen()
    {
        setLocationRelativeTo(null);
    }

    public void centerOnCoreWnd()
    {
        setLocationRelativeTo(_parent);
    }
}
