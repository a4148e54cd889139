package edu.cyverix.server.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * A failure of a service or of the protocol that reaches it. The information names the service
 * (or the command). Codes:
 * <UL>
 * <LI>0 no such service</LI>
 * <LI>1 function not recognized</LI>
 * <LI>2 service already stopped</LI>
 * <LI>3 service already running</LI>
 * <LI>4 service refuses to stop</LI>
 * <LI>5 request to service failed</LI>
 * <LI>7 TalkToService failed</LI>
 * <LI>8 unknown protocol</LI>
 * </UL>
 */
public class ServiceXcp extends GenericXcp
{
	public ServiceXcp(int code, String information)
	{
		super(code, information);
	}

	public ServiceXcp(int code, Throwable cause, String information)
	{
		super(code, cause);
		_information = information;
	}

	private static final long serialVersionUID = 1L;
}
