package nlk.event.soup;

import core.base.Module;

import nlk.base.ExtVector;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupModificationConfirmation;

/**
 * The soup service's answer: a confirmation for each modification, or in _exception the failure
 * of the whole request.
 */
public class SoupServiceRepEvt extends ServiceRequestRepEvt
{
	static final long serialVersionUID = 1L;

	private ExtVector _confirmations = new ExtVector();

	public SoupServiceRepEvt(Module module)
	{
		super(module);
	}

	public SoupServiceRepEvt(Module module, SoupXcp exception)
	{
		super(module);
		_exception = exception;
	}

	public void addModificationConfirmation(SoupModificationConfirmation confirmation)
	{
		_confirmations.addElement(confirmation);
	}

	public ExtVector getModificationConfirmations()
	{
		return _confirmations;
	}

	/**
	 * The confirmation of the first modification; where the request failed as a whole, one that
	 * carries its failure.
	 */
	public SoupModificationConfirmation getDefaultModificationConfirmation()
	{
		if (!_confirmations.isEmpty())
			return (SoupModificationConfirmation) _confirmations.firstElement();
		SoupModificationConfirmation failed = new SoupModificationConfirmation(-1);
		failed._exception = _exception;
		return failed;
	}
}
