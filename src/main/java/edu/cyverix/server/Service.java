package edu.cyverix.server;

import edu.cyverix.io.CommHelper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A service that a ServiceManager hosts. ServiceManager.loadServices starts every direct
 * subclass whose class name ends in "Service", through its public no-argument constructor and
 * then initService.
 */
public abstract class Service
{
	public Service()
	{
	}

	/**
	 * The name clients use to reach the service.
	 */
	public abstract String getServiceName();

	/**
	 * Starts the service; false (or an exception) puts it among the failed services.
	 */
	public abstract boolean initService();

	/**
	 * Answers one request ("ProcessServiceRequest"). A failure is returned as the reply.
	 *
	 * @param local true when the caller runs in the server's own process
	 */
	public abstract Serializable requestToService(Serializable request, boolean local);

	/**
	 * Starts the service again after ServiceManager.stopService.
	 */
	public abstract void restartService();

	/**
	 * Called by ServiceManager.stopService; false refuses to stop.
	 */
	public abstract boolean okToStopService();

	/**
	 * Holds a conversation with a client ("TalkToService"). The service owns the connection and
	 * closes it when done.
	 */
	public abstract void handleRequest(CommHelper commHelper, boolean local);

	public abstract Hashtable getAttributes();

	public abstract String getServiceType();
}
