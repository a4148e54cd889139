package core.base;

import javax.swing.JComponent;

/**
 * The base of the components that modules place in Core windows.
 */
public class CoreCnt extends JComponent
{
    public CoreCnt()
    {
        super();
    }
}
