/*
 * Shows a modal prompt for an account and password, and reports through showDlg whether the user
 * accepted it (OK_SELECTED) or not (CANCEL_SELECTED). After OK, the caller reads the trimmed
 * values from getAccountPassword. The constructor looks up the given server to decide whether the
 * email-password button is enabled. That button opens the nested EmailPasswordDialog. On its OK, a
 * SwingWorker posts a RequestPasswordsViaEmailEvt through an EventSynchronizer while a progress
 * dialog is showing, then reports the reply in finished(). The static I18N bundle is created on
 * first construction and shared with the nested dialog.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SwingWorker;

/**
 * Prompts the user for account and password.
 */

public class AccountPasswordDialog extends CoreDialog
{
  /**
   * Constant to return when the OK button is clicked.
   */

  public static final int OK_SELECTED = 1;

  /**
   * Constant to return when the CANCEL button is clicked.
   */

  public static final int CANCEL_SELECTED = 0;

  /**
   * Starts at CANCEL_SELECTED, so any way of closing other than an accepted OK reports cancel;
   * only the OK handler changes it, and only after both fields pass validation.
   */
  private int _selection = CANCEL_SELECTED;
  /**
   * Static and created lazily in the constructor, so every instance and the nested
   * EmailPasswordDialog share one bundle; it must exist before buildDlg runs.
   */
  private static I18N _i18N = null;
  /**
   * Lets anonymous listeners use this dialog as the parent of their message boxes, since inside a
   * listener `this` is the listener; EmailPasswordDialog also uses it, so its validation message
   * is parented to this outer dialog.
   */
  private CoreDialog _thisDlg;
  private Vector _windowsToRestore;
  private JTextField _accountFld;
  private JPasswordField _passwordFld;
  private String _message;
  private JCheckBox _cacheBox;
  private Core _core;
  private Module _module;
  private UserInfo _userInfo;
  private ObjectId _serverId;
  private ObjectId _folderId;

  // flag to indicate whether the email password feature should be enabled;
  // set only for a known developer server that supports standard
  // authentication
  private boolean _enableEmailPassword = false;

  /**
   * Constructor.
   */

  public AccountPasswordDialog(String message,
                               CoreWnd parentWnd,
                               Core core,
                               Module module,
                               UserInfo userInfo,
                               ObjectId serverId,
                               ObjectId folderId)
  {
    super(parentWnd);

    _core = core;
    _module = module;
    _userInfo = userInfo;
    _serverId = serverId;
    _folderId = folderId;

    //if server id passed,
    // set flag _enableEmailPassword
    if (serverId != null)
    {
      // The lookup can yield null for an unknown server, and then the flag keeps its false
      // default.
      ServerInfo si = ServerList.getServerList().getServerInfo(serverId);

      //just proceed if we know anything about this server
      try
      {
        if (si != null)
        {
          //make sure 'this is a developer server'
          // and server supports standard email password auth
          _enableEmailPassword =
                    ((si.getDeveloperServerVersion() > 0)
                  && Authentication.modeSupported(si.getAuthenticationModes(),
                                                  Authentication.AUTHENTICATION_STANDARD_STR));
        }
      }
      catch (NumberFormatException nfe)
      {
        // leave the email password feature disabled
        nfe.printStackTrace();
      }
    }

    // Modal, so show() in showDlg blocks until a button handler calls hide().
    setModal(true);

    if (_i18N == null)
      _i18N = new I18N("nlk.basic.encodings.AccountPasswordDialog");

    //if null message, use default message
    _message = message;
    // A null message falls back to the localized default; an empty string is kept as given.
    if (_message == null)
      _message = _i18N.getString("defaultMessage");

    setTitle(_i18N.getString("title"));

    _thisDlg = this;

    // Must come after _i18N and _message are set, because buildDlg reads both to build its labels.
    buildDlg();

    //pack it
    pack();
  }

  /**
   * Shows the dialog as modal and provides user entered information
   */

  public int showDlg()
  {
    // Returns only once a handler has hidden the dialog, so the value is final for this showing.
    show();
    return _selection;
  }

  /**
   * Returns the AccountPassword containing the information
   * input by the user.
   */

  public AccountPassword getAccountPassword()
  {
    // Meant to be called after showDlg returned OK_SELECTED; both values are trimmed, so a
    // password of "  pw  " is returned as "pw".
    AccountPassword ap = new AccountPassword(_accountFld.getText().trim(),
                                             _passwordFld.getText().trim());
    //persisted only when the cache box is not checked
    ap._isPersisted = !_cacheBox.isSelected();
    return ap;
  }

