/*
 * A modal dialog that lets the user pick the options for an OWL import through seven checkboxes
 * and close it with Ok or Cancel. The chosen values live in static flags, so each new dialog
 * starts with the choices last confirmed in the same JVM. Ok copies every checkbox state into
 * those flags, marks the dialog as okayed and hides it. Cancel hides it and leaves the flags as
 * they were. Because the dialog is modal, the code that shows it waits until one of the buttons
 * hides it, and can then read _okayed and the flags.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

public class ImportOptionsDlg extends JDialog {

  /**
   * Shared by every instance and written only by the Ok handler; they also seed the checkboxes
   * when the next dialog is built.
   */
  static boolean _clone = true, 
      _hideResourceTypes=true,
      _applyCodeConventions = true,
      _separateClassHierarchy=true,
      _excludeImports = true,
      _openText=false,
      _splitMap = false;

  JButton _okButton, _cancelButton;

  JCheckBox _excludeImportsChkBox,
      _cloneChkBox,
      _hideResourceTypesChkBox,
      _separateClassHChkBox,
      _applyCodeConvChkBox,
      _openTextChkBox,
      _splitMapChkBox;

  /**
   * True only after Ok; Cancel resets it to false, so it reflects the last button pressed.
   */
  boolean _okayed;
  OWLImportMod _mod;
  JFrame _pframe;
  final Insets PBUTTON_TXT_INSETS = new Insets(1,12,1,12);
  
  /**
   * Builds no components, so every widget field stays null.
   */
  public ImportOptionsDlg() {
    
  }
  
  public ImportOptionsDlg(JFrame pframe, final OWLImportMod mod) {

    super(pframe);
    _pframe = pframe;
    _mod = mod;

    Font f = GeneralUtils.FONT_TAHOMA_11; 

    _okButton = new JButton("Ok"); _cancelButton = new JButton("Cancel");
    _okButton.setMargin(PBUTTON_TXT_INSETS);
    _cancelButton.setMargin(PBUTTON_TXT_INSETS);
    _okButton.setFont(f); _cancelButton.setFont(f);

    // The handler reads the checkbox fields only when clicked, so registering it before those
    // boxes are created further down is fine.
    _okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _excludeImports = _excludeImportsChkBox.isSelected();
        _clone = _cloneChkBox.isSelected();
        _hideResourceTypes = _hideResourceTypesChkBox.isSelected();
        _applyCodeConventions = _applyCodeConvChkBox.isSelected();
        _separateClassHierarchy = _separateClassHChkBox.isSelected();
        _openText = _openTextChkBox.isSelected();
        _splitMap = _splitMapChkBox.isSelected();

        _okayed = true;
        ImportOptionsDlg.this.setVisible(false);
      }
    });

    // Closing without Ok leaves every static flag unchanged, so the next dialog shows the previous
    // choices again.
    _cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okayed = false;
        ImportOptionsDlg.this.setVisible(false);
      }
    });


    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

    // Each box starts from the matching static flag, not from a fixed default.
    _excludeImportsChkBox = new JCheckBox("Exclude imports",_excludeImports);
    _cloneChkBox = new JCheckBox("Enable cloning of nodes",_clone);
    _hideResourceTypesChkBox = new JCheckBox("Hide resource typetags",_hideResourceTypes);
    
    _separateClassHChkBox = new JCheckBox("Separate Class Hierarchy",_separateClassHierarchy);
    _applyCodeConvChkBox = new JCheckBox("Apply Code simplifications",_applyCodeConventions);
    _openTextChkBox = new JCheckBox("Open XML Text file",_openText);
    _splitMapChkBox = new JCheckBox("Split into separate maps ",_splitMap);

    optionsPanel.add(_excludeImportsChkBox);
    optionsPanel.add(_cloneChkBox);
    optionsPanel.add(_hideResourceTypesChkBox);
    optionsPanel.add(_separateClassHChkBox);
    optionsPanel.add(_applyCodeConvChkBox);
    optionsPanel.add(_openTextChkBox);
    optionsPanel.add(_splitMapChkBox);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
    buttonPanel.add(_okButton);
    // An empty label with a 12-pixel left border puts a gap between the two buttons.
    JLabel spc = new JLabel(""); spc.setBorder(new EmptyBorder(0,12,0,0));
    buttonPanel.add(spc);
    buttonPanel.add(_cancelButton);
    buttonPanel.setBorder(new EmptyBorder(18,0,8,0));

    JPanel actuall = new JPanel();
    GridBagConstraints gc = new GridBagConstraints();
    actuall.setLayout(new GridBagLayout());
    // Grid row 0 holds the options and row 1 holds the buttons, anchored to the right with no
    // stretching.
    gc.anchor = GridBagConstraints.CENTER;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridx = 0; gc.gridy=0; gc.gridwidth=1;
    actuall.add(optionsPanel,gc);
    gc.gridwidth=1; gc.gridy = 1; gc.gridx=0;
    gc.anchor = GridBagConstraints.EAST;
    gc.fill = GridBagConstraints.NONE;
    actuall.add(buttonPanel,gc);
    actuall.setBorder(new EmptyBorder(18,12,0,12));


    setTitle("OWL Import Options"); setContentPane(actuall);
    // Modal, so setVisible(true) blocks the caller until Ok or Cancel calls setVisible(false).
    setModal(true); setResizable(false); setLocationRelativeTo(getParent());
    // Pressing Enter anywhere in the dialog triggers Ok.
    getRootPane().setDefaultButton(_okButton);
    pack();
    
    SysUtils.centerDialog(this, _pframe);
    
  }
  
  /**
   * Prefixes the text with the dialog name and passes it on to OWLImportMod's logger.
   */
  public void msg(String str) { OWLImportMod.msg("(ImportOptionsDlg): " + str); }
  
}
