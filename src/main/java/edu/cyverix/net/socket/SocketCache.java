package edu.cyverix.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * SocketCache caches sockets for later reuse.
 * <P>
 * Sockets that remain cached longer than the cache time are closed and removed
 *  by this thread's cleanup loop.
 * Calling touch() resets the remaining lifetime of every cached socket.
 */
public class SocketCache
extends Thread
{
	//--
	//------------ INNER CLASSES -------------------------------------------------------------------
	//++

    /**
     * Contains a pre-opened Socket connection and Object data.
     * The socket pointer is what really counts.
     */
    public static class Connection 
	{
        public Socket socket;
        public Object obj;
        
        public Connection()
		{
            socket = null;
            obj = null;
        }
        
        public Connection(Socket s, Object obj)
		{
            socket = s;
            this.obj = obj;
        }
    }

	//--
	//------------ INSTANCE VARIABLES --------------------------------------------------------------
	//++

    /**
     * How long should cached connections survive.
     */
    private int _cacheTime;

    /**
     * The list of cached sockets.
     * A Hashtable keyed with a hash of address and port, pointing to linked lists
     *  of free connections.
     */
    private Hashtable _cache = new Hashtable();

	/**
	 * The oldest cached socket pointer. All sockets are closed after they live too long.
	 */
	private _FreeConnection    _oldest = null;

	/**
	 * The youngest cached socket pointer ... the other end of _oldest;
	 */
	private _FreeConnection    _youngest = null;

	//--
	//------------ CONSTRUCTORS --------------------------------------------------------------------
	//++

	/**
	 * Constructor for SocketCache object that sets the timer timeout time on the way.
	 * @param cacheTime the time for which open sockets will be kept around.
	 */
    public SocketCache(int cacheTime)
	{
        // Cache time is in milliseconds, since it is added to System.currentTimeMillis().
        _cacheTime = cacheTime;
		// Daemon, so the cleanup loop does not keep the VM running.
		setDaemon(true);
    }

	//--
	//------------ LOCAL METHODS -------------------------------------------------------------------
	//++

    /**
	 * Returns a socket from the cache, or a newly opened one.
	 *@param host our desired host
	 *@param port our desired port
	 *@return a socket from the cache, if available, or a new socket, if not.
	 */
    public synchronized Connection open(InetAddress host, int port)
		throws IOException, UnknownHostException
	{
		_FreeConnection freeConnection;
		Connection conn;
		Object obj = null;

		// Initialize connection.
		freeConnection = getConnection((_FreeConnection)_cache.get(getHash(host, port)), host, port); 

		if (freeConnection != null) 
		{
			// We got a connection! Return it.
			conn = freeConnection.conn;
		} 
		else 
		{
			// We failed to get a connection! Create a connection, and return it.
			conn = new Connection();
			// On a cache miss a new socket is opened, which can throw IOException. Nothing is
			// cached until release is called.
			conn.socket = new Socket(host, port);
		}

		return conn;
	}
    
    /**
     * Releases a socket back to the cache for reuse.
	 * @param conn the Connection to release
     */
    public synchronized void release(Connection conn)
	{
        // The released connection becomes the head of its bucket and the youngest entry in the age
        // list, with a fresh lifetime of _cacheTime. Its socket must still be connected, since the
        // key is built from its address and port.
        _FreeConnection freeConnection = (_FreeConnection)_cache.get(getHash(conn.socket.getInetAddress(), conn.socket.getPort()));

		freeConnection = new _FreeConnection(conn.socket.getInetAddress(), conn.socket.getPort(), conn, freeConnection);

        _cache.put(getHash(conn.socket.getInetAddress(), conn.socket.getPort()), freeConnection);
    }
    
    /**
     * Removes sockets longer in the cache than the timeout.  Removes the oldest sockets.
	 *@return the number of sockets closed
     */
    public synchronized int cleanUp()
	{
        long    curTime;
		int	    i = 0;
        
        // The age list runs oldest first, so the scan stops at the first entry that has not
        // expired. Errors from closing an expired socket are ignored.
        curTime = System.currentTimeMillis();

		// Delete from the current position to the youngest element.
		for (_FreeConnection iConn = _oldest; iConn != null; iConn = iConn.younger)
		{
			// IF the current element has expired.
			if (iConn.timeOfDeath <= curTime)
			{
				// Remove the connection from the list.
				iConn._removeConnection(iConn.host, iConn.port);

				// Close the socket.
				try { iConn.conn.socket.close(); }
				
				catch (IOException e)
				{
				}

				// increment the counter.
				i++;
			}
			else
			{
				// The newer connections haven't run out, return.
				break;
			}
		}

        return i;
    }

    public void setCacheTime(int cacheTime)
	{
        // Only affects entries released or touched afterwards, and the sleep between cleanup
        // passes.
        _cacheTime = cacheTime;
    }
    
    /**
     * Reset all sockets in the cache to live for _cacheTime more millis.
     */
    public synchronized void touch()
	{
        // Every entry gets the same deadline, so the age order that cleanUp relies on stays valid.
        long lastClose = System.currentTimeMillis() + _cacheTime;
        
        _FreeConnection iConn = _oldest;
        
        // If the cache isnt empty.
        if (iConn != null)
		{
            do
			{
                iConn.timeOfDeath = lastClose;
			}
			while((iConn = iConn.younger) != null);
        }
    }
    
    /**
     * Continually clean up expired sockets.
     */
    public void run()
	{
        while (true)
		{
            cleanUp();
            try {
                Thread.yield();
                // Cleans up four times per cache time. For example, 60000 ms gives a pass every
                // 15000 ms.
                Thread.sleep(_cacheTime/4);
            } catch (InterruptedException e) {}
        }
    }

	//--
	//------------ INNER CLASSES -------------------------------------------------------------------
	//++
    
    /**
	 * A cached connection, linked into its hash bucket list and into the list ordered by age.
     */
    private class _FreeConnection
	{
        /**
         * Each entry sits in two lists at once: its bucket chain (next and previous) and the
         * global age chain (older and younger).
         */
        public InetAddress host;
        public int port;

		/* Pointer to the actual connection. */
		Connection conn;

		/* Pointer to the next connection. */
		_FreeConnection next;

		/* The previous connection. */
		_FreeConnection previous;

		/* Time to close the connection. */
        long timeOfDeath;
        
		/* The next youngest connection. */
        _FreeConnection younger;

		/* The next oldest connection. */
        _FreeConnection older;
		
		/**
		 * Create a new _FreeConnection by setting all the requires variables.
		 *@param host The host for the new connection.
		 *@param port The port for the new connection.
		 *@param conn The connection for the new connection.
		 *@param next The next connection in the linked list for the new connection.
		 */
		_FreeConnection(InetAddress host, int port, Connection conn, _FreeConnection next)
		{
			this.host = host;
			this.port = port;
			this.conn = conn;

			// calculate the time of death.
            this.timeOfDeath = System.currentTimeMillis() + _cacheTime;

			// doubly linked list.
			this.next = next;
			this.previous = null;

			// The new entry becomes the head of its bucket, so the old head points back to it.
			if (this.next != null)
			{
				this.next.previous = this;
			}

			// Add it to the linked list of youngest to oldest.
			if (_youngest != null)
			{
				// Not empty list.
                _youngest.younger = this;
				this.older = _youngest;
				this.younger = null;
            }
			else
			{
                // If this is the first in the list, it has no neighbours.
				this.older = this.younger = null;

				// Set the first in the linked list to here.
                _oldest = this;
            }

			// set the youngest to here.
            _youngest = this;
		}

		/**
		 * Remove this _FreeConnection from the list.
		 *@param host The host to remove.
		 *@param port The port to remove.
		 */
		public void _removeConnection(InetAddress host, int port)
		{
			// Unlinks the entry from both lists. If it headed its bucket, the next entry becomes
			// the head, or the key is removed when the bucket is empty.
			if (this.previous != null)
			{
				this.previous.next = this.next;
			}

			if (this.next != null)
			{
				this.next.previous = this.previous;
			}

			if (this == _oldest)
			{
				_oldest = this.younger;
			}
			else
			{
				this.older.younger = this.younger;
			}

			if (this == _youngest)
			{
				_youngest = this.older;
			}
			else
			{
				this.younger.older = this.older;
			}

			if (this.previous == null && this.next == null)
			{
				_cache.remove(getHash(host, port));
			}
			else if (this.previous == null)
			{
				_cache.put(getHash(host, port), this.next);
			}
		}
    }
    
	//--
	//------------ LOCAL METHODS -------------------------------------------------------------------
	//++

    /**
     * Looks for a specific host among Connection fc's list and returns its socket.
     *@return a Connection from the _cache with the correct host.
     */
	private _FreeConnection getConnection(_FreeConnection fc, InetAddress host, int port)
	{
		// Walks the bucket from its head, the most recently released entry, and unlinks the first
		// match.
		for (_FreeConnection fcNow = fc; fcNow != null; fcNow = fcNow.next)
		{
			// if this is what we are looking for, return it.
			if (fcNow.host.equals(host) && fcNow.port == port)
			{
				// Remove the bucket.
				fcNow._removeConnection(host, port);

				return fcNow;
			}
        }

        return null;
	}

    /**
     * Determine the hash code to use to find the correct table.
     */
	private static Integer getHash(InetAddress a, int p)
	{
        // Address hash and port are added, so different pairs can share a key. For example, hash
        // 10 with port 81 and hash 11 with port 80 both give 91.
        return new Integer(a.hashCode() + p);
	}
    
    protected void finalize() { }
}
