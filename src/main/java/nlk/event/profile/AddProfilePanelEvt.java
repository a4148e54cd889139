package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.GridBagConstraints;

import nlk.profile.ProfilePanel;

/**
 * Adds a panel to the preferences under its title: at a position among the panels, or, laid out
 * in its page with the given constraints, after the others. Answered by AddProfilePanelRepEvt.
 */
public class AddProfilePanelEvt extends ModuleEvt
{
	public ProfilePanel _panel;
	public String _title;

	/** The position among the panels, -1 for the end. */
	public int _position = -1;

	/** How the panel fills its page; null for the whole page. */
	public GridBagConstraints _constraints;

	/**
	 * The form used for registration templates.
	 */
	public AddProfilePanelEvt()
	{
	}

	public AddProfilePanelEvt(Module module, ProfilePanel panel, String title, int position)
	{
		super(module);
		_panel = panel;
		_title = title;
		_position = position;
	}

	public AddProfilePanelEvt(Module module, ProfilePanel panel, String title,
								GridBagConstraints constraints)
	{
		super(module);
		_panel = panel;
		_title = title;
		_constraints = constraints;
	}
}
