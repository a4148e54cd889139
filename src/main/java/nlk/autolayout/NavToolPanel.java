package nlk.autolayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Lets the user go back from a tried layout to the map's layout from before the dialog, to
 * compare them.
 */
public class NavToolPanel extends JPanel
{
    public JButton _original = new JButton(AutolayoutDialog.intl("Show Original"));

    public NavToolPanel(final ALDlgCaller caller)
    {
        setBorder(BorderFactory.createTitledBorder(AutolayoutDialog.intl("Compare")));
        add(_original);
        _original.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    caller.RestoreOrigLayout();
                }
            });
    }
}
