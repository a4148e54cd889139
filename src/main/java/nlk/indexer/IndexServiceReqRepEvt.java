package nlk.indexer;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The answer to an IndexServiceReqEvt: the hits of the query, or _exception.
 */
public class IndexServiceReqRepEvt extends ServiceRequestRepEvt
{
	public IndexServiceReqRepEvt()
	{
	}

	/**
	 * @param serviceFunction the function that was asked for
	 */
	public IndexServiceReqRepEvt(String serviceFunction)
	{
		_serviceFunction = serviceFunction;
	}

	public String getServiceFunction()
	{
		return _serviceFunction;
	}

	/** ResourceSearchResults or XMLResult text, best first. */
	public Vector _hits;

	private String _serviceFunction;

	static final long serialVersionUID = 1L;
}
