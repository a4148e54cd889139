package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the place manager to restart the local server (My Cmaps) on the root folder that the
 * settings name now ("server.rootfolder"). Answered by ChangeRootDirectoryRepEvt.
 */
public class ChangeRootDirectoryEvt extends ModuleEvt
{
	/**
	 * The form used for registration templates.
	 */
	public ChangeRootDirectoryEvt()
	{
	}

	public ChangeRootDirectoryEvt(Module module)
	{
		super(module);
	}
}
