/*
 * Stand-in for the "most similar query" web service (MostSimilarQuery.jws) that
 * nlk.code.MSQClient calls, which can't be had: a SOAP service (Axis, RPC/encoded) on 127.0.0.1
 * that answers from an ontology file: the classes most like a class are those that share one of
 * its superclasses, then those superclasses.
 */
package msq;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class MostSimilarQuery {
	static OntModel _ontology;

	/** @return the URIs of the classes most like the class of the URI (none for another URI) */
	public String[] query(String uri) {
		LinkedHashSet similar = new LinkedHashSet();
		OntClass c = _ontology.getOntClass(uri);
		if (c != null) {
			LinkedHashSet supers = new LinkedHashSet();
			for (Iterator it = c.listSuperClasses(true); it.hasNext();) {
				OntClass s = (OntClass)it.next();
				if (!s.isAnon()) {
					supers.add(s.getURI());
					for (Iterator sub = s.listSubClasses(true); sub.hasNext();) {
						OntClass sibling = (OntClass)sub.next();
						if (!sibling.isAnon() && !sibling.equals(c)) {
							similar.add(sibling.getURI());
						}
					}
				}
			}
			similar.addAll(supers);
		}
		return (String[])similar.toArray(new String[similar.size()]);
	}

	/**
	 * Serves until the process ends. Arguments: the ontology file and the port (8080 when left
	 * out); any path of http://127.0.0.1:port/ reaches the service.
	 */
	public static void main(String[] args) throws Exception {
		_ontology = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		_ontology.read(new java.io.File(args[0]).toURI().toString());
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", MostSimilarQuery.class.getName());
		service.setOption("allowedMethods", "query");
		SimpleProvider config = new SimpleProvider();
		config.deployService("", service);
		config.deployService("MostSimilarQuery.jws", service);
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(config);
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		server.start(false);
		System.out.println(new StringBuffer("Most similar query service on http://127.0.0.1:").append(port).append("/ answering from ").append(args[0]));
	}
}
