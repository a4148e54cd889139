package us.quadenia.net.HTTPSockets;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input of an HTTPSocket: each read is a READ request to the servlet.
 */
public class HTTPInputStream extends InputStream
{
	private HTTPSocket _socket;

	public HTTPInputStream(HTTPSocket socket)
	{
		_socket = socket;
	}

	public int read() throws IOException
	{
		return _socket.read();
	}

	public int read(byte[] b, int offset, int len) throws IOException
	{
		return _socket.read(b, offset, len);
	}

	public void close() throws IOException
	{
		_socket.closeInputStream();
	}
}
