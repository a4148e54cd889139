package nlk.resio;

import edu.cyverix.utils.SharedInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Keeps the allocated resource tokens in a table keyed by token id, with one Timer that releases
 * tokens not accessed between two runs. The Timer exists only while the table has held a token
 * since it last emptied.
 */
public class ResourceTokenManager
{
/**
 * Returns the static (only) instance of the ResourceTokenManager class.
 *
 */
	public static synchronized ResourceTokenManager getInstance( )
	{
		String logPrefix = "ResourceTokenManager::getInstance: ";

		// getInstance is synchronized so two first callers cannot create two instances.
		if( _resourceTokenManager == null )
			_resourceTokenManager = new ResourceTokenManager();

		return _resourceTokenManager;
	}


/**
 * Creates and caches a new token.
 *
 * @param pathname
 * @param mode
 * @param owner
 * @param resourceId
 * @param resourceInfo
 * @param properties
 */
	public synchronized ResourceToken createToken
	(
		String pathname,
		String		mode,
		ObjectId	owner,
		ObjectId	resourceId,
		ResourceInfo	resourceInfo,
		Hashtable	properties
	)
	throws ResioXcp
	{
		String logPrefix = "ResourceTokenManager::createToken: ";

		/*
		 * Create a token for the resource of pathname for the specified owner.
		 */
		ResourceToken token =
		new ResourceToken
		(
			pathname,
			mode,
			owner,
			resourceId,
			resourceInfo,
			properties
		);

		/*
		 * Hash on the Id of the token.
		 */
		ObjectId id = token.getId();
		 // A token whose id equals an existing key replaces the earlier token in the table without
		 // releasing it.
		 _tokens.put( id, token );

		if ( _debug )
			System.out.println( logPrefix + "Hashing " + token );

		/*
		 * Schedule a timer task if it isn't already scheduled.
		 */
		if ( _timer == null )
		{
			_timer = new Timer( );
			// The first sweep runs after 10000 ms, then every 240000 ms (4 minutes).
			_timer.schedule( new LockTimeoutTask(), 10000, 240000 );
		}

		return token;
	} // createToken


/**
 * Removes and releases the token having the passed identifier.
 *
 * @param id
 */
	public ResourceToken releaseToken
	(
		ObjectId id
	)
	{
		String logPrefix = "ResourceTokenManager::releaseToken: ";

		// Returns the token having the value of "id" that was removed.
		ResourceToken token = removeToken( id );

		// A missing id is reported with a stack trace, not thrown, and null is returned.
		if ( token != null )
			token.release();
		else
			new Throwable(
				logPrefix
				+ "Didn't expect this.removeToken ("
				+ id
				+ ") to return null."
			).printStackTrace();

		return token;
	} // releaseToken


/**
 * Removes the token having the passed identifier
 */
	public ResourceToken removeToken
	(
		ObjectId id
	)
{
		String logPrefix = "ResourceTokenManager::removeToken: ";

		// Hashtable rejects null keys, so a null id throws NullPointerException here, as it does
		// in getToken.
		ResourceToken token = (ResourceToken) _tokens.remove( id );

		// Cancel the timer task if the hashtable is empty
		synchronized( _tokens )
		{
			// Cancelling once the table is empty lets createToken start a new Timer with the next
			// token, since it only creates one while _timer is null. When this runs from the
			// timer's own task, the current run completes and no later run occurs.
			if( _tokens.isEmpty() && _timer != null)
			{
				_timer.cancel( );
				_timer = null;
				if( _debug )
					System.out.print( "-" );
			}
			else if( _debug )
			{
				System.out.println(logPrefix + "_tokens.isEmpty() == " + _tokens.isEmpty());

				if( !_tokens.isEmpty() )
				{
					System.out.println(logPrefix + "_tokens.size() == " + _tokens.size());

					Enumeration elements = _tokens.elements();

					while( elements.hasMoreElements() )
					{
						ResourceToken t = (ResourceToken) elements.nextElement();

					}
				} // if

				System.out.println(logPrefix + "(_timer == null) == " + (_timer == null) );
			} // else
		} // synchronized

		return token;
	} // removeToken


/**
 *
 *@param id Object identifier
 *@return Returns the token associated with id.
 */
	public ResourceToken getToken
	(
		ObjectId id
	)
	{
		return (ResourceToken) _tokens.get( id );
	} // getToken


/**
 *
 *@return Returns the number of tokens allocated by this Resource Token Manager.
 */
	public int getNumTokens( )
	{
		return _tokens.size();
	} // getNumTokens


/**
 *
 * Finds the tokens whose pathname starts with the passed pathname.
 *
 * Input stream tokens ONLY!
 *
 * @param pathname - Either "a file name" or a "file prefix period"
 * @return matching tokens.
 */
	public Vector findTokensByPathname
	(
		String pathname
	)
	{
		if ( pathname == null )
			throw new NullPointerException( "pathname" );

		Vector vector       = new Vector( );
		Enumeration enumm   = _tokens.keys( );

		ObjectId currentId  = null;
		ResourceToken token = null;

		while( enumm.hasMoreElements() )
		{
			currentId = (ObjectId)enumm.nextElement();
			// Only tokens with an input stream are collected. Both operands of the test below
			// reduce to startsWith, so this is a plain prefix match: "data" matches "data.txt" and
			// also "database".
			token = (ResourceToken)_tokens.get( currentId );

			/*
				 * input stream tokens only.  Ignore output stream tokens for now.
			*/
			if( token.hasInputStream() )
				if (
				 !token.getPathname().startsWith( pathname ) == false
				|| token.getPathname().startsWith( pathname ) == true
				)
					vector.addElement( token );
		} // while

		return vector;
	} // findTokensByPathname


/**
 * Prints the allocated input stream tokens that would prevent deleting or
 * renaming the resource of the passed pathname (at most five of them).
 *
 * @param pathname
 */
	public void reportProblemTokensByPathname
	(
		String pathname
	)
	{
		String logPrefix =
			SharedInfo.getRequester()
			+ ":"
			+ "RTM::reportProblems: ";
		// Only Errors are caught; a RuntimeException from the lookup or printing reaches the
		// caller. A null pathname prints nothing.
		try
		{
			// make sure the arg is not null
			if( pathname != null )
			{
				Vector tokens = findTokensByPathname(pathname);

				if( tokens.size() > 0 )
				{
					// ok, now we loop through
					int num = tokens.size();

					if( num == 1)
						System.out.println(logPrefix + "The following token" +
											" would prevent deleting or renaming " +
											pathname);
					else
					{
						System.out.println(logPrefix + "There are " + num +
											" tokens that would prevent deleting" +
											" or renaming " + pathname);

						// Only the first five tokens are printed, but the full count has already
						// been reported above.
						if( num > 5 )
						{
							num = 5;
							System.out.println(logPrefix + "We will only print" +
												" the first " + num + " tokens.");
						}
					} // else

					for( int i = 0; i < num; i++)
					{
						ResourceToken token = (ResourceToken)tokens.elementAt( i );
						System.out.println( token.toString() );
					}
				} // if there are tokens in the vector
				else
					System.out.println(logPrefix + "There are no allocated" +
										" resource tokens that would prevent" +
										" renaming or deleting " + pathname +
										"  Maybe some other process has it" +
										" opened.");
			} // if pathname != null

		} // try
		catch( Error err )
		{
			err.printStackTrace();
		} // catch
	} // reportProblemTokensByPathname

