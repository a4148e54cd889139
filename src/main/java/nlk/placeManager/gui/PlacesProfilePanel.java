/*
 * Stacks two sub-panels in one grid column and forwards the dialog's initialize and OK calls to
 * each, the private places panel first, so an exception from it stops the settings from being
 * kept.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * The places page of the preferences: the places the user added (PrivatePlacesProfilePanel)
 * above the place manager's settings (SettingsProfilePanel).
 */
public class PlacesProfilePanel extends ProfilePanel
{
	private PrivatePlacesProfilePanel _privatePlacesPanel;
	private SettingsProfilePanel _settingsPanel;

	public PlacesProfilePanel(Module module, CMapSettings cmapSettings)
	{
		_privatePlacesPanel = new PrivatePlacesProfilePanel(module);
		_settingsPanel = new SettingsProfilePanel(module, cmapSettings);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(_privatePlacesPanel, gbc);
		// With a weight of zero, the settings panel keeps its preferred height and the places
		// table above takes all extra vertical space.
		gbc.weighty = 0;
		add(_settingsPanel, gbc);
	}

	public void initializeValues(CoreDialog parentDlg)
	{
		_privatePlacesPanel.initializeValues(parentDlg);
		_settingsPanel.initializeValues(parentDlg);
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		// This call always returns null, so only the settings panel's event goes back to the
		// dialog.
		_privatePlacesPanel.okSelected(dialog);
		return _settingsPanel.okSelected(dialog);
	}
}
