package nlk.dtservice.event;

import edu.cyverix.exception.GenericXcp;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The DiscussionThreadService's answer: the function's return value under "result", or the
 * failure in _exception.
 */
public class DTServiceRequestRepEvt extends ServiceRequestRepEvt
{
	static final long serialVersionUID = 1L;

	public DTServiceRequestRepEvt(DTServiceRequestEvt request)
	{
		super(request.getOriginatingModule());
	}

	public void setException(GenericXcp exception)
	{
		_exception = exception;
	}
}
