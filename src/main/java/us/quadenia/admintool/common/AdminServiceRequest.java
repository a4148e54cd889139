package us.quadenia.admintool.common;

import java.io.Serializable;

/**
 * A request of the administration tool to a service: a function ("getVersion", "getGui") and its
 * parameter.
 */
public class AdminServiceRequest implements Serializable
{
	public AdminServiceRequest(String serviceFunction, Serializable serviceParam)
	{
		_serviceFunction = serviceFunction;
		_serviceParam = serviceParam;
	}

	public String getServiceFunction()
	{
		return _serviceFunction;
	}

	public Serializable getServiceParam()
	{
		return _serviceParam;
	}

	private String _serviceFunction;
	private Serializable _serviceParam;

	private static final long serialVersionUID = 1L;
}
