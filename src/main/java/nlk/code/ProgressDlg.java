/*
 * Shows a modal, non-resizable dialog with a label, a progress bar and an optional Cancel button.
 * A positive max gives a bar that runs from 0 to max and is moved by the two updateProgress
 * methods. Zero or a negative max gives an indeterminate bar, and both update methods then return
 * without effect. Pressing Cancel or closing the window hides the dialog and calls cancel() on the
 * Cancelable passed in, when it is not null.
 */
package nlk.code;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import nlk.util.GeneralUtils;

////////////////////////////////////////////////////////////
// ProgressDlg
// 
// This class displays a progress bar, a  message, and an optional Cancel button

public class ProgressDlg extends CoreDialog {
    /**
     * Only created when the constructor gets a positive max; updateProgress checks _maxProgress
     * before touching it.
     */
    private JProgressBar    _progressBar;
	private JLabel          _label;
	private JLabel          _candybar;
	private ProgressDlg     _thisDlg;
	private String          _title;
	/**
	 * Receives cancel() when the user presses Cancel or closes the window; may be null.
	 */
	private Cancelable      _caller = null;
	/**
	 * Stays 0 when max is zero or negative, and that makes both updateProgress methods return at
	 * once.
	 */
	private int             _maxProgress = 0;

	public ProgressDlg(CoreWnd wnd, Cancelable cancelable, String title, String labelText, boolean showCancelButton, int max) {
		super(wnd);

        setVisible(false);

        _caller = cancelable;

        // Lets the anonymous listeners below reach the dialog.
        _thisDlg = this;

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
       	JPanel internalPanel = new JPanel(new GridBagLayout());

        gridBagConstraints.fill = GridBagConstraints.BOTH;       
        gridBagConstraints.weightx = 0.5D;
        gridBagConstraints.weighty = 0.5D;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // These insets are for the label in row 0; each later row sets its own insets before being
        // added.
        gridBagConstraints.insets = new Insets(11, 31, 0, 31);

        _title = title;
		_label = new JLabel(labelText);
        // if maxProgress == 0, don't set up progress bar
        if (max > 0) {
            _maxProgress = max;
            // The value is on a 0..max scale: with max 10, setValue(5) paints "50%".
            _progressBar = new JProgressBar(0, _maxProgress); 
            _progressBar.setValue(0);
            _progressBar.setStringPainted(true);
            _progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));
            _progressBar.setPreferredSize(new Dimension(280, 25));        
    		setTitle(_title);
            internalPanel.add(_label, gridBagConstraints);
            gridBagConstraints.insets = new Insets(11, 21, 11, 21);
            // The bar goes in the row under the label, and the Cancel button, if shown, goes one
            // row lower.
            gridBagConstraints.gridy ++;
            internalPanel.add(_progressBar, gridBagConstraints);
        }
        else
        {
            msg("Using indeterminate progress bar");
            // This bar is local, so no later call can change it; it animates on its own.
            JProgressBar pb = new JProgressBar();
            pb.setIndeterminate(true);
            pb.setMinimumSize(new Dimension(10, 15));
            pb.setPreferredSize(new Dimension(100, 15));
            setTitle(_title);
            internalPanel.add(_label, gridBagConstraints);
            gridBagConstraints.insets = new Insets(11, 21, 11, 21);
            gridBagConstraints.gridy ++;
            internalPanel.add(pb, gridBagConstraints);
        }

        if (showCancelButton == true)
        {
            JButton cancelBtn = new JButton("Cancel");
            cancelBtn.setMinimumSize(GeneralUtils.BUTTON_SIZE);
            cancelBtn.setPreferredSize(GeneralUtils.BUTTON_SIZE);
            // NONE keeps the button at its preferred size instead of stretching it across the cell
            // like the rows above.
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(11, 31, 11, 31);
            gridBagConstraints.gridy ++;
            internalPanel.add(cancelBtn, gridBagConstraints);
            cancelBtn.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                // Hides the dialog first, then tells the caller; the window-closing handler below
                // does the same two steps in the opposite order.
                _thisDlg.setVisible(false);
                if (_caller != null) _caller.cancel();
              }}); 
        }
        
		// Being modal, setVisible(true) on this dialog blocks the calling thread until it is
		// hidden.
		setModal(true);
        internalPanel.setDoubleBuffered(true);
		setContentPane(internalPanel);
		// pack() must run before centering so the dialog's final size is known.
		pack();
        setResizable(false);
		SysUtils.centerDialog(this);

        // set it lower on the screen
        setLocation(getX(), getY() + 250);
        
        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we) {
                if (_caller != null) _caller.cancel();
                _thisDlg.setVisible(false); 
            }});
	}

    /**
     * value is on the 0..max scale given to the constructor; the bar's model clamps values outside
     * that range.
     */
    public void updateProgress(int value) {
        if (_maxProgress == 0) return;  // not using progress bar
        _progressBar.setValue(value);
    }
    
    /**
     * With no determinate bar, the label text is left unchanged as well.
     */
    public void updateProgress(int value, String label) {
        if (_maxProgress == 0) return;  // not using progress bar
        _label.setText(label);
        _progressBar.setValue(value);
    }

    protected void msg (String s) {
        System.out.println("nlk.code.ProgressDlg: " + s);
    }
	
}
