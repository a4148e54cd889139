package edu.cyverix.utils;

/**
 * What the server's connection handler shares with the code that serves the
 * request on the same thread: who asked, how long the request took to arrive
 * and how many bytes were written for it.
 */
public class SharedInfo
{
	private static final ThreadLocal _requester = new ThreadLocal();
	private static final ThreadLocal _writeTime = new ThreadLocal();
	private static final ThreadLocal _numBytesWritten = new ThreadLocal();

	public static String getRequester()
	{
		return (String) _requester.get();
	}

	public static void setRequester(String requester)
	{
		_requester.set(requester);
	}

	public static long getWriteTime()
	{
		Long t = (Long) _writeTime.get();
		return t == null ? 0 : t.longValue();
	}

	public static void setWriteTime(long writeTime)
	{
		_writeTime.set(new Long(writeTime));
	}

	public static void setNumBytesWritten(int numBytesWritten)
	{
		_numBytesWritten.set(new Integer(numBytesWritten));
	}
}
