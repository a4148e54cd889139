package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import javax.swing.JFrame;

/**
 * What the AutolayoutDialog tells of the user's choices: a layout to try on the map, the tried
 * layout kept (OK) or the map's layout from before the dialog put back (Cancel).
 */
public interface ALDlgCaller
{
    /** The frame the dialog belongs to and is centered on. */
    public JFrame getParentFrame();

    /** Lays the map out after the parameters, for the user to see. */
    public void TryNewLayout(AutolayoutParameters params);

    /** The layout tried last is kept. */
    public void okayed();

    /** Puts the map back as it was before the dialog. */
    public void RestoreOrigLayout();
}
