package nlk.resio;

import edu.cyverix.server.CMapServer;

import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * The client's own server, "My Cmaps": the same engine and services as the server
 * (CMapServer), on the root folder of the client's settings ("server.rootfolder", id
 * "server.id"), listening on a free port of 127.0.0.1.
 * <P>
 * The client reaches it like any other server, through RequestHandler and the
 * ResourceService, or in its own process through PrivServer.getPrivServer().
 */
public class LocalServer extends CMapServer
{
	/**
	 * @throws ResioXcp 50 if the root folder can't be opened
	 */
	public LocalServer(CMapSettings settings) throws ResioXcp
	{
		super(settings, false, 0);
	}
}
