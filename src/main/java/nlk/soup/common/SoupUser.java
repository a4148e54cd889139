package nlk.soup.common;

import java.io.Serializable;

/**
 * A user of a soup, known by the user id of the client's account; "guest" is anonymous.
 */
public class SoupUser implements Serializable
{
	static final long serialVersionUID = 1L;

	public static final String ANONYMOUS_USER_ID = "guest";

	private String _userId;

	public SoupUser(String userId)
	{
		if (userId == null)
			throw new NullPointerException("userId");
		_userId = userId;
	}

	public String getUserId()
	{
		return _userId;
	}

	public boolean isAnonymous()
	{
		return ANONYMOUS_USER_ID.equals(_userId);
	}

	/**
	 * What other members see of the user.
	 */
	public SoupUserPublicInfo getPublicInfo()
	{
		return new SoupUserPublicInfo(_userId);
	}

	public boolean equals(Object o)
	{
		return (o instanceof SoupUser) && _userId.equals(((SoupUser) o).getUserId());
	}

	public int hashCode()
	{
		return _userId.hashCode();
	}

	public String toString()
	{
		return _userId;
	}
}
