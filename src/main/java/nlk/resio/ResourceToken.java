package nlk.resio;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * A resource that a client has open, kept by the ResourceTokenManager between requests: mode
 * "r" holds an input stream on the resource's file, mode "w" a write session (a WriteInfo under
 * the property "write.info"). The ResourceTokenManager releases a token that is not accessed
 * between two of its sweeps.
 */
public class ResourceToken
{
	/**
	 * @throws ResioXcp PrivServer.NO_SUCH_RESOURCE if mode "r" finds no file
	 */
	public ResourceToken(String pathname, String mode, ObjectId owner, ObjectId resourceId,
							ResourceInfo resourceInfo, Hashtable properties)
		throws ResioXcp
	{
		_pathname = pathname;
		_mode = mode;
		_owner = owner;
		_resourceId = resourceId;
		_properties = properties != null ? properties : new Hashtable();

		if ("r".equals(mode))
		{
			try
			{
				_inputStream = new FileInputStream(pathname);
			}
			catch (Exception e)
			{
				throw new ResioXcp(PrivServer.NO_SUCH_RESOURCE, pathname);
			}
		}
	}

	public ObjectId getId()
	{
		return _id;
	}

	public String getPathname()
	{
		return _pathname;
	}

	public Hashtable getProperties()
	{
		return _properties;
	}

	public boolean hasInputStream()
	{
		return _inputStream != null;
	}

	public InputStream getInputStream()
	{
		return _inputStream;
	}

	/**
	 * Returns whether the token was accessed, and sets that flag to wasAccessed.
	 */
	public synchronized boolean getSetWasAccessed(boolean wasAccessed)
	{
		boolean before = _wasAccessed;
		_wasAccessed = wasAccessed;

		return before;
	}

	/**
	 * Closes the input stream, if any.
	 */
	public void release()
	{
		try
		{
			if (_inputStream != null)
				_inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String toString()
	{
		return "ResourceToken[" + _id + " " + _mode + " " + _resourceId + " " + _pathname + " owner "
			+ _owner + "]";
	}


	private ObjectId _id = new ObjectId();
	private String _pathname;
	private String _mode;
	private ObjectId _owner;
	private ObjectId _resourceId;
	private Hashtable _properties;
	private InputStream _inputStream;
	private boolean _wasAccessed = true;
}
