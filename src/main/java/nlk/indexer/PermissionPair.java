package nlk.indexer;

/**
 * Whether a query clause is required (+) or prohibited (-).
 */
public class PermissionPair
{
	public PermissionPair(boolean required, boolean prohibited)
	{
		_required = required;
		_prohibited = prohibited;
	}

	public boolean getReq()
	{
		return _required;
	}

	public boolean getPro()
	{
		return _prohibited;
	}

	private boolean _required;
	private boolean _prohibited;
}
