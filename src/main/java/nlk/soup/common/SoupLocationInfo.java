package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Where a soup is: its server, its resource id and the folder that holds it.
 */
public class SoupLocationInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	private ObjectId _serverId;

	private ObjectId _soupResId;

	private ObjectId _soupFolderId;

	public SoupLocationInfo(ObjectId serverId, ObjectId soupResId, ObjectId soupFolderId)
	{
		_serverId = serverId;
		_soupResId = soupResId;
		_soupFolderId = soupFolderId;
	}

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public ObjectId getSoupResId()
	{
		return _soupResId;
	}

	public ObjectId getSoupFolderId()
	{
		return _soupFolderId;
	}
}
