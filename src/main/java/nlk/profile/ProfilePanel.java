package nlk.profile;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import javax.swing.JPanel;

/**
 * A page of the preferences. Each time the preferences open, the page shows the values in
 * force (initializeValues); OK applies the page's changes (okSelected).
 */
public abstract class ProfilePanel extends JPanel
{
	/**
	 * Shows the values in force; the dialog is the preferences dialog.
	 */
	public abstract void initializeValues(CoreDialog parentDlg);

	/**
	 * Applies the changes.
	 *
	 * @return an event for the preferences to post, or null
	 * @throws Exception the changes can't be applied; the dialog stays open with the message
	 */
	public abstract ModuleEvt okSelected(CoreDialog dialog) throws Exception;
}
