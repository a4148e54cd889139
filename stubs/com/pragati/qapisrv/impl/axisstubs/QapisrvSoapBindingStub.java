/*
 * Stand-in for com.pragati.qapisrv.impl.axisstubs.QapisrvSoapBindingStub, of a cluster stability
 * web service whose client no registry serves: sends the query by SOAP (RPC/encoded, through
 * Axis) to the endpoint it was made for.
 */
package com.pragati.qapisrv.impl.axisstubs;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class QapisrvSoapBindingStub extends Stub {
	/** The namespace of the operation and of the ClusterStabilityInfo type. */
	public static final String NAMESPACE = "http://axisstubs.impl.qapisrv.pragati.com";

	public QapisrvSoapBindingStub(URL endpoint, Service service) throws AxisFault {
		this.service = service;
		cachedEndpoint = endpoint;
	}

	/**
	 * @return the clusters that hold the term
	 * @throws RemoteException when the service can't be reached or answers with a fault
	 */
	public ClusterStabilityInfo[] query(String term) throws RemoteException {
		Call call;
		try {
			call = (Call)service.createCall();
		} catch (javax.xml.rpc.ServiceException e) {
			throw AxisFault.makeFault(e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		call.setOperationName(new QName(NAMESPACE, "query"));
		call.registerTypeMapping(ClusterStabilityInfo.class, new QName(NAMESPACE, "ClusterStabilityInfo"), BeanSerializerFactory.class, BeanDeserializerFactory.class);
		call.addParameter("term", Constants.XSD_STRING, ParameterMode.IN);
		call.setReturnType(new QName(NAMESPACE, "ArrayOfClusterStabilityInfo"), ClusterStabilityInfo[].class);
		return (ClusterStabilityInfo[])call.invoke(new Object[] { term });
	}
}
