package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The answer to ChangeRootDirectoryEvt: _exception is null when the local server runs on the
 * new root folder.
 */
public class ChangeRootDirectoryRepEvt extends ModuleEvt
{
	public Exception _exception;

	/**
	 * The form used for registration templates.
	 */
	public ChangeRootDirectoryRepEvt()
	{
	}

	public ChangeRootDirectoryRepEvt(Module module)
	{
		super(module);
	}
}
