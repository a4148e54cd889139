/*
 * Stand-in for com.pragati.qapisrv.impl.axisstubs.IClusterStabilityQueryServiceLocator, of a
 * cluster stability web service whose client no registry serves: hands out the SOAP client of an
 * endpoint.
 */
package com.pragati.qapisrv.impl.axisstubs;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class IClusterStabilityQueryServiceLocator extends Service {

	/** @return the client of the service at the address */
	public QapisrvSoapBindingStub getqapisrv(URL endpoint) throws ServiceException {
		if (endpoint == null) {
			throw new ServiceException("No address of the cluster stability service");
		}
		try {
			return new QapisrvSoapBindingStub(endpoint, this);
		} catch (AxisFault e) {
			throw new ServiceException(e);
		}
	}
}
