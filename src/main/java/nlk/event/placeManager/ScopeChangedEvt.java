package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The user's list of scopes changed; places are shown only where one of their scopes is in it.
 */
public class ScopeChangedEvt extends ModuleEvt
{
	public String _oldScope;
	public String _newScope;

	/**
	 * The form used for registration templates.
	 */
	public ScopeChangedEvt()
	{
	}

	public ScopeChangedEvt(Module module, String oldScope, String newScope)
	{
		super(module);
		_oldScope = oldScope;
		_newScope = newScope;
	}
}
