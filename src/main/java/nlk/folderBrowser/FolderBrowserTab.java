package nlk.folderBrowser;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view that a module adds to the Views window (FolderBrowserWnd.addTab) or shows in a window
 * of its own (buildTab).
 */
public interface FolderBrowserTab
{
    /** The icon of the view's button. */
    public Icon getBigIcon();

    /** The icon of the view's button when only icons show. */
    public Icon getSmallIcon();

    /** The label of the view's button. */
    public String getIconLabel();

    public String getTitle();

    public Icon getTitleIcon();

    /** What the view shows. */
    public JComponent getDisplayComponent();

    /** A component shown at the right of the title, such as a button; may be null. */
    public JComponent getTitlebarComponent();

    /** The GridBagConstraints anchor of the title bar component; 0 or less for EAST. */
    public int getTitlebarComponentAnchor();

    public void tabSelectionChanged(boolean isBeingSelected);
}
