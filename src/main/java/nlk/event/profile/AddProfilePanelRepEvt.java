package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The answer to AddProfilePanelEvt: _xcp is null when the panel was added.
 */
public class AddProfilePanelRepEvt extends ModuleEvt
{
	public Exception _xcp;

	/**
	 * The form used for registration templates.
	 */
	public AddProfilePanelRepEvt()
	{
	}

	public AddProfilePanelRepEvt(Module module)
	{
		super(module);
	}
}
