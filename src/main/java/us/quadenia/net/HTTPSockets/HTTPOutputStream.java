package us.quadenia.net.HTTPSockets;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of an HTTPSocket: each write is a WRITE request to the servlet.
 */
public class HTTPOutputStream extends OutputStream
{
	private HTTPSocket _socket;

	public HTTPOutputStream(HTTPSocket socket)
	{
		_socket = socket;
	}

	public void write(int b) throws IOException
	{
		_socket.write(b);
	}

	public void write(byte[] b, int offset, int len) throws IOException
	{
		_socket.write(b, offset, len);
	}

	public void flush() throws IOException
	{
		_socket.flush();
	}

	public void close() throws IOException
	{
		_socket.closeOutputStream();
	}
}
