package nlk.soup.common;

import java.io.Serializable;

/**
 * What the members of a soup see of a user: the user id.
 */
public class SoupUserPublicInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	private String _userId;

	public SoupUserPublicInfo(String userId)
	{
		_userId = userId;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String toString()
	{
		return _userId;
	}
}
