package nlk.indexer;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A query of the index of a server, answered by its IndexChangeService with an
 * IndexServiceReqRepEvt: "QueryLocalIndexServerReq" (ResourceSearchResults),
 * "QueryLocalIndexServerReq2" (XMLResult text) or "QueryLocalIndexServerReq3" (XMLResult text,
 * scored by the CMScore sent along).
 */
public class IndexServiceReqEvt extends ServiceRequestEvt
{
	public IndexServiceReqEvt()
	{
	}

	/**
	 * @param cms the scoring of the hits, or null
	 */
	public IndexServiceReqEvt(Module module, ObjectId serverId, String serviceFunction,
		String query, CMScore cms)
	{
		super(new IndexServiceReqRepEvt(serviceFunction), module, serverId,
			IndexChangeService.SERVICE_NAME, serviceFunction);
		_query = query;
		_cms = cms;
	}

	public String getQueryStr()
	{
		return _query;
	}

	public CMScore getCms()
	{
		return _cms;
	}

	private String _query;
	private CMScore _cms;

	static final long serialVersionUID = 1L;
}