	/**
	 * Periodically releases the tokens that were not accessed since the last run.
	 */
	private class LockTimeoutTask extends TimerTask
	{
		String funcname = "ResourceTokenManager::LockTimeoutTask::run: ";

	// ------------------------------------------------------------------------
		public void run( )
		{
			if ( _debug )
				System.out.println(
					funcname
					+ "releasing ResourceTokens from Hashtable of size "
					+ _tokens.size()
				);

			ObjectId id;
			Enumeration keys = _tokens.keys();

			/*
				Loop through our Hashtable and release any resource tokens that
				have not been accessed since the last run.
			*/

			while ( keys.hasMoreElements() )
			{
				id = (ObjectId) keys.nextElement();

				ResourceToken r = (ResourceToken)_tokens.get( id );
				if ( r == null )
					continue;
				// A token is released only when this call returns false.
				if ( r.getSetWasAccessed( false ) == false )
				{
					if ( _debug )
						System.out.println(funcname + "Release RT " + r );

					// Releasing removes entries while keys() is enumerated; Hashtable enumerations
					// are not fail-fast, so the loop goes on. Releasing the last token also
					// cancels this Timer.
					_resourceTokenManager.releaseToken( id );
				}
				else
				{
					if ( _debug )
						System.out.println(funcname + "NOT Releasing RT " + r );
				}
			}

			// The count is printed on every run, even with debug off.
			if (_tokens.size() == 1)
				System.out.println(funcname + "There is one token in use.");
			else
			{
				System.out.println(funcname + "There are "
											+ _tokens.size()
											+ " tokens allocated.");
			}

			if ( _debug ) { // dump out the still allocated tokens
				ObjectId ii;
				keys = _tokens.keys();
				while (keys.hasMoreElements() )
				{
					ii = (ObjectId) keys.nextElement();
					ResourceToken r = (ResourceToken)_tokens.get( ii );
					System.out.println(r);
				}
			}
		}

	} // LockTimeoutTask


	// Membership ----------------------------------------------------
	private Hashtable _tokens 			= new Hashtable( ); // Collection
	private Hashtable _lastAccessTime 	= new Hashtable( );
	private Timer _timer;

	// The single instance
	private static ResourceTokenManager _resourceTokenManager;

	private boolean _debug = false;

} // class ResourceTokenManager
