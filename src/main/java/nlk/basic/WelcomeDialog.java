/*
 * Shows a modal first-run dialog that collects business-card details through a BusinessCardPanel.
 * OK asks the panel for the account and then the password, and shows a warning with the message of
 * any exception either throws. Once both succeed, the values are stored and the selection becomes
 * OK_SELECTED. Closing the window never just dismisses it: the user confirms and the process
 * exits, or the dialog stays. Name, organization and email are read live from the panel, and
 * getPseudoWrappingLabel is a static helper for wrapping text.
 */
package nlk.basic;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import nlk.util.BusinessCardPanel;

/**
 * Dialog that gets name, organization, email account, and password
 * from the user.
 */

public class WelcomeDialog extends JDialog
{
  /**
   * Constant to return when the Ok button is clicked.
   */

  public static final int OK_SELECTED = 1;

  private BusinessCardPanel   _businessCardPanel;
  private String              _password;
  /**
   * Defaults to 0 and is only ever set to OK_SELECTED.
   */
  private int                 _selection;
  /**
   * Null until OK succeeds; the same holds for _password.
   */
  private String              _account;

  private I18N                _i18N = new I18N("nlk.basic.encodings.WelcomeDialog");

  public WelcomeDialog(JFrame parent)
  {
    super(parent);

    setTitle(_i18N.getString("welcomeDialogTitle"));

    // With the default close action disabled, the window listener alone decides. The only hide()
    // here is in the OK handler, so showDlg returns only after an accepted OK.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    addWindowListener(new WindowAdapter()
                      {
                        public void windowClosing(WindowEvent e)
                        {
                          // give user a chance to change his mind
                          if (JOptionPane.showConfirmDialog(WelcomeDialog.this,
                            _i18N.getString("exitText"),
                            _i18N.getString("exitTitle"),
                            JOptionPane.YES_NO_OPTION) ==
                            JOptionPane.YES_OPTION)
                            System.exit(0);
                        }
                      });

    setModal(true);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    getContentPane().setLayout(layout);

    JTextArea label = getPseudoWrappingLabel(_i18N.getString("explainText1") + " " + _i18N.getString("explainText2"));

    String user;
    // Prefills the account from the user.name system property. It is blanked when the property is
    // missing, when isAccountValid rejects it, or when it matches the localized administrator name
    // ignoring case.
    if ((user = System.getProperty("user.name", "")) == null ||
        !BusinessCardPanel.isAccountValid(user) ||
        user.equalsIgnoreCase(_i18N.getString("administrator")))
      user = "";

    _businessCardPanel = new BusinessCardPanel("", "", "", user, "", true);

    JButton okBtn = new JButton(_i18N.getString("ok"));
    JButton helpBtn = new JButton(_i18N.getString("help"));
    helpBtn.addActionListener(new ActionListener()
                              {
                                public void actionPerformed(ActionEvent e)
                                {
                                  CoreOptionPane.showMessageDialog(
                                    WelcomeDialog.this,
                                    _i18N.getString("helpText"),
                                    _i18N.getString("helpTitle"),
                                    JOptionPane.INFORMATION_MESSAGE);
                                }
                              });

    getRootPane().setDefaultButton(okBtn);
    okBtn.addActionListener(new ActionListener()
                            {
                              public void actionPerformed(ActionEvent e)
                              {
                                // do validation and disallow closing of
                                // dialog window until account and
                                // password are accepted

                                try
                                {
                                  // A getter that throws marks invalid input; its message is shown
                                  // and the dialog stays open. The account is read first, so a bad
                                  // account is reported before the password is looked at.
                                  _account = _businessCardPanel.getAccount();
                                }
                                catch (Exception ex)
                                {
                                  CoreOptionPane.showMessageDialog(
                                    WelcomeDialog.this,
                                    ex.getMessage(),
                                    _i18N.getString("invalidAccountTitle"),
                                    JOptionPane.WARNING_MESSAGE);
                                  return;
                                }

                                try
                                {
                                  _password = _businessCardPanel.getPassword();
                                }
                                catch (Exception ex)
                                {
                                  CoreOptionPane.showMessageDialog(
                                    WelcomeDialog.this,
                                    ex.getMessage(),
                                    _i18N.getString("invalidPasswordTitle"),
                                    JOptionPane.WARNING_MESSAGE);
                                  return;
                                }

                                _selection = OK_SELECTED;
                                hide();
                              }
                            });

    // The insets set before the help button give it a 5-pixel gap after OK.
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.add(okBtn, constraints);
    constraints.insets = new Insets(0,5,0,0);
    buttonPanel.add(helpBtn, constraints);

    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(13,13,5,13);
    layout.setConstraints(label, constraints);
    getContentPane().add(label);

    constraints.insets = new Insets(5,13,5,13);
    constraints.gridy = 2;
    constraints.weightx = 1.0;
    layout.setConstraints(_businessCardPanel, constraints);
    getContentPane().add(_businessCardPanel);

    // The last row drops fill and weight, so the button panel keeps its size in the lower-right
    // corner.
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(5,0,13,13);
    constraints.fill = GridBagConstraints.NONE;
    layout.setConstraints(buttonPanel, constraints);
    getContentPane().add(buttonPanel);

    pack();
  }

  /**
   * Shows the dialog as modal and provides user entered information
   */

  public int showDlg()
  {
    show();
    return _selection;
  }

  /**
   * Overrides Component.getName, so it returns the name typed in the panel rather than the
   * component name.
   */
  public String getName()
  {
    return _businessCardPanel.getName();
  }

  public String getOrganization()
  {
    return _businessCardPanel.getOrganization();
  }

  public String getEmail()
  {
    return _businessCardPanel.getEmail();
  }

  /**
   * Returns the value captured by the OK handler, which is null until an OK was accepted.
   */
  public String getAccount()
  {
    return _account;
  }

  public String getPassword()
  {
    return _password;
  }

  /**
   * Returns a multi-line text component configured to work like a normal label
   * but also wrap lines.
   */

  public static JTextArea getPseudoWrappingLabel(String text)
  {
    // use components to get look from UIManager
    final JLabel label = new JLabel();
    // The label exists only to supply the look-and-feel font; the text area does the display.
    final JTextArea area = new JTextArea(text);

    // Read-only, wrapping at word boundaries and without a border, so it looks like a label.
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setBorder(null);

    // use colors of components for proper Look and Feel
    area.setFont(label.getFont());
    area.setBackground(null);

    // set a column count for preferredSize, but only so that text will
    // slightly overflow and wrap (and thus get the right preferred height
    // based on the width specified by GridBagLayout)
    area.setColumns(30);

    return area;
  }

}
