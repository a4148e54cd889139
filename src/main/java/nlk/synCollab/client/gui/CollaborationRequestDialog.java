package nlk.synCollab.client.gui;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;

/**
 * Asks the user, who opened a map that another user edits, whether to work on it together with
 * that user (1), to edit a copy of it (2), or neither (0), and under which name to join.
 * It is modal: the answer is there once the constructor returns.
 */
public class CollaborationRequestDialog extends CoreDialog implements ActionListener
{
    public CollaborationRequestDialog(CMapWnd parent, CMapSettings settings, String mapName)
    {
        super(parent, true);
        I18N i18n = new I18N("nlk.synCollab.client.encodings.CollaborationRequestDialog");
        setTitle(i18n.getString("title"));
        _userIdField = new JTextField(CollaborationResponseDialog.getDefaultUserId(settings), 20);
        _userIdField.setName("userId");
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.add(new JLabel(i18n.getString("mapInUse") + " \"" + mapName + "\""));
        text.add(new JLabel(i18n.getString("yourName")));
        text.add(_userIdField);
        CollaborationResponseDialog.layOut(this, text, new String[] { "collaborate", "editCopy", "cancel" },
                                           i18n);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        String name = ((JButton) e.getSource()).getName();
        _userResponse = name.equals("collaborate") ? 1 : name.equals("editCopy") ? 2 : 0;
        dispose();
    }

    /**
     * The name the user joins the session under.
     */
    public String getUserId()
    {
        return _userIdField.getText();
    }

    /**
     * 1 to work together on the map, 2 to edit a copy, 0 for neither.
     */
    public int getUserResponse()
    {
        return _userResponse;
    }

    private JTextField _userIdField;
    private int _userResponse = 0;
}
