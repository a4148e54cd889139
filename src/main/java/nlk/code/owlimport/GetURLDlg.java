/*
 * Asks in a modal dialog for the URL of an ontology, prefilled with the given one; the caller
 * reads wasOkayed and getUrlText once setVisible(true) returns, since only then has the user
 * acted.
 */
package nlk.code.owlimport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog that asks for the URL of an ontology to import. wasOkayed and getUrlText are
 * read once setVisible(true) returns; Ok and Enter accept, Cancel does not.
 */
public class GetURLDlg extends JDialog {
  JTextField _urlField;
  /**
   * Stays false unless Ok or Enter closed the dialog, so closing the window by its frame also
   * reads as cancelled.
   */
  boolean _okayed = false;
  OWLImportMod _mod;

  public GetURLDlg(JFrame pframe, OWLImportMod mod, String url) {
    super(pframe, "Ontology Cmap from URL", true);
    _mod = mod;
    _urlField = new JTextField(url, 40);
    JButton ok = new JButton("Ok");
    JButton cancel = new JButton("Cancel");
    // One listener serves both the Ok button and Enter pressed in the field, so both accept in the
    // same way.
    ActionListener accept = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okayed = true;
        setVisible(false);
      }
    };
    ok.addActionListener(accept);
    _urlField.addActionListener(accept);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okayed = false;
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel("URL of the ontology:"), BorderLayout.NORTH);
    panel.add(_urlField, BorderLayout.CENTER);
    panel.add(buttons, BorderLayout.SOUTH);
    setContentPane(panel);
    // Sizes the dialog to its contents before centring it on the parent frame, since the centring
    // uses that size.
    pack();
    setLocationRelativeTo(pframe);
  }

  public boolean wasOkayed() {
    return _okayed;
  }

  public String getUrlText() {
    return _urlField.getText();
  }
}
