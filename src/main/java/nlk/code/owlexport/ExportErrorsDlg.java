/*
 * Non-modal, resizable dialog that wraps an ExportErrorsPanel built from the given error table and
 * concept map component, with a Close button that only hides it.
 */
package nlk.code.owlexport;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.util.CMapComponent;

public class ExportErrorsDlg
    extends CoreDialog {
  /**
   * Self reference used by the anonymous listener below, where this would refer to the listener.
   */
  ExportErrorsDlg _this = this;
  Hashtable _errors = null;
  /**
   * Public so that a caller can read the row count before deciding whether to show the dialog.
   */
  public ExportErrorsPanel _eep = null;


  public ExportErrorsDlg(CoreWnd parentWnd,
                         Hashtable ht,
                         CMapComponent cmc) {
    super(parentWnd);

    _errors = ht;
    setTitle("Export Exceptions");

    _eep = new ExportErrorsPanel(_errors,
                                 cmc);

    // Close button:
    JButton b = new JButton(" Close ");

    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The dialog is hidden, not disposed.
        _this.setVisible(false);
      }
    });

    JPanel btnsPanel = new JPanel();
    btnsPanel.add(b);
    btnsPanel.setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));

    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.add(_eep, BorderLayout.CENTER);
    contentPanel.add(btnsPanel, BorderLayout.SOUTH);

    setContentPane(contentPanel);
    setModal(false);
    pack();
    setResizable(true);

    // Center dialog:
    SysUtils.centerDialog(this);
  }

  // ================================================================================
  // Msging/log routines:

  private static void msg(String msg) {
    msg = " (ExportErrorsDlg): " + msg;
    OntologyExportMod.msg(msg);
  }

} // class ExportErrorsDlg
