package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A dialog with a text fields to set up server configuration.
 */

public class ServerDialog extends CoreDialog
{
  /**
   * Creates a new <code>ServerDialog</code> instance.
   *
   * @param parentDlg the <code>CoreDialog</code>
   * @param title the title.
   */

  public ServerDialog(CoreDialog parentDlg, String title)
  { super(parentDlg, title, true);    
    initDialog();
  }

  /**
   * Creates a new <code>ServerDialog</code> instance.
   *
   * @param parent the <code>CoreWnd</code>
   * @param title the title.
   */

  public ServerDialog(CoreWnd parent, String title)
  { super(parent, title, true);    
    initDialog();
  }
  
  /**
   * Builds the panel, the OK/Cancel row and the button wiring; both constructors call it right
   * after the modal super call.
   */
  private void initDialog()  
  { _i18n = new I18N("nlk.placeManager.encodings.ServerDialog");
    _privatePlacePanel = new MyPrivatePlacePanel();
    _privatePlacePanel.setBorder(new EmptyBorder(new Insets(13, 13, 13, 13)));

    _okBtn = new JButton(_i18n.getString("okDlgBtn"));
    _cancelBtn = new JButton(_i18n.getString("cancelDlgBtn"));
    GridBagConstraints constraints = new GridBagConstraints();

    // OK starts disabled and is only enabled by the panel through enableOKBtn, so Enter or a click
    // does nothing until the panel allows it.
    _okBtn.setEnabled(false);
    constraints.weightx = 0;
    JPanel btnPnl = new JPanel(new GridBagLayout());

    //Adding the ok button.
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(0,0,0,5);
    constraints.gridy = 0;
    constraints.gridx = 0;
    btnPnl.add(_okBtn, constraints);

    //Adding the cancel button.
    constraints.gridx = 1;
    constraints.insets = new Insets(0,5,0,0);
    btnPnl.add(_cancelBtn, constraints);

    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(5,0,0,0);
    constraints.gridx = 1;
    // The button row goes into the panel's own grid at column 1, row 4, aligned right.
    constraints.gridy = 4;

    _privatePlacePanel.add(btnPnl, constraints);

    // Cancel never touches _option, so showDialog returns NONE.
    _cancelBtn.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent evt)
      { _okBtn.setEnabled(false);
        setVisible(false);
      }
    });

    _okBtn.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent evt)
      { doOK();
      }
    });

    //Sets render of this button as the default and selected.
    _okBtn.setDefaultCapable(true);
    // Enter triggers the OK button, which still goes through doOK validation.
    this.getRootPane().setDefaultButton(_okBtn);
    setContentPane(_privatePlacePanel);
    pack();
  }

  public String getInetHostName()
  { return _privatePlacePanel.getInetHostName();
  }

  public void setInetHostName(String inetHostName)
  { _privatePlacePanel.setInetHostName(inetHostName);
  }

  public int getPort()
  { return _privatePlacePanel.getPort();
  }

  public void setPort(int port)
  { _privatePlacePanel.setPort(port);
  }

  public int getWebServerPort()
  { return _privatePlacePanel.getWebServerPort();
  }

  public void setWebServerPort(int port)
  { _privatePlacePanel.setWebServerPort(port);
  }

  /**
    * Shows the dialog and returns the option OK_OPTION if the user accepts the change.
    * If the user does not accept the dialog the return value is NONE.
    *
    * @return the option OK_OPTION if the user accepts the change.
    * If the user does not accept the dialog the return value is NONE.
    */
  public int showDialog()
  { SysUtils.centerDialog(this);
    // Resetting the panel and _option before each show keeps an earlier OK from leaking into this
    // call.
    _privatePlacePanel.reset();
    _option = NONE;
    // The dialog is modal, so this blocks until a button hides it; _option is read only
    // afterwards.
    this.setVisible(true);
    return _option;
  }

  /**
   * Closes only when the panel's values validate; otherwise the dialog stays open with _option
   * still NONE.
   */
  private void doOK()
  { if(_privatePlacePanel.validateValues())
    { _okBtn.setEnabled(false);
      _option = OK_OPTION;
      setVisible(false);
    }
  }
  
  /**
   * Constant that indicates that the user cancelled the dialog or nothing has been selected.
   */
  public final static int NONE = 0;

  /**
    * Constant that indicates that the user pressed the ok button.
    */
  public final static int OK_OPTION = 1;

  private JButton _okBtn;
  private JButton _cancelBtn;
  private I18N _i18n;
  private int _option;
  private MyPrivatePlacePanel _privatePlacePanel; 

  /**
   * Connects the panel's hooks to this dialog's OK button and validation.
   */
  private class MyPrivatePlacePanel extends nlk.placeManager.gui.PrivatePlacePanel
  { 
    protected void enableOKBtn(boolean enabled)
    { _okBtn.setEnabled(enabled);
    }

    protected void doOK()
    { ServerDialog.this.doOK();
    }
  }
}
