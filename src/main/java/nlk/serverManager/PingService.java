/*
 * Serves pings, one connection each. handleRequest reads a line and answers with the
 * acknowledgement object if the line begins with the ping request and a colon; otherwise it
 * answers with a ServiceXcp naming the line. The connection is closed in every case.
 */
package nlk.serverManager;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;
import edu.cyverix.server.exception.ServiceXcp;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Answers the pings of CmapPingClient: the line "PING_REQUEST:&lt;service type&gt;://" is
 * answered by the object "PING_OK", then the connection is closed.
 */
public class PingService extends Service
{
	public String getServiceName()
	{
		return CmapPingClient.PING_SERVICE_NAME;
	}

	public boolean initService()
	{
		return true;
	}

	/**
	 * Pings come through handleRequest only.
	 */
	public Serializable requestToService(Serializable request, boolean local)
	{
		return new ServiceXcp(1, getServiceName());
	}

	public void restartService()
	{
	}

	public boolean okToStopService()
	{
		return true;
	}

	public void handleRequest(CommHelper commHelper, boolean local)
	{
		try
		{
			String request = commHelper.receiveLine();

			if (request.startsWith(CmapPingClient.PING_REQUEST + ":"))
				commHelper.sendObject(CmapPingClient.PING_ACK);
			else
				commHelper.sendObject(new ServiceXcp(1, getServiceName() + ":" + request));
		}
		catch (Exception e)
		{
			// A failure while reading or sending is only logged, no reply follows, and the finally
			// block still closes the connection.
			System.out.println("PingService::handleRequest: " + e.getMessage());
		}
		finally
		{
			commHelper.closeConnection();
		}
	}

	public Hashtable getAttributes()
	{
		return null;
	}

	public String getServiceType()
	{
		return getServiceName();
	}
}
