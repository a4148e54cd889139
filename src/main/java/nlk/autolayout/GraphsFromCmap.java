package nlk.autolayout;

import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.cmapToGraph.CmapConnInfo;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

/**
 * The graph of a concept map: a vertex for each concept and linking phrase (linking vertices for
 * these), carrying the node in an hvInfo, and an edge for each connection, from its first node to
 * its second, carrying the connection's style in a CmapConnInfo.
 */
public class GraphsFromCmap
{
	private Graph _graph;

	public GraphsFromCmap(GraphicalConceptMap gcmap, CMapComponent cmc)
	{
		ConceptMap cm = gcmap.getConceptMapRef();
		_graph = new Graph(cm.getResourceInfoRef() == null ? "" : cm.getResourceInfoRef().getResourceName(), 0);
		Hashtable ids = new Hashtable();
		addNodes(cm.getConceptRefs(), ids);
		addNodes(cm.getLinkingPhraseRefs(), ids);
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements();)
		{
			Connection c = (Connection)e.nextElement();
			Integer from = (Integer)ids.get(c.getFirstNodeRef());
			Integer to = (Integer)ids.get(c.getSecondNodeRef());
			StyleSheet ss = null;
			try
			{
				ss = c.getGraphicalRepRef(gcmap.getId()).getStyleSheet();
			}
			catch (ItemNotFoundXcp xcp)
			{
			}
			if (from != null && to != null && _graph.getEdge(from.intValue(), to.intValue()) == null)
				_graph.addEdge(from.intValue(), to.intValue(), new CmapConnInfo(ss));
		}
	}

	private void addNodes(Enumeration nodes, Hashtable ids)
	{
		while (nodes.hasMoreElements())
		{
			Node n = (Node)nodes.nextElement();
			Integer id = new Integer(ids.size() + 1);
			ids.put(n, id);
			_graph.addVertex(id.intValue(), new hvInfo(n), n instanceof LinkingPhrase ? (byte)1 : (byte)0);
		}
	}

	public Graph getGraph()
	{
		return _graph;
	}
}
