/*
 * Relays bytes through an HTTPSocket that goes by way of an HTTPSocketServlet to a local
 * ServerSocket standing for the far host. The test checks data in both directions and end of
 * stream.
 */
package us.quadenia.net.HTTPSockets;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import servlet.HTTPSocketServlet;

/**
 * An HTTPSocket reaches a host through the servlet of its web server (the stand-in).
 */
public class HTTPSocketTest
{
	@Test
	public void bytesGoBothWaysThroughTheServlet() throws Exception
	{
		// Port 0 lets the servlet take a free port, which getPort reports.
		HTTPSocketServlet servlet = new HTTPSocketServlet(0);
		final ServerSocket host = new ServerSocket(0);
		try
		{
			HTTPSocket.main(new String[] { "127.0.0.1", "" + host.getLocalPort(),
				"" + servlet.getPort(), "5000", "http" });
			// The connection that main opened is accepted and dropped, so the next accept returns
			// the test socket's own peer.
			host.accept().close();

			HTTPSocket socket = new HTTPSocket("127.0.0.1", host.getLocalPort(), servlet.getPort(),
				5000, false);
			Socket peer = host.accept();
			socket.getOutputStream().write("ping".getBytes("US-ASCII"));
			byte[] b = new byte[4];
			new java.io.DataInputStream(peer.getInputStream()).readFully(b);
			assertEquals("ping", new String(b, "US-ASCII"));
			peer.getOutputStream().write("pong".getBytes("US-ASCII"));
			InputStream in = socket.getInputStream();
			assertEquals(4, in.read(b, 0, 4));
			assertEquals("pong", new String(b, "US-ASCII"));
			peer.close();
			// Closing the peer shows up at the socket's end as -1.
			assertEquals(-1, in.read(b, 0, 4));
			socket.close();
		}
		finally
		{
			host.close();
			servlet.stop();
		}
	}
}
