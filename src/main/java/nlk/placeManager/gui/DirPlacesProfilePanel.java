package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;

/**
 * Profile panel of the directories of places that the place manager asks for places: those
 * enabled and those switched off, in the order the user gives.
 */
public class DirPlacesProfilePanel extends ProfilePanel
{
	private PlaceManagerMod _pmm;
	private DirPlacesPanel _dirPlacesPanel;

	public DirPlacesProfilePanel(Module module)
	{
		_pmm = (PlaceManagerMod) module;
		_dirPlacesPanel = new DirPlacesPanel(module,
			new I18N("nlk.placeManager.encodings.DirPlacesProfilePanel"), null);
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(13, 13, 13, 13));
		add(_dirPlacesPanel, BorderLayout.CENTER);
	}

	public void initializeValues(CoreDialog parentDlg)
	{
		_dirPlacesPanel.setParentDialog(parentDlg);
		_dirPlacesPanel.clear();
		_dirPlacesPanel.addEnabledDoPs(_pmm.getDirPlacesInfoList());
		_dirPlacesPanel.addNonEnabledDoPs(_pmm.getNonEnabledDirPlacesInfoList());
	}

	/**
	 * Keeps the lists; a change of the enabled ones refreshes the places.
	 */
	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		_pmm.setNonEnabledDirPlacesInfoList(_dirPlacesPanel.getNonEnabledDoPs());
		_pmm.setDirPlacesInfoList(_dirPlacesPanel.getEnabledDoPs());
		return null;
	}
}
