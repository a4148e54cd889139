/*
 * Stand-in for the cluster stability web service that nlk.code.ClusterSidePanelMod and
 * nlk.code.CQClient query, which can't be had: a SOAP service (Axis, RPC/encoded) on 127.0.0.1 that
 * answers from a file of clusterings instead of clustering anything itself.
 */
package com.pragati.qapisrv.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import com.pragati.qapisrv.impl.axisstubs.ClusterStabilityInfo;
import com.pragati.qapisrv.impl.axisstubs.QapisrvSoapBindingStub;

public class QapisrvServer {
	// Axis reads this class file for the parameter names of query, and its reader knows no
	// invokedynamic: so no string concatenation with + here.

	/** The clusterings: a line a cluster, "clusteringID clusterID; previously stabilized terms; freshly stabilized terms; unstable terms", terms split by blanks. */
	static File _clusterings;

	/**
	 * @return the clusters that hold the term, given whole or as its fragment (the part after
	 *         '#'), case ignored
	 */
	public ClusterStabilityInfo[] query(String term) throws IOException {
		Vector found = new Vector();
		BufferedReader in = new BufferedReader(new FileReader(_clusterings));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] fields = line.concat(" ; ; ; ").split(";");
				String[] ids = fields[0].trim().split("\\s+");
				if (ids.length < 2) {
					continue;
				}
				ClusterStabilityInfo info = new ClusterStabilityInfo();
				info.setClusteringID(ids[0]);
				info.setClusterID(ids[1]);
				info.setPreviouslyStabilizedTerms(terms(fields[1]));
				info.setFreshlyStabilizedTerms(terms(fields[2]));
				info.setUnstableTerms(terms(fields[3]));
				if (holds(info.getPreviouslyStabilizedTerms(), term) || holds(info.getFreshlyStabilizedTerms(), term) || holds(info.getUnstableTerms(), term)) {
					found.add(info);
				}
			}
		} finally {
			in.close();
		}
		return (ClusterStabilityInfo[])found.toArray(new ClusterStabilityInfo[found.size()]);
	}

	private static String[] terms(String field) {
		return field.trim().length() == 0 ? new String[0] : field.trim().split("\\s+");
	}

	private static boolean holds(String[] terms, String term) {
		for (int i = 0; i < terms.length; i++) {
			String t = terms[i];
			if (t.equalsIgnoreCase(term) || t.substring(t.indexOf('#') + 1).equalsIgnoreCase(term)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Serves until the process ends. Arguments: the clusterings file and the port (8080 when left
	 * out); any path of http://127.0.0.1:port/ reaches the service.
	 */
	public static void main(String[] args) throws Exception {
		_clusterings = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", QapisrvServer.class.getName());
		service.setOption("allowedMethods", "query");
		QName type = new QName(QapisrvSoapBindingStub.NAMESPACE, "ClusterStabilityInfo");
		service.getTypeMappingRegistry().getOrMakeTypeMapping(Constants.URI_SOAP11_ENC).register(ClusterStabilityInfo.class, type,
				new BeanSerializerFactory(ClusterStabilityInfo.class, type), new BeanDeserializerFactory(ClusterStabilityInfo.class, type));
		SimpleProvider config = new SimpleProvider();
		// found by the namespace of the request, whatever the path
		config.deployService(QapisrvSoapBindingStub.NAMESPACE, service);
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(config);
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		server.start(false);
		System.out.println(new StringBuffer("Cluster stability service on http://127.0.0.1:").append(port).append("/ answering from ").append(_clusterings));
	}
}
