package us.quadenia.net.HTTPSockets;

/**
 * The protocol of an HTTPSocket with the HTTPSocketServlet of the web server in front of the
 * host. Each POST to the servlet carries the socket's key (writeUTF), an int that is the host's
 * port on the socket's first request (negated when the web connection is https) and 0 after it,
 * then one command byte with its arguments:
 * <UL>
 * <LI>WRITE, an int length and that many bytes for the host;</LI>
 * <LI>READ, an int length: the answer's body is up to that many bytes from the host, none at
 * its end;</LI>
 * <LI>SET_SO_TIMEOUT, an int of milliseconds for the reads from the host;</LI>
 * <LI>CLOSE: the servlet closes its connection to the host;</LI>
 * <LI>ARE_YOU_THERE: answered at once.</LI>
 * </UL>
 * A failure is an answer other than 200 whose body is "&lt;word&gt; &lt;message&gt;", or
 * SEND_AGAIN when the request is to be sent again. "?version" (GET) gives the servlet's
 * version.
 */
public interface HTTPSocketDefs
{
	byte READ = 1;
	byte WRITE = 2;
	byte CLOSE = 3;
	byte SET_SO_TIMEOUT = 4;
	byte ARE_YOU_THERE = 5;

	String SEND_AGAIN = "SEND_AGAIN";
}
