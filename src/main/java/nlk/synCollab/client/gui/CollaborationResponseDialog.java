package nlk.synCollab.client.gui;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;

/**
 * Asks the user who edits a map whether another user may work on it together with them
 * ("collaboration_accepted" or "collaboration_denied"), and, unless the user already works on
 * it with others (automatic), under which name. It is modal: the answer is there once the
 * constructor returns.
 */
public class CollaborationResponseDialog extends CoreDialog implements ActionListener
{
    public CollaborationResponseDialog(CMapWnd parent, CMapSettings settings, String mapName,
                                       String requestingClientName, boolean automatic)
    {
        super(parent, true);
        I18N i18n = new I18N("nlk.synCollab.client.encodings.CollaborationResponseDialog");
        setTitle(i18n.getString("title"));
        _userIdField = new JTextField(getDefaultUserId(settings), 20);
        _userIdField.setName("userId");
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.add(new JLabel("\"" + requestingClientName + "\" " + i18n.getString("asksToJoin")
                            + " \"" + mapName + "\""));
        if (!automatic)
        {
            text.add(new JLabel(i18n.getString("yourName")));
            text.add(_userIdField);
        }
        layOut(this, text, new String[] { "collaboration_accepted", "collaboration_denied" }, i18n);
        setVisible(true);
    }

    /**
     * Puts the text above a row of buttons, each named after its label's key, that tell the
     * dialog, and centers the dialog on its window.
     */
    static void layOut(CoreDialog dialog, JPanel text, String[] buttonNames, I18N i18n)
    {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < buttonNames.length; i++)
        {
            JButton button = new JButton(i18n.getString(buttonNames[i]));
            button.setName(buttonNames[i]);
            button.addActionListener((ActionListener) dialog);
            buttons.add(button);
        }
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(text, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.centerOnCoreWnd();
    }

    /**
     * The user's name in the profile, else the account's name on this machine.
     */
    static String getDefaultUserId(CMapSettings settings)
    {
        String name = (String) settings.get("user.name");
        return name != null && name.length() > 0 ? name : System.getProperty("user.name");
    }

    public void actionPerformed(ActionEvent e)
    {
        _userResponse = ((JButton) e.getSource()).getName();
        dispose();
    }

    public String getUserId()
    {
        return _userIdField.getText();
    }

    /**
     * "collaboration_accepted" or "collaboration_denied" (also when the dialog is closed).
     */
    public String getUserResponse()
    {
        return _userResponse;
    }

    private JTextField _userIdField;
    private String _userResponse = "collaboration_denied";
}
