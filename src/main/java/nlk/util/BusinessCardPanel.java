package nlk.util;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A panel that shows the fields of a user's business card: name, organization, email, account
 * and password.
 */
public class BusinessCardPanel extends JPanel
{
    private I18N _i18N = new I18N("nlk.util.encodings.BusinessCardPanel");

    private JTextField _nameFld = new JTextField(20);
    private JTextField _organizationFld = new JTextField(20);
    private JTextField _emailFld = new JTextField(20);
    private JTextField _accountFld = new JTextField(20);
    private JPasswordField _passwordFld = new JPasswordField(20);

    /**
     * @param editable whether the user may change the fields
     */
    public BusinessCardPanel(String name, String organization, String email, String account,
                             String password, boolean editable)
    {
        super(new GridBagLayout());
        JTextField[] fields = {_nameFld, _organizationFld, _emailFld, _accountFld, _passwordFld};
        String[] values = {name, organization, email, account, password};
        String[] labels = {"name", "organization", "email", "account", "password"};
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 0, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setText(values[i]);
            fields[i].setEditable(editable);
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            add(new JLabel(_i18N.getString(labels[i])), c);
            c.gridx = 1;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(fields[i], c);
        }
    }

    /**
     * An account is valid if it is not empty and holds no white space.
     */
    public static boolean isAccountValid(String account)
    {
        if (account == null || account.length() == 0)
            return false;
        for (int i = 0; i < account.length(); i++)
        {
            if (Character.isWhitespace(account.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns the name entered; it is the panel's name too.
     */
    public String getName()
    {
        return _nameFld == null ? super.getName() : _nameFld.getText().trim();
    }

    public String getOrganization()
    {
        return _organizationFld.getText().trim();
    }

    public String getEmail()
    {
        return _emailFld.getText().trim();
    }

    /**
     * @throws IllegalArgumentException with a message for the user if the account is not valid
     */
    public String getAccount()
    {
        String account = _accountFld.getText().trim();
        if (!isAccountValid(account))
            throw new IllegalArgumentException(_i18N.getString("invalidAccount"));
        return account;
    }

    /**
     * @throws IllegalArgumentException with a message for the user if the password is empty
     */
    public String getPassword()
    {
        String password = new String(_passwordFld.getPassword());
        if (password.length() == 0)
            throw new IllegalArgumentException(_i18N.getString("emptyPassword"));
        return password;
    }
}