  private void buildDlg()
  {
    // Grid: the message spans both columns at the top, rows 2 and 3 hold labels in column 0 and
    // fields in column 1, row 4 holds the cache box, and row 5 holds the email button and the
    // OK/Cancel panel.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();

    // use wrapping label
    CoreProgressDialog.ExtendedJWrappingLabel label =
      new CoreProgressDialog.ExtendedJWrappingLabel();
    label.setText(_message);

    JLabel accountLbl = new JLabel(_i18N.getString("account"));
    JLabel passwordLbl = new JLabel(_i18N.getString("password"));
    _accountFld = new JTextField();
    _passwordFld = new JPasswordField();
    _cacheBox = new JCheckBox(_i18N.getString("cache"));

    //build the fields
    gc.anchor = GridBagConstraints.WEST;
    gc.gridwidth = 2;
    gc.insets = new Insets(13, 13, 0, 13);
    getContentPane().add(label, gc);

    gc.gridy = 2;
    gc.anchor = GridBagConstraints.EAST;
    gc.gridwidth = 1;
    gc.insets = new Insets(10, 13, 0, 0);
    getContentPane().add(accountLbl, gc);

    gc.gridy = 3;
    getContentPane().add(passwordLbl, gc);

    // gridx is still RELATIVE here, so the box starts in column 0 and spans two columns; gridx
    // becomes 1 only afterwards, for the fields.
    gc.gridy = 4;
    gc.anchor = GridBagConstraints.CENTER;
    gc.gridwidth = 2;
    gc.insets = new Insets(10, 13, 0, 13);
    getContentPane().add(_cacheBox, gc);

    gc.gridy = 2;
    gc.gridx = 1;
    gc.anchor = GridBagConstraints.WEST;
    // Only the text fields get weight and horizontal fill, so any extra width goes to them.
    gc.weightx = 1.0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets(10, 10, 0, 13);
    getContentPane().add(_accountFld, gc);

    gc.gridy = 3;
    getContentPane().add(_passwordFld, gc);

    //build the buttons
    JButton OKBtn = new JButton(_i18N.getString("ok"));
    JButton CNCLBtn = new JButton(_i18N.getString("cancel"));

    OKBtn.setDefaultCapable(true);
    // Makes Enter trigger the OK handler and its validation.
    getRootPane().setDefaultButton(OKBtn);

    OKBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Input is checked after trimming, so an all-space account counts as empty; the handler
        // returns early, the dialog stays open and _selection is unchanged. The account is checked
        // first, so only one message appears at a time.
        if (_accountFld.getText().trim().length() == 0)
        {
          CoreOptionPane.showMessage(_thisDlg,
                                      _i18N.getString("invalidInputTitle"),
                                      _i18N.getString("invalidAccount"),
                                      JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        if (_passwordFld.getText().trim().length() == 0)
        {
          CoreOptionPane.showMessage(_thisDlg,
                                      _i18N.getString("invalidInputTitle"),
                                      _i18N.getString("invalidPassword"),
                                      JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        _selection = OK_SELECTED;
        hide();
      }
    });

    CNCLBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Leaves _selection as it is, which is CANCEL_SELECTED unless an earlier OK changed it.
        hide();
      }
    });

    JButton emailPasswordBtn = new JButton(_i18N.getString("emailPasswordBtn"));
    emailPasswordBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Prefilled with the name, account and email from the UserInfo passed to the constructor.
        EmailPasswordDialog dlg = new EmailPasswordDialog(
          new AccountManagerInfo(_userInfo.getName(),
                                 _userInfo.getAccount(),
                                 _userInfo.getEmail()),
          _parent);
        dlg.centerOnScreen();
        // The nested dialog reuses the outer OK_SELECTED constant. Its info is read before
        // dispose(), and it is disposed on both branches.
        if (dlg.showDlg() == OK_SELECTED)
        {
          final AccountManagerInfo acctMgrInfo = dlg.getAccountManagerInfo();
          dlg.dispose();

          //send server an request-reminder-password event
          //wrap in progress dialog

          final String guestName = "guest";
          final String guestValue = "guest";

System.out.println(
 "EmailPassword: got info:\n" + acctMgrInfo
);
          //follow with show progress msg while contacting server
          SwingWorker worker = new SwingWorker()
          {
            public Object construct()
            {
              CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("gettingEmailTitle"),
                                                              _i18N.getString("gettingEmailText"),
                                                              "",
                                                              1,
                                                              AccountPasswordDialog.this);
              // The progress dialog is created and shown from inside construct, and it is also
              // handed to the request event.
              dlg.setModal(true);
              dlg.showDialog(1, true);

              ModuleEvt reply = null;
              try
              {
                RequestPasswordsViaEmailEvt req =
                  new RequestPasswordsViaEmailEvt(_module, _serverId, _folderId, acctMgrInfo, guestName, guestValue, dlg);

                // Configured to post the single request and collect one
                // RequestPasswordsViaEmailRepEvt as its reply.
                EventSynchronizer synchronizer = new EventSynchronizer(_core, _module);
                synchronizer.addEventToPost(req);
                synchronizer.addExpectedReplyEvent(new RequestPasswordsViaEmailRepEvt());
                synchronizer.setNrExpectedReplies(1);
                synchronizer.setTimeout(-1);
                synchronizer.go(0L, 17);
                reply = synchronizer.getReplyEvent();
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
              }

              // Placed after the catch, so the progress dialog is disposed whether or not the
              // exchange succeeded.
              dlg.dispose();
              return (reply);
            }

            public void finished()
            {
              RequestPasswordsViaEmailRepEvt event = (RequestPasswordsViaEmailRepEvt) this.getValue();
              // A null reply means no event came back at all. A reply carrying _exception also
              // counts as an error, but only then can the server's text be appended.
              if (event == null || event._exception != null)
              {
                String msg = _i18N.getString("requestEmailErrorText");
                // The server's error text, when there is one, is appended to the localized prefix.
                if (event != null)
                  msg = msg + ResioXcpHelper.getErrorMsg(event._exception);
                CoreOptionPane.showMessage(AccountPasswordDialog.this,
                                           _i18N.getString("requestEmailErrorTitle"),
                                           msg,
                                           JOptionPane.ERROR_MESSAGE);
              }
              else
              {
                // An empty _h means nothing matched the submitted details. Otherwise the message
                // lists the map's key set in its toString form; for example, keys a and b give the
                // argument "[a, b]", in the map's own order.
                if (event._h.isEmpty())
                {
                  CoreOptionPane.showMessage(AccountPasswordDialog.this,
                                             _i18N.getString("noEmailMatchTitle"),
                                             _i18N.getString("noEmailMatchText"),
                                             JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                  String[] msgArgs = {event._h.keySet().toString()};
                  CoreOptionPane.showMessage(AccountPasswordDialog.this,
                                             _i18N.getString("emailResultTitle"),
                                             _i18N.getString("emailResultText",
                                                             msgArgs),
                                             JOptionPane.WARNING_MESSAGE);
                }
              }
            }
          };
          // Starts the background work, so the button handler returns at once while the progress
          // dialog runs.
          worker.start();
        }
        else
        {
          dlg.dispose();
        }
      }
    });

    // OK and Cancel sit side by side with a 10-pixel gap before Cancel.
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints bgc = new GridBagConstraints();
    buttonPanel.add(OKBtn, bgc);
    bgc.insets = new Insets(0, 10, 0, 0);
    bgc.gridx = 1;
    buttonPanel.add(CNCLBtn, bgc);

    gc.gridy = 5;
    gc.gridx = 0;
    gc.gridwidth = 2;
    gc.anchor = GridBagConstraints.SOUTHWEST;
    // Resets the fill and weight left over from the text fields, so the button keeps its preferred
    // size. Both the email button and the panel use row 5 spanning two columns, and the anchors
    // keep them apart at the left and right.
    gc.fill = GridBagConstraints.NONE;
    gc.weightx = 0.0;
    gc.insets = new Insets(10, 13, 13, 0);
    //the "Email Password" button is only usable when the server supports it
    emailPasswordBtn.setEnabled(_enableEmailPassword);
    getContentPane().add(emailPasswordBtn, gc);

    gc.anchor = GridBagConstraints.SOUTHEAST;
    gc.insets = new Insets(10, 10, 13, 13);
    getContentPane().add(buttonPanel, gc);

    //pack it invisibly
    pack();
  }

  /**
   * Inner modal form for name, user id and email, prefilled from an AccountManagerInfo. OK is
   * accepted once any one field is non-blank. It relies on the outer dialog's _i18N and _thisDlg,
   * so it exists only inside an AccountPasswordDialog.
   */
  private class EmailPasswordDialog extends CoreDialog
  {
    /**
     * Shadows the outer _selection; this one belongs to the email form alone and starts at cancel.
     */
    private int _selection = CANCEL_SELECTED;
    private JTextField _nameFld;
    private JTextField _userIdFld;
    private JTextField _emailFld;

    /**
     * Constructor.
     */

    public EmailPasswordDialog(AccountManagerInfo acctMgrInfo, CoreWnd parentWnd)
    {
      super(parentWnd);
      setModal(true);

      setTitle(_i18N.getString("emailPasswordTitle"));
      getContentPane().setLayout(new GridBagLayout());

      JLabel nameLbl = new JLabel(_i18N.getString("name"));
      JLabel userIdLbl = new JLabel(_i18N.getString("userId"));
      JLabel emailLbl = new JLabel(_i18N.getString("email"));

      _nameFld = new JTextField(acctMgrInfo._name);
      _userIdFld = new JTextField(acctMgrInfo._account);
      _emailFld = new JTextField(acctMgrInfo._email);

      //build text label
      CoreProgressDialog.ExtendedJWrappingLabel label = new CoreProgressDialog.ExtendedJWrappingLabel();
      label.setText(_i18N.getString("emailPasswordTxt"));

      //build the buttons
      JButton OKBtn = new JButton(_i18N.getString("ok"));
      JButton CNCLBtn = new JButton(_i18N.getString("cancel"));

      OKBtn.setDefaultCapable(true);
      getRootPane().setDefaultButton(OKBtn);

      OKBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Rejected only when all three fields are blank after trimming; for example, an email
          // alone is enough.
          if (_nameFld.getText().trim().length() == 0
              && _userIdFld.getText().trim().length() == 0
              && _emailFld.getText().trim().length() == 0)
          {
            CoreOptionPane.showMessage(_thisDlg,
                                       _i18N.getString("invalidInputTitle"),
                                       _i18N.getString("acctMgrInfoEmpty"),
                                       JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          _selection = OK_SELECTED;
          hide();
        }
      });

      CNCLBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          hide();
        }
      });

      //lay things out
      GridBagConstraints gc = new GridBagConstraints();
      // Same grid scheme as the outer dialog, with three label/field rows (2 to 4) below the
      // explanatory text.
      gc.anchor = GridBagConstraints.WEST;
      gc.gridwidth = 2;
      gc.insets = new Insets(13,13,0,13);
      getContentPane().add(label, gc);

      gc.gridy = 2;
      gc.anchor = GridBagConstraints.EAST;
      gc.gridwidth = 1;
      gc.insets = new Insets(10,13,0,0);
      getContentPane().add(nameLbl, gc);

      gc.gridy = 3;
      getContentPane().add(userIdLbl, gc);

      gc.gridy = 4;
      getContentPane().add(emailLbl, gc);

      gc.gridy = 2;
      gc.gridx = 1;
      gc.anchor = GridBagConstraints.WEST;
      gc.weightx = 1.0;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.insets = new Insets(10,10,0,13);
      getContentPane().add(_nameFld, gc);

      gc.gridy = 3;
      getContentPane().add(_userIdFld, gc);

      gc.gridy = 4;
      getContentPane().add(_emailFld, gc);

      JPanel buttonPanel = new JPanel(new GridBagLayout());
      GridBagConstraints bgc = new GridBagConstraints();
      buttonPanel.add(OKBtn, bgc);
      bgc.insets = new Insets(0,10,0,0);
      bgc.gridx = 1;
      buttonPanel.add(CNCLBtn, bgc);

      gc.gridy = 5;
      gc.gridx = 0;
      gc.gridwidth = 2;
      gc.fill = GridBagConstraints.NONE;
      // A single anchored panel in row 5, with fill NONE so the buttons are not stretched.
      gc.anchor = GridBagConstraints.SOUTHEAST;
      gc.insets = new Insets(10,13,13,13);
      getContentPane().add(buttonPanel, gc);

      //pack it
      pack();
    }

    /**
     * Shows the dialog as modal and provides user entered information
     */

    public int showDlg()
    {
      // Blocks while the dialog is modal and returns this dialog's own selection.
      show();
      return _selection;
    }

    /**
     * Return an AccountManagerInfo with values entered by the user.
     */

    public AccountManagerInfo getAccountManagerInfo()
    {
      // Values are trimmed but may be empty, since OK needs only one non-blank field.
      return new AccountManagerInfo(_nameFld.getText().trim(),
                                    _userIdFld.getText().trim(),
                                    _emailFld.getText().trim());
    }

  }

}
