package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * A service request whose values are stored under well-known keys.
 */
public class ServiceRequest extends Hashtable
{
	// Object identifier of the client.
	private ObjectId _clientId;

	// List of <Class>Structs with the values of
	//	serverType
	//	serverPort
	//	systemSyncId
	//	systemSyncValue
	private Vector	 _accountsList;

	// String used during authentication
	private String	 _userId;

	// String used during authentication
	private String	 _password;

	// Serializable content of the request
	private Object	 _serviceParam;


	/**
	 * EX:	developer.client.version ==> "5"
	 */
	final static public String DEVELOPER_CLIENT_VERSION_KEY		= "developer.client.version";
	/**
	 * Kept as a String because getDeveloperClientVersion casts the stored value to String.
	 */
	final static public String DEVELOPER_CLIENT_VERSION			= "5";

	final static public int LDAP_VERSION_1	= 5;

/**
 * Creates an empty request.
 */
public ServiceRequest()
{
	super();
}

/**
 * Initialize a new request.
 *
 *@param clientId Unique identifier of the client calling the server
 *@param accountsList List of <Class>Structs with the values of
 *			serverType
 *			serverPort
 *			systemSyncId
 *			systemSyncValue
 *@param userId String used during authentication
 *@param password String used during authentication
 *@param serviceParam Serializable content of the request
 */
public ServiceRequest
(
	ObjectId clientId,
	Vector accountsList,
	String userId,
	String password,
	Serializable serviceParam
)
{
	super();

	// accountsList and serviceParam are checked by their setters, so a null for any argument
	// throws NullPointerException.
	if ( clientId == null )
		throw new NullPointerException( "clientId" );

	if ( userId == null )
		throw new NullPointerException( "userId" );

	if ( password == null )
		throw new NullPointerException( "password" );

	// Each setter stores its value both in the table under a fixed key and in a field. The getters
	// read the table while toString reads the fields, so a direct put on one of these keys changes
	// what the getters return but not toString.
	this.setClientId( clientId );
	this.setAccountsList( accountsList );
	this.setUserId( userId );
	this.setPassword( password );
	this.setServiceParam( serviceParam );
}

/**
 * @param clientId Unique identifier of the client calling the server.
 */
public void setClientId( ObjectId clientId )
{
	// Hashtable takes no null values, so a null id is kept only in the field and any earlier
	// client.id entry stays in the table.
	if( clientId != null )
		put( "client.id", clientId );

	_clientId = clientId;
}

/**
 *@param accountsList List of <Class>Structs with the values of
 *			serverType
 *			serverPort
 *			systemSyncId
 *			systemSyncValue
 */
public void setAccountsList( Vector accountsList )
{
	if ( accountsList == null )
		throw new NullPointerException( "accountsList" );

	put( "accounts.list", accountsList );

	_accountsList = accountsList;
}

/**
 * @param userId String used during authentication
 */
public void setUserId( String userId )
{
	if ( userId == null )
		throw new NullPointerException( "userId" );

	put( "user.id", userId );

	_userId = userId;
}

/**
 * @param password String used during authentication
 */
public void setPassword( String password )
{
	if ( password == null )
		throw new NullPointerException( "password" );

	put( "password", password );

	_password = password;
}

/**
 * @param serviceParam Serializable content of the request
 */
public void setServiceParam( Serializable serviceParam )
{
	if ( serviceParam == null )
		throw new NullPointerException( "serviceParam" );

	put( "service.param", serviceParam );

	_serviceParam = serviceParam;

}


/**
 * Stores the developer client version after checking that it is a
 * legal number.
 *
 *	NOTE-*************************************************
 * 		This is a STRING not an INT
 *	NOTE-*************************************************
 */
public int setDeveloperClientVersion( String devClientVersion )
												throws NumberFormatException
{
	Integer tmp = null;

	// make the conversion first to see that it's a legal int
	try
	{
		// Any failure, including a null argument, is rethrown as NumberFormatException carrying
		// the argument. The key is stored only after the parse succeeds, and the string is stored
		// as given: "5" stores "5" and returns 5.
		tmp = new Integer( devClientVersion );
	}
	catch( Exception e )
	{
		e.printStackTrace();
		throw new NumberFormatException( devClientVersion );
	}

	put( ServiceRequest.DEVELOPER_CLIENT_VERSION_KEY, devClientVersion );

	return tmp.intValue();
} // setDeveloperClientVersion


/**
 * @return Unique identifier of the client calling the server.
 */
public ObjectId getClientId( )
{
	return (ObjectId)get( "client.id" );
}

/**
 * @return List of <Class>Structs with the values of
 *			serverType
 *			serverPort
 *			systemSyncId
 *			systemSyncValue
 */
public Vector getAccountsList( )
{
	return (Vector)get( "accounts.list" );
}

/**
 * @return String used during authentication
 */
public String getUserId( )
{
	return (String)get( "user.id" );
}

/**
 * @return String used during authentication
 */
public String getPassword( )
{
	return (String)get( "password" );
}

/**
 * @return Serializable content of the request
 */
public Object getServiceParam( )
{
	return get( "service.param" );
}

/**
 * Returns the developer client's revision number, or 0 if none is set.
 * Notice that the getter and setter don't have the same signature.
 */
public int getDeveloperClientVersion()
										throws NumberFormatException
{
	int devClientVersion = 0;

	String tmp;

	// The cast sits outside the try, so a non-String stored under this key throws
	// ClassCastException. A missing key gives 0.
	tmp = (String) get( DEVELOPER_CLIENT_VERSION_KEY );
	if( tmp != null )
	{
		try
		{
			// A stored value such as "abc" throws NumberFormatException instead of returning 0.
			devClientVersion = (new Integer(tmp)).intValue();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new NumberFormatException( tmp );
		}
	}

	return devClientVersion;
} // getDeveloperClientVersion

/**
 * Set the Developer Client Version to the latest one.
 */
public String setDeveloperClientVersion()
{
	put( DEVELOPER_CLIENT_VERSION_KEY, DEVELOPER_CLIENT_VERSION );

	return DEVELOPER_CLIENT_VERSION;
} // setDeveloperClientVersion

/**
 * Just in case you want to see what it is.
 */
public String getStaticDeveloperClientVersion()
{
	String revNum = DEVELOPER_CLIENT_VERSION;

	return revNum;
}

/**
 * Key of the client information we might want to know about when processing a request.
 */
public static final String CLIENT_INFO_KEY = "client.info";

/**
 * Key of the logical operation information we might want to know about when processing a request.
 */
public static final String OPERATION_INFO_KEY = "logical.operation.info";

/**
 *
 * @return String informative string
 */
public String toString( )
{
	StringBuffer sb = new StringBuffer( );

	if ( _serviceParam instanceof Hashtable )
	{
		Hashtable serviceParam = (Hashtable)_serviceParam;
		String functionName = (String) serviceParam.get( "function.name" );
		if ( functionName != null )
			sb.append( "functionName='" + functionName + "'::" );
	}
	else if (
		_serviceParam instanceof nlk.event.serviceRequest.ServiceRequestEvt )
	{
		nlk.event.serviceRequest.ServiceRequestEvt serviceParam =
			(nlk.event.serviceRequest.ServiceRequestEvt)_serviceParam;

		String functionName = serviceParam.getServiceFunction();
		if ( functionName != null )
			sb.append( "functionName='" + functionName + "'::" );
	}

		// The password is left out of this string.
		sb.append( "_clientId='" + _clientId + "'::" );
		sb.append( "_userId='" + _userId + "'" );

	return sb.toString( );
}

/**
 * Changing this value makes instances serialized with it fail to deserialize.
 */
private static final long serialVersionUID = 7262524069469251991L;
}
