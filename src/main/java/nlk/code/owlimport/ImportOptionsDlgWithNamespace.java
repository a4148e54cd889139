/*
 * A variant of the import options dialog that adds a text field for a default namespace URL under
 * the same seven checkboxes. Ok and Cancel behave as in the parent: Ok stores each checkbox state
 * in static flags and sets _okayed, and either button hides the modal dialog. A key listener on
 * the text field disables Ok while the field is empty and enables it again once text is present.
 * After the dialog closes, a caller can read the entered namespace through getMyNamespaceText().
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

/**
 * Besides the import options, this dialog also lets you enter a default namespace text.
 */

public class ImportOptionsDlgWithNamespace extends ImportOptionsDlg {

  /**
   * These statics hide the parent's flags of the same names, so choices made here are remembered
   * only for this dialog class and never reach ImportOptionsDlg's flags.
   */
  static boolean _clone = true, 
      _hideResourceTypes=true,
      _applyCodeConventions = true,
      _separateClassHierarchy=true,
      _excludeImports = true,
      _openText=false,
      _splitMap = false;

  /**
   * These instance fields also hide the parent's, and the parent's matching fields stay null.
   */
  JButton _okButton, _cancelButton;

  JCheckBox _excludeImportsChkBox,
      _cloneChkBox,
      _hideResourceTypesChkBox,
      _separateClassHChkBox,
      _applyCodeConvChkBox,
      _openTextChkBox;
  
  JLabel _myNamespaceLabel;
  private JTextField _myNamespace;


  boolean _okayed;
  OWLImportMod _mod;
  JFrame _pframe;
  final Insets PBUTTON_TXT_INSETS = new Insets(1,12,1,12);
  
  public ImportOptionsDlgWithNamespace() {
    
  }
  
  /**
   * With no explicit super call, the parent's empty no-arg constructor runs, so none of the
   * parent's widgets are built and all layout happens here.
   */
  public ImportOptionsDlgWithNamespace(JFrame pframe, final OWLImportMod mod, String mynamespace) {

    _pframe = pframe;
    _mod = mod;

    Font f = GeneralUtils.FONT_TAHOMA_11; 

    _okButton = new JButton("Ok"); _cancelButton = new JButton("Cancel");
    _myNamespaceLabel = new JLabel("Default namespace URL: ");
    _myNamespaceLabel.setFont(f);   
    _okButton.setMargin(PBUTTON_TXT_INSETS);
    _cancelButton.setMargin(PBUTTON_TXT_INSETS);
    _okButton.setFont(f); _cancelButton.setFont(f);

    // A null namespace shows as an empty field.
    _myNamespace = new JTextField((mynamespace==null) ?  "" : mynamespace);
    _myNamespace.setFont(f);
    _myNamespace.setColumns(45);
    _myNamespace.setAutoscrolls(true);
    
    
    // Stores this class's own static flags. _splitMap is this class's static, while the box it
    // reads is the inherited field set further down.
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
        ImportOptionsDlgWithNamespace.this.setVisible(false);
      }
    });

    _cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okayed = false;
        ImportOptionsDlgWithNamespace.this.setVisible(false);
      }
    });

    
    
    /**
     * keep the Ok button disabled while the namespace text is empty
     */
    _myNamespace.addKeyListener(new KeyListener() {
      // Only keyTyped passes true, and the empty-text check runs on all three key events, so the
      // Ok button follows every edit.
      public void keyTyped(KeyEvent e) {
        checkNullTextAndCtrlFG(e, true);
      }
      public void keyPressed(KeyEvent e) {
        checkNullTextAndCtrlFG(e, false);
      }
      public void keyReleased(KeyEvent e) {
        checkNullTextAndCtrlFG(e, false);
      }
    });


    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

    _excludeImportsChkBox = new JCheckBox("Exclude imports",_excludeImports);
    _cloneChkBox = new JCheckBox("Enable cloning of nodes",_clone);
    _hideResourceTypesChkBox = new JCheckBox("Hide resource typetags",_hideResourceTypes);
    
    _separateClassHChkBox = new JCheckBox("Separate Class Hierarchy",_separateClassHierarchy);
    _applyCodeConvChkBox = new JCheckBox("Apply Code simplifications",_applyCodeConventions);
    _openTextChkBox = new JCheckBox("Open XML Text file",_openText);
    // _splitMapChkBox is not redeclared here, so this assigns the field inherited from
    // ImportOptionsDlg.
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
    JLabel spc = new JLabel(""); spc.setBorder(new EmptyBorder(0,12,0,0));
    buttonPanel.add(spc);
    buttonPanel.add(_cancelButton);
    buttonPanel.setBorder(new EmptyBorder(18,0,8,0));

    JPanel actuall = new JPanel();
    GridBagConstraints gc = new GridBagConstraints();
    actuall.setLayout(new GridBagLayout());
    gc.anchor = GridBagConstraints.CENTER;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridx = 0; gc.gridy=0; gc.gridwidth=1;
    actuall.add(optionsPanel,gc);
    // Row 1 holds the label in column 0 and the text field starting in column 1.
    gc.gridx = 0; gc.gridy=1; gc.gridwidth=1;
    
    actuall.add(_myNamespaceLabel,gc);
    gc.gridy=1; gc.gridx=1;
    gc.gridwidth=3;
    // The text field spans three grid columns. Its 45-column preferred width sets how wide this
    // row and the dialog are.
    actuall.add(_myNamespace,gc);
    
    // The buttons move to row 2, anchored right and not stretched.
    gc.gridwidth=1; gc.gridy = 2; gc.gridx=0;
    gc.anchor = GridBagConstraints.EAST;
    gc.fill = GridBagConstraints.NONE;
    actuall.add(buttonPanel,gc);
    actuall.setBorder(new EmptyBorder(18,12,0,12));

    setTitle("OWL Import Options"); setContentPane(actuall);
    setModal(true); setResizable(false); setLocationRelativeTo(getParent());
   
    // Enter triggers Ok through the default button.
    getRootPane().setDefaultButton(_okButton);
    pack();
    
    
    SysUtils.centerDialog(this, _pframe);
    
  }
  
  /**
   * Called from each key event on the namespace field. It enables Ok only when the field holds at
   * least one character. For example, deleting the last character disables Ok, and typing "h"
   * enables it again.
   */
  private void checkNullTextAndCtrlFG(KeyEvent e, boolean isTyped) {
    /**
     * namespace text cannot be empty
     */
  String curText = _myNamespace.getText();
  // Compares against the exact empty string, so a field holding only spaces still enables Ok.
  if (curText.equals("")) { 
    _okButton.setEnabled(false); 
    return; 
  } else  
    _okButton.setEnabled(true); 
  
  if (!isTyped) return;

  }
  
  /**
   * Returns the field's current text whether the dialog was closed with Ok or Cancel, so check
   * _okayed first.
   */
  public String getMyNamespaceText() { return _myNamespace.getText(); }

  /**
   * Uses the same "(ImportOptionsDlg)" prefix as the parent, so log lines do not show which of the
   * two dialogs wrote them.
   */
  public void msg(String str) {
    OWLImportMod.msg("(ImportOptionsDlg): " + str);
  }

}
