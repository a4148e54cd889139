package us.quadenia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel that shows a component and, under it, a "More info >>" button that shows or hides a
 * second component with further information; the window holding the panel is packed again.
 */
public class MoreInfoPanel extends JPanel {
    private JComponent _moreInfo;
    private JButton _toggle = new JButton("More info >>");

    public MoreInfoPanel(Component content, JComponent moreInfo) {
        super(new BorderLayout());
        _moreInfo = moreInfo;
        add(content, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(_toggle);
        add(buttons, BorderLayout.CENTER);
        add(_moreInfo, BorderLayout.SOUTH);
        _moreInfo.setVisible(false);
        _toggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _moreInfo.setVisible(!_moreInfo.isVisible());
                _toggle.setText(_moreInfo.isVisible() ? "<< Less info" : "More info >>");
                Window w = SwingUtilities.getWindowAncestor(MoreInfoPanel.this);
                if (w != null) w.pack();
            }
        });
    }
}
