package nlk.serverManager;

/**
 * How a server came to be known: added by the user, or found in a directory of places.
 */
public class SourceInfo
{
	private boolean _userAdded;
	private String _directory;

	public SourceInfo(boolean userAdded, String directory)
	{
		_userAdded = userAdded;
		_directory = directory;
	}

	public boolean isFoundViaUserAdded()
	{
		return _userAdded;
	}

	/**
	 * The directory ("host:port") the server was found in, or null.
	 */
	public String getDirectory()
	{
		return _directory;
	}
}
