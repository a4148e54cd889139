/*
 * Edits the place manager module's settings: a scope string, two polling periods entered in
 * minutes, and security options (SSL only and PKI parameters) chosen in a nested modal dialog. The
 * constructor builds the controls. initializeValues then copies the module's current values into
 * the fields and into the working copies _sslOnly and _pkiParams. When the hosting dialog
 * confirms, okSelected calls applyChanges. That pushes everything back to the module, stores
 * changed PKI parameters in the settings and resets the default socket factories. It also
 * refreshes the module when the scope or a period changed. The intended call order is constructor,
 * initializeValues, then okSelected.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;
import nlk.resio.RequestHandler;
import nlk.util.CMapSettings;
import nlk.util.GeneralUtils;
import nlk.util.IntegerTextField;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.CustomSSLSocketFactory;
import us.quadenia.net.ssl.PKIParams;

public class SettingsProfilePanel extends ProfilePanel
{ 
  /**
   * Rejects any other module type up front, because every setting is read from and written to
   * PlaceManagerMod-specific methods.
   */
  public SettingsProfilePanel(Module module, CMapSettings cmapSettings)
  { if( !(module instanceof PlaceManagerMod) )
      throw new IllegalArgumentException("module must be an instance of PlaceManagerMod");
    _pmm = (PlaceManagerMod) module;
    _cmapSettings = cmapSettings;
    // Must be read before initComponents, because it decides whether the scope appears as an
    // editable text field or as a quoted read-only label, and which layout branch is used.
    _isPublicRelease = _pmm.isPublicVersion();   
    setLayout(new GridBagLayout());
    setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));
   
    initComponents();
  }
  
  /**
   * Loads the module state into the panel. It must run before applyChanges and before the security
   * button is used, since it sets the period snapshots used for change detection and the parent
   * dialog the security dialog is opened from.
   */
  public void initializeValues(CoreDialog parentDlg)
  { _parentDlg = parentDlg;
    setScope(_pmm.getScope());
    _oldLocationPeriod = _pmm.getLocationPeriod();
    _oldStatusPeriod = _pmm.getStatusPeriod();
    // Periods are kept by the module in the units of getLocationPeriod and shown here in minutes;
    // the setters also update the singular or plural unit label.
    setLocationPeriod(PlaceManagerMod.millisToMinutes(_oldLocationPeriod));
    setStatusPeriod(PlaceManagerMod.millisToMinutes(_oldStatusPeriod));
    _sslOnly = _pmm.getSecureMode();
    if(_sslOnlyBox!= null)
      _sslOnlyBox.setSelected(_sslOnly);
    // The PKI parameters come from the stored settings rather than the module. The change flag is
    // cleared so that they are only written back if the security dialog is accepted again.
    _pkiParams = PKIParams.getPKIParams(_cmapSettings);
    _pkiParamsChanged = false;
  }
  
  /**
   * Every setting except the PKI parameters is pushed to the module on each call, changed or not.
   * The module refresh happens only when the scope or either period differs from what
   * initializeValues loaded.
   */
  public void applyChanges()
  { boolean refresh = false;
    // getScope trims the field, so adding only leading or trailing spaces does not count as a
    // scope change.
    if(!(_pmm.getScope().equals(getScope())))
    { String newScope = getScope();      
      _pmm.setScope(newScope);
      refresh = true;
    }
    // Converted back to the module's units so they can be compared with the snapshots taken in
    // initializeValues.
    long locationPeriod = PlaceManagerMod.minutesToMillis(getLocationPeriod());
    long statusPeriod = PlaceManagerMod.minutesToMillis(getStatusPeriod());
    _pmm.setTimerPeriods(locationPeriod, statusPeriod);
    _pmm.setSecureMode(_sslOnly);
    // Set only when the security dialog was closed with OK, so an unchanged configuration is not
    // rewritten to the settings.
    if(_pkiParamsChanged)
    { PKIParams.putPKIParams(_pkiParams, _cmapSettings);
      // A null value means PKI was switched off in the security dialog, so HTTPS falls back to the
      // non-authenticating factory.
      if(_pkiParams == null)
      { RequestHandler.setDefaultSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSSLSocketFactory());
      }
      else
      { RequestHandler.setDefaultSocketFactory();
        // If the authenticated factory cannot be built the user is warned; the params are already
        // stored above.
        try
        { HttpsURLConnection.setDefaultSSLSocketFactory(new AuthenticatedSocketFactory(_pkiParams));
        }
        catch(Exception ex)
        { ex.printStackTrace();
          CoreOptionPane.showMessageDialog(this, ex.getMessage(), _i18n.getString("securitySettingsErrorTitle"), JOptionPane.WARNING_MESSAGE);
        }
      }
    }    
    // For example, if the module loaded 30 minutes for locations and the field still reads 30,
    // this comparison is equal and does not by itself trigger a refresh.
    if(locationPeriod !=  _oldLocationPeriod || statusPeriod != _oldStatusPeriod)
      refresh = true;   
    if(refresh)    
      _pmm.refresh(); 
  }
  
  /**
   * The hosting profile dialog calls this on OK; all work happens in applyChanges, and no module
   * event is returned.
   */
  public ModuleEvt okSelected(CoreDialog dialog) throws Exception
  { applyChanges();
    return null;
  }  
  
  public int getLocationPeriod()
  { return _locationPeriodFld.getValue();
  }

  /**
   * Updating the label here keeps "minute" or "minutes" correct when the value is set from code
   * rather than typed.
   */
  public void setLocationPeriod(int locationPeriod)
  { _locationPeriodFld.setText(locationPeriod + "");
    updateLocationPeriodChanged();
  }

  public int getStatusPeriod()
  { return _statusPeriodFld.getValue();
  }

  public void setStatusPeriod(int statusPeriod)
  { _statusPeriodFld.setText(statusPeriod + "");
    updateStatusPeriodChanged();
  }

  /**
   * The result is trimmed; for example, "  west " is returned as "west". In read-only mode it
   * returns the stored text, without the display quotes.
   */
  public String getScope()
  { return _scopeFld.getText().trim();
  }

  public void setScope(String scopeSt)
  { _scopeFld.setText(scopeSt);
  }
  
  public boolean getSSLOnly()
  { return _sslOnly;
  }
  
  /**
   * Resets only the panel's controls and working copies; nothing reaches the module until
   * applyChanges. Clearing _pkiParams does not set _pkiParamsChanged, so the null is stored only
   * if the security dialog was accepted earlier in this session.
   */
  private void setDefaults() 
  { //30 minutes for locations, 15 minutes for status
    setLocationPeriod(PlaceManagerMod.millisToMinutes(1800000));
    setStatusPeriod(PlaceManagerMod.millisToMinutes(900000));
    setScope(_pmm.getDefaultScope());
    _sslOnly = false;
    _pkiParams = null;
  }

  private void initComponents()
  {
    JPanel locationPnl = new JPanel();
    locationPnl.setLayout(new GridBagLayout());
    JLabel locationLbl = new JLabel(_i18n.getString("newPlacesLbl"));
    _locationPeriodFld = new IntegerTextField(_i18n, 0, 3);
    // Re-evaluates the unit label after each key release, so typing "1" shows "minute" and typing
    // a second digit switches it back to "minutes".
    _locationPeriodFld.addKeyListener(new KeyAdapter()
    { public void keyReleased(KeyEvent evt)
      {  updateLocationPeriodChanged();
      }
    });
    _locationPeriodFld.setHorizontalAlignment(JTextField.RIGHT);
    _newMin = new JLabel(" " + _i18n.getString("minutes"));

    JPanel statusPnl = new JPanel();
    statusPnl.setLayout(new GridBagLayout());
    JLabel statusLbl = new JLabel(_i18n.getString("statusLbl"));
    _statusPeriodFld = new IntegerTextField(_i18n, 0, 3);
    _statusPeriodFld.addKeyListener(new KeyAdapter()
    { public void keyReleased(KeyEvent evt)
      {  updateStatusPeriodChanged();
      }
    });
    _statusPeriodFld.setHorizontalAlignment(JTextField.RIGHT);
    _statusMin = new JLabel(" " + _i18n.getString("minutes"));
    
    JPanel scopePnl = new JPanel();
    scopePnl.setLayout(new GridBagLayout());
    JLabel scopeLbl = new JLabel(_i18n.getString("scopeLbl"));
    // The scope is editable only when the module is not the public version; otherwise it is shown
    // as a label.
    _scopeFld = new MyTextField(!_isPublicRelease);
    // In the editable case the field is given a height of 21 while keeping its current width.
    if(!_isPublicRelease)
      _scopeFld.getComponent().setSize(_scopeFld.getComponent().getWidth(), 21);
    JLabel afterLbl = new JLabel( _i18n.getString("scopeAfterLbl"));
    JLabel underLbl = new JLabel( _i18n.getString("scopeUnderLbl"));
    underLbl.setFont(GeneralUtils.FONT_TAHOMA_9);
    
    JButton securityBtn = new JButton(_i18n.getString("securityBtn"));
    // Opens a modal security dialog seeded with the current working copies. showDlg blocks until
    // it is hidden. Only on OK are the results copied back and marked as changed; cancel leaves
    // the working copies untouched. The module itself is not touched until applyChanges.
    securityBtn.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent evt)
      { SecuritySettingsDialog securityDlg = new SecuritySettingsDialog(_sslOnly, _pkiParams, _cmapSettings, _parentDlg.getParentWnd());
        SysUtils.centerDialog(securityDlg);
        if(securityDlg.showDlg()==SecuritySettingsDialog.OK_SELECTED)
        { _sslOnly = securityDlg.getSSLOnly();
          _pkiParams = securityDlg.getPKIParams();
          _pkiParamsChanged = true;
        }
      }
    });
    
    _defaultBtn = new JButton(_i18n.getString("defaultBtn"));
    _defaultBtn.setMargin(new Insets(_defaultBtn.getMargin().top, 14, _defaultBtn.getMargin().bottom, 14));
    _defaultBtn.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent evt)
      { setDefaults();
      }
    });
    
    //Add the labels and textfields to the panel
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = constraints.HORIZONTAL;
    constraints.anchor = constraints.NORTHWEST;  
    constraints.insets = new Insets(0,0,0,5); //sets the distance between the components
    
    scopePnl.add(scopeLbl, constraints);
    // Public version: label, quoted scope and trailing label sit on one row, and the trailing
    // label takes the extra width. Otherwise the text field takes the width and a small
    // explanatory label is placed under it in the second column.
    if(_isPublicRelease)
    { constraints.insets = new Insets(0,0,0,0);
      scopePnl.add(_scopeFld.getComponent(), constraints);
      constraints.weightx = 1;
      constraints.anchor = constraints.WEST;    
      constraints.insets = new Insets(0,5,0,0);
      scopePnl.add(afterLbl, constraints);
    }
    else
    { constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      constraints.insets = new Insets(0,0,0,0);
      scopePnl.add(_scopeFld.getComponent(), constraints);
      constraints.insets = new Insets(0,5,0,0);
      scopePnl.add(afterLbl, constraints); 
      constraints.gridy = 1;
      constraints.gridx = 1;
      constraints.insets = new Insets(5,0,0,0);
      scopePnl.add(underLbl, constraints);   
    }
    
    GridBagConstraints locationConstraints = new GridBagConstraints();
    locationConstraints.anchor = locationConstraints.NORTHWEST;
    locationConstraints.weighty = 1.0;  
    locationConstraints.insets = new Insets(0,0,0,5); //sets the distance between the components
    
    locationPnl.add(locationLbl, locationConstraints);    
    locationPnl.add(_locationPeriodFld, locationConstraints);

    // Giving the unit label the remaining row and column with weight 1 pushes all spare width to
    // its right, so the label and field stay packed on the left.
    locationConstraints.gridheight=GridBagConstraints.REMAINDER;
    locationConstraints.gridwidth=GridBagConstraints.REMAINDER;
    locationConstraints.weightx = 1;
    locationConstraints.weighty = 1;
    locationConstraints.insets = new Insets(0,0,0,0);
    locationPnl.add(_newMin, locationConstraints);
    
    GridBagConstraints statusConstraints = new GridBagConstraints();
    statusConstraints.anchor = statusConstraints.NORTHWEST;
    statusConstraints.weighty = 1.0;  
    statusConstraints.insets = new Insets(0,0,0,5); //sets the distance between the components
    
    statusPnl.add(statusLbl, statusConstraints);
    statusPnl.add(_statusPeriodFld, statusConstraints);
    statusConstraints.gridheight=GridBagConstraints.REMAINDER;
    statusConstraints.gridwidth=GridBagConstraints.REMAINDER;
    statusConstraints.weightx = 1;
    statusConstraints.weighty = 1;  
    statusConstraints.insets = new Insets(0,0,0,0);
    statusPnl.add(_statusMin, statusConstraints);
    
    //Set the GUI for the Check Interval in the screen
    JPanel checkPnl= new JPanel();
    checkPnl.setLayout(new GridBagLayout());
	checkPnl.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(" "+ _i18n.getString("checkTitle")),
      BorderFactory.createEmptyBorder(13, 13, 13, 13)));

    //Add the contents of the GUI elements in for the check interval section box.
    //Set the location of the resources in the GUI
    GridBagConstraints checkConstraints = new GridBagConstraints();
    
    // The scope, location and status rows are stacked in one column; rows after the first get a
    // 10-pixel top gap.
    checkConstraints.gridy = 0;
    checkConstraints.anchor = GridBagConstraints.NORTHWEST;
    checkConstraints.fill = GridBagConstraints.HORIZONTAL;
    checkConstraints.weightx = 1;
    checkPnl.add(scopePnl, checkConstraints);
    checkConstraints.gridy++;
    checkConstraints.insets = new Insets(10, 0, 0, 0);
    checkPnl.add(locationPnl, checkConstraints);
    checkConstraints.gridy++;    
    checkPnl.add(statusPnl, checkConstraints);
    
    GridBagConstraints btnPnlConstraints = new GridBagConstraints();
    btnPnlConstraints.gridx = 0;
    btnPnlConstraints.gridwidth = 2;

    btnPnlConstraints.anchor = GridBagConstraints.CENTER;
    btnPnlConstraints.fill = GridBagConstraints.BOTH;
    btnPnlConstraints.weightx = 1;
    btnPnlConstraints.weighty = 1;
    btnPnlConstraints.gridy = 0;
    // The bordered settings box spans both columns of the panel and absorbs all extra space,
    // leaving the button row at its natural height.
    add(checkPnl, btnPnlConstraints);

    btnPnlConstraints.anchor = GridBagConstraints.WEST;
    btnPnlConstraints.fill = GridBagConstraints.NONE;
    btnPnlConstraints.weighty = 0;
    btnPnlConstraints.weightx = 0;
    btnPnlConstraints.gridy++;
    btnPnlConstraints.insets = new Insets(7, 0, 0, 0);
    btnPnlConstraints.gridwidth = 1;
    // Security button on the left in column 0, defaults button right-aligned in column 1 of the
    // same row.
    add(securityBtn, btnPnlConstraints);
    btnPnlConstraints.gridx = 1;
    btnPnlConstraints.anchor = GridBagConstraints.EAST;
    add(_defaultBtn, btnPnlConstraints);

  }

  /**
   * A value of exactly 1 uses the singular text; any other value, including 0, uses the plural.
   */
  private void updateLocationPeriodChanged()
  { if(_locationPeriodFld.getValue() == 1)
      _newMin.setText(" " + _i18n.getString("minute"));
    else
      _newMin.setText(" " + _i18n.getString("minutes"));

  }
    
  private void updateStatusPeriodChanged()    
  { if(_statusPeriodFld.getValue() == 1)
      _statusMin.setText(" " + _i18n.getString("minute"));
    else
      _statusMin.setText(" " + _i18n.getString("minutes"));
  }
  
  /**
   * Static so the static nested security dialog can use the same resource bundle; it is
   * initialised at class load, before the constructor calls initComponents.
   */
  private static I18N _i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
  private boolean _isPublicRelease;    
  private JLabel _newMin, _statusMin;
  private MyTextField _scopeFld;
  private JButton _defaultBtn;
  /**
   * Working copy of the SSL-only choice, changed by the security dialog or by setDefaults and
   * applied to the module in applyChanges.
   */
  private boolean _sslOnly;
  private PKIParams _pkiParams;
  private IntegerTextField _locationPeriodFld, _statusPeriodFld;
  private CoreDialog _parentDlg;
  private PlaceManagerMod _pmm;
  /**
   * Snapshots from initializeValues, in the module's units, used only to decide whether
   * applyChanges must refresh the module.
   */
  private int _oldLocationPeriod, _oldStatusPeriod;
  private CMapSettings _cmapSettings;
  private JCheckBox _sslOnlyBox;
  private boolean _pkiParamsChanged = false;
    
  /**
   * Wraps either a JTextField or a JLabel, chosen once in the constructor, behind one text
   * interface so the rest of the panel does not need to know which mode is active.
   */
  private class MyTextField  
  { public MyTextField(boolean isEditable)
    { _isEditable = isEditable;
      if(_isEditable)
        _editableFld = new JTextField();
      else
        _nonEditableFld = new JLabel();
      // Starts empty so getText in label mode returns an empty string before the first setText.
      _text = "";
    } 
    
    public JComponent getComponent()
    { if(_isEditable)
        return _editableFld;
      return _nonEditableFld; 
    }
    
    public void setText(String text)
    { _text = text;
      if(_isEditable)
        _editableFld.setText(_text);
      else
        _nonEditableFld.setText("\"" +_text + "\"");
    }
    
    public String getText()
    { if(_isEditable)
        return _editableFld.getText();
      return _text;  
    }
    
    private boolean _isEditable;
    private JTextField _editableFld;
    private JLabel _nonEditableFld;
    private String _text;    
  }
  
 /**
  * A dialog to set up the security settings.
  */

  public static class SecuritySettingsDialog extends JDialog  
  { /**   
    * Constant returned by the showDlg method to indicate that the ok button was selected. 
    */
    public static final int OK_SELECTED = 1;  
    
   /**   
    * Constant returned by the showDlg method to indicate that the cancel button was selected. 
    */
    public static final int CANCEL_SELECTED = 0;  
    
   /** Creates new SecuritySettingsDialog */
    public SecuritySettingsDialog(boolean sslOnly, PKIParams pkiParams, CMapSettings cmapSettings, CoreWnd parent)
    { this(sslOnly, pkiParams, cmapSettings, parent.getDialogParentFrame());
    }
    
   /** Creates new SecuritySettingsDialog */
    public SecuritySettingsDialog(boolean sslOnly, PKIParams pkiParams, CMapSettings cmapSettings, JFrame parent)
    { super(parent);    
      // Modal, so showDlg does not return until OK or Cancel hides the dialog.
      setModal(true);
      getContentPane().setLayout(new GridBagLayout());
      setTitle(_i18n.getString("securitySettingsTitle"));
      _sslOnlyBox = new JCheckBox(_i18n.getString("sslOnly"));
      _enablePKIBox = new JCheckBox(_i18n.getString("enablePKI"));
      // Keeps the PKI panel enabled exactly while the PKI box is checked.
      _enablePKIBox.addItemListener(new ItemListener()
      { public void itemStateChanged(ItemEvent evt)
        { _pkiConfig.setEnabled(_enablePKIBox.isSelected());
        }
      }); 
      _pkiConfig = new PKIConfigPanel(cmapSettings, parent);
      // Starts disabled. If non-null parameters are passed, setPKIParams below checks the box,
      // which fires the item listener and enables the panel.
      _pkiConfig.setEnabled(false);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = 0;
      constraints.gridy = 0;
      JPanel btnPnl = new JPanel(new GridBagLayout());          
      JButton okBtn = new JButton(_i18n.getString("ok"));
      okBtn.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent evt)
        { doOKSelected();
        }
      });
      JButton cancelBtn = new JButton(_i18n.getString("cancel"));
      cancelBtn.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent evt)
        { _selection = CANCEL_SELECTED;
          setVisible(false);
        }
      });
      btnPnl.add(okBtn, constraints);
      constraints.gridx = 1;
      constraints.insets = new Insets(0, 10, 0, 0);
      btnPnl.add(cancelBtn, constraints);
      constraints.gridx = 0;
      constraints.insets = new Insets(13, 13, 5, 13);
      getContentPane().add(_sslOnlyBox, constraints);
      constraints.gridy++;
      constraints.insets = new Insets(5, 13, 5, 13);
      getContentPane().add(_enablePKIBox, constraints);
      constraints.gridy++;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.insets = new Insets(5, 35, 5, 13);
      getContentPane().add(_pkiConfig, constraints);
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.gridy++;
      constraints.anchor = GridBagConstraints.SOUTHEAST;
      constraints.insets = new Insets(5, 13, 13, 13);
      getContentPane().add(btnPnl, constraints);
      setSSLOnly(sslOnly);
      setPKIParams(pkiParams);
      pack();
    }
    
   /**
    * Shows the dialog. 
    */
    public int showDlg()
    { setVisible(true);
      // Read after the modal show returns; it still holds CANCEL_SELECTED if the window was closed
      // without pressing OK.
      return _selection;
    }
    
   /**   
    * Returns <code>true</code> if traffic is SSL only.
    *
    * @return returns <code>true</code> if traffic is SSL only.
    */
    public boolean getSSLOnly()
    { return _sslOnlyBox.isSelected();
    } 
    
   /**   
    * Sets if traffic is SSL only.
    *
    * @param sslOnly if traffic is SSL only. 
    */
    public void setSSLOnly(boolean sslOnly)
    { _sslOnlyBox.setSelected(sslOnly);
    }    
    
   /**   
    * Gets the current PKI Cofiguration object.
    *
    * @return the current PKI Cofiguration object.
    */
    public PKIParams getPKIParams()
    { return _pkiParams;
    }
    
   /**   
    * Sets the current PKI Cofiguration object.
    *
    * @param pkiParams the current PKI Cofiguration object. 
    */
    public void setPKIParams(PKIParams pkiParams)
    { if(pkiParams != null)
        _enablePKIBox.setSelected(true);
      else
        _enablePKIBox.setSelected(false);
      // The object is passed to the panel but not stored in _pkiParams. getPKIParams therefore
      // returns only what doOKSelected captured, or null before OK.
      _pkiConfig.setPKIParams(pkiParams);
    }
    
    /**
     * Defaults to cancel, so a fresh dialog closed by any means other than OK reports
     * CANCEL_SELECTED.
     */
    private int _selection = CANCEL_SELECTED;
    private JCheckBox _sslOnlyBox;    
    private JCheckBox _enablePKIBox;
    private PKIConfigPanel _pkiConfig;
    private PKIParams _pkiParams = null;
    
    /**
     * With PKI enabled, the parameters are read from the panel. If that throws, a warning is shown
     * and the method returns, leaving the dialog open and the selection unchanged. With PKI
     * disabled, the result is null, which applyChanges treats as switching PKI off.
     */
    public void doOKSelected()
    { if(_enablePKIBox.isSelected())
      { try
        { _pkiParams = _pkiConfig.getPKIParams(); 
        }
        catch(Exception ex)
        { CoreOptionPane.showMessageDialog(this, ex.getMessage(), _i18n.getString("securitySettingsErrorTitle"), JOptionPane.WARNING_MESSAGE);
          return;
        }
      }
      else
        _pkiParams = null;
      _selection = OK_SELECTED;
      setVisible(false);
    }
  }    
}
