package nlk.autolayout;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons of the AutolayoutDialog: try a layout, keep it (OK, enabled once one was tried),
 * cancel.
 */
public class OkButtonPanel extends JPanel
{
    public JButton _bgenNewL = new JButton(AutolayoutDialog.intl("Try Layout"));
    public JButton _bok = new JButton(AutolayoutDialog.intl("OK"));
    public JButton _bcancel = new JButton(AutolayoutDialog.intl("Cancel"));

    public OkButtonPanel()
    {
        super(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        _bok.setEnabled(false);
        add(_bgenNewL);
        add(_bok);
        add(_bcancel);
    }
}
