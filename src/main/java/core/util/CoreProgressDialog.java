package core.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A dialog that shows the progress of a long task: a message above a progress bar, a message
 * below it and, if the task can be cancelled, a cancel button. The task runs on the caller's
 * thread or on its own; showDialog never blocks, even for a modal dialog.
 */
public class CoreProgressDialog extends JDialog implements ProgressReporter
{
    /** The type of a dialog whose bar only shows that the task is busy. */
    public static final int BUSY = 1;

    /** The type of a dialog whose bar shows the percentage completed. */
    public static final int PERCENTAGE = 2;

    private ExtendedJWrappingLabel _upperLbl = new ExtendedJWrappingLabel(JLabel.CENTER);
    private ExtendedJWrappingLabel _lowerLbl = new ExtendedJWrappingLabel(JLabel.CENTER);
    private JProgressBar _bar = new JProgressBar();
    private JButton _cancelBtn;
    private Timer _showTimer;
    private boolean _disposed;

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                              Component parent)
    {
        this(title, upperMsg, lowerMsg, type, parent, false, 0, 100, null, false);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                              Component parent, boolean cancellable)
    {
        this(title, upperMsg, lowerMsg, type, parent, false, 0, 100, null, cancellable);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                              boolean modal)
    {
        this(title, upperMsg, lowerMsg, type, null, modal, 0, 100, null, false);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                              boolean modal, int min, int max, String cancelLabel,
                              boolean cancellable)
    {
        this(title, upperMsg, lowerMsg, type, null, modal, min, max, cancelLabel, cancellable);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                              Component parent, boolean modal, int min, int max,
                              boolean cancellable)
    {
        this(title, upperMsg, lowerMsg, type, parent, modal, min, max, null, cancellable);
    }

    /**
     * @param type BUSY or PERCENTAGE
     * @param parent a component of the window the dialog belongs to; may be null
     * @param min the value of the bar at 0 percent
     * @param max the value of the bar at 100 percent
     * @param cancelLabel the label of the cancel button; null for "Cancel"
     * @param cancellable whether the dialog has a cancel button
     */
    private CoreProgressDialog(String title, String upperMsg, String lowerMsg, int type,
                               Component parent, boolean modal, int min, int max,
                               String cancelLabel, boolean cancellable)
    {
        super(parent == null || parent instanceof Window ? (Window)parent
              : SwingUtilities.getWindowAncestor(parent), title);
        setModal(modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        _upperLbl.setText(upperMsg);
        _lowerLbl.setText(lowerMsg);
        _bar.setIndeterminate(type != PERCENTAGE);
        setRange(min, max);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
        panel.add(_upperLbl, BorderLayout.NORTH);
        panel.add(_bar, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout(0, 8));
        south.add(_lowerLbl, BorderLayout.CENTER);
        if (cancellable)
        {
            _cancelBtn = new JButton(cancelLabel == null ? "Cancel" : cancelLabel);
            _cancelBtn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        dispose();
                    }
                });
            JPanel btnPanel = new JPanel();
            btnPanel.add(_cancelBtn);
            south.add(btnPanel, BorderLayout.SOUTH);
        }
        panel.add(south, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
    }

    /**
     * Shows the dialog after the delay unless it has been disposed by then. Returns at once.
     *
     * @param delaySeconds how long to wait before showing, so that short tasks show nothing
     * @param centerOnParent whether to center the dialog on its parent rather than the screen
     */
    public void showDialog(int delaySeconds, final boolean centerOnParent)
    {
        _showTimer = new Timer(Math.max(1, delaySeconds * 1000), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (_disposed)
                        return;
                    pack();
                    setLocationRelativeTo(centerOnParent ? getOwner() : null);
                    setVisible(true);
                }
            });
        _showTimer.setRepeats(false);
        _showTimer.start();
    }

    public void dispose()
    {
        _disposed = true;
        if (_showTimer != null)
            _showTimer.stop();
        super.dispose();
    }

    /**
     * Calls the listener when the user cancels; the dialog then closes.
     */
    public void addCancelActionListener(ActionListener listener)
    {
        if (_cancelBtn != null)
            _cancelBtn.addActionListener(listener);
    }

    /**
     * Sets the values of the bar at 0 and 100 percent.
     */
    public void setRange(int min, int max)
    {
        _bar.setMinimum(min);
        _bar.setMaximum(max);
    }

    public void updatePercentageCompleted(int percent)
    {
        _bar.setValue(_bar.getMinimum() + (_bar.getMaximum() - _bar.getMinimum()) * percent / 100);
    }

    public void updateUpperMessage(String msg)
    {
        _upperLbl.setText(msg);
    }

    public void updateLowerMessage(String msg)
    {
        _lowerLbl.setText(msg);
    }

    /**
     * A label whose text wraps into lines of a fixed width.
     */
    public static class ExtendedJWrappingLabel extends JLabel
    {
        public ExtendedJWrappingLabel()
        {
        }

        public ExtendedJWrappingLabel(int horizontalAlignment)
        {
            super("", horizontalAlignment);
        }

        public void setText(String text)
        {
            if (text == null || text.length() == 0)
            {
                super.setText(text);
                return;
            }
            String align = getHorizontalAlignment() == CENTER ? "center" : "left";
            super.setText("<html><div style='width:300px;text-align:" + align + "'>" +
                          text.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                          .replaceAll("\n", "<br>") + "</div></html>");
        }
    }
}
