package nlk.cmapToGraph;

import core.base.Core;
import core.base.Module;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;

/**
* General class for browsing (only) a CMap "in graph form".
* Each node represents either a Concept or LinkingPhrase.
* Each edge represents a Connection.
*/
public class CmapWrapper
{
	Graph _g;
	
	Core _core;
	
	Module _mod;
	
	ConceptMap _cmap;
	
	GraphicalConceptMap _gcmap;
	
	CMapComponent _cmapComp;
	
	/** Maps Vertex to Node (Concept or LinkingPhrase). */
	Hashtable _vertexToNode;
	
	/** Maps Node (Concept of LinkingPhrase) to Vertex. */
	Hashtable _nodeToVertex;
	
	/** Maps Edge to GraphicalConnection. */
	Hashtable _edgeToGConnection;
	
	/** Maps GraphicalConnection to Edge. */
	Hashtable _gconnectionToEdge;
	
	/** Holds all CmapNodeInfo objects about big nodes of original graph
	  * 	(graph from which this object was created).
	  * Key=CmapNodeInfo; val=Node. */
	Hashtable _bigNodeInfos;
	
	/** Holds all CmapNodeInfo objects from original graph
	  * 	(graph from which this object was created).
	  * Key=CmapNodeInfo; val=Node. */
	Hashtable _allNodeInfos;
	
	
	/**
	* @param g A fully connected graph.
	*	This graph should have Vertex objects whose objects are
	*	instances of <code>CmapNodeInfo</code>; Edges whose objects
	*	are <code>CmapConnInfo</code> objects.
	*/	
	public CmapWrapper(Graph g, Core core, Module mod)
	{
		// All three arguments are required; null fails at once, before any map is built.
		if (g == null)
			throw new IllegalArgumentException("Null graph");
		if ( (core == null) )
			throw new IllegalArgumentException("Null core object");
		if (mod == null)
			throw new IllegalArgumentException("Null mod object");
		
		_mod = mod;
		_core = core;
		_g = g;
		_vertexToNode = new Hashtable();
		_nodeToVertex = new Hashtable();
		_edgeToGConnection = new Hashtable();
		_gconnectionToEdge = new Hashtable();
		_bigNodeInfos = new Hashtable();
		_allNodeInfos = new Hashtable();
		
		// set up the cmap
		_cmap = new ConceptMap();
		_gcmap = new GraphicalConceptMap(_cmap);
		
		// set the canvas width & height to a reasonable default
		// that does not depend on the display size
		try
		{
			// Any failure setting the size is ignored and the map keeps its own default.
			_gcmap.setCanvasHeight(500);
			_gcmap.setCanvasWidth(500);
		}
		catch (Exception exc)
		{
		}
		
		String label = null;
		StyleSheet ss = null;
		ObjectId gcmapId = _gcmap.getId();
		
		// put all the nodes from the graph into the Concept Map
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
		{
			Object vObj = v.getObject();
			CmapNodeInfo cnodeInfo = null;
			label = null;
			ss = null;
			if (vObj instanceof CmapNodeInfo)
			{
				cnodeInfo = (CmapNodeInfo)vObj;
				label = cnodeInfo.getLabel();
				ss = cnodeInfo.getStyleSheet();
			}
			else
			{
				label = (vObj == null) ? (v.getId() + "") : vObj.toString();
			}
			
			try
			{
				GraphicalNode newNode = null;
				
				// The vertex's linking flag alone decides linking phrase versus concept. Both
				// kinds are mapped both ways between vertex and raw node.
				if (v.isLinking())
				{	
					GraphicalLinkingPhrase gl = this.addLinkingPhraseToGCmap(
						_gcmap, label);
					if (ss != null)
						gl.setStyleSheet(ss);
					_vertexToNode.put(v, (LinkingPhrase)gl.getLinkingPhraseRef());
					_nodeToVertex.put((LinkingPhrase)gl.getLinkingPhraseRef(), v);
					newNode = (GraphicalNode)gl;
				}
				else
				{
					GraphicalConcept gc = this.addConceptToGCmap(
						_gcmap, label);
					if (ss != null)
						gc.setStyleSheet(ss);
					_vertexToNode.put(v, (Concept)gc.getConceptRef());
					_nodeToVertex.put((Concept)gc.getConceptRef(), v);
					newNode = (GraphicalNode)gc;
				}

				Node n = newNode.getNodeRef();					
				
				// if node info is available, set additional data
				if (cnodeInfo != null)
				{
					Node rawNode = newNode.getNodeRef();
					
					// copy bag contents
					Object key;
					String val;
					// Bag entries are copied as strings. Hashtable holds no null values, so get
					// never returns null here.
					for (Enumeration en = cnodeInfo.getBagKeys(); 
							en.hasMoreElements();)
					{
						key = en.nextElement();
						val = cnodeInfo.get(key).toString();
						rawNode.put(key.toString(), val);
					}
					
					// set x, y for node
					newNode.setX(cnodeInfo.getX());
					newNode.setY(cnodeInfo.getY());
					
					// save to allNodeInfos
					_allNodeInfos.put(cnodeInfo, n);
					
					// save to bigNodeInfos if necessary
					if (cnodeInfo.isBigNode())
						_bigNodeInfos.put(cnodeInfo, n);
				}	
			}
			catch (Exception exc)
			{
				// A failing vertex is logged and skipped. It then has no node in _vertexToNode, so
				// its edges fail in the next pass.
				this.msg("Xcp adding node for Vertex " + v.getId()
					+ ", label=" + label);
				exc.printStackTrace();
			}
		}
		
		// Add all the connections to the graphical concept map.
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
		{
			// node1 or node2 is null for a vertex that failed above; addConnectionToGCmap then
			// throws, and that edge is logged and skipped.
			Node node1 = (Node)_vertexToNode.get(v);
			for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
			{
				Object edgeObj = e.getEdgeObject();
				ss = null;
				if(edgeObj instanceof CmapConnInfo)
					ss = ((CmapConnInfo)edgeObj).getStyleSheet();
				Vertex v2 = e.getTarget();
				Node node2 = (Node)_vertexToNode.get(v2);
				
				try
				{
					GraphicalConnection gc = this.addConnectionToGCmap(
						_gcmap, node1, node2);
					if(ss != null)
						gc.setStyleSheet(ss);
					_edgeToGConnection.put(e, gc);
					_gconnectionToEdge.put(gc, e);
				}
				catch (Exception exc)
				{
					String msg = "Could not add Connection between "
								+ v.getObject() + " and " + v2.getObject();
					this.msg(msg);
					exc.printStackTrace();
				}
			}
		}
		
		// Add containedNodes to any shrunk nodes.
		Enumeration en = _bigNodeInfos.keys();
		Node bigNode;
		int i;
		CmapNodeInfo cnodeInfo;
		Node smallNode;
		Vector vcontained;
		while (en.hasMoreElements())
		{
			// bigNode and vcontained are read before the inner loop reuses cnodeInfo for contained
			// entries.
			cnodeInfo = (CmapNodeInfo)en.nextElement();
			bigNode = (Node)_bigNodeInfos.get(cnodeInfo);
			vcontained = cnodeInfo.getVContainedNodes();
			
			if (vcontained == null)
				continue;
			
			for (i = 0; i < vcontained.size(); i++)
			{
				try
				{
					cnodeInfo = (CmapNodeInfo)vcontained.elementAt(i);
					smallNode = (Node)_allNodeInfos.get(cnodeInfo);
					if (smallNode != null)
						bigNode.addNodeToBigNode(smallNode);
				}
				catch (Exception exc)
				{
				}
			}
			
			// set big node's gnode's expanded status to true
			try
			{
				((GraphicalNode)bigNode.getGraphicalRepRef(gcmapId)).
					setExpandedStatus(true);
			}
			catch (Exception exc)
			{
				this.msg("Could not set big node's expanded status to true: ");
				exc.printStackTrace();
			}
		}
	}
	
	
	/** Add a Concept to the Graphical Concept Map.
	  *	No x, y parameters need be entered.
	  * @param gmapRef Graphical Concept Map to Add the GraphicalConcept.
	  * @param label New GraphicalConcept's Raw Concepts label.
	  * @return The new Graphical Concept.
	  * @throws Exception from any module involved.
	  */
	public static GraphicalConcept addConceptToGCmap(   GraphicalConceptMap gmapRef,
														String label) throws Exception
	{
		// check parameter(s)
		if(gmapRef == null || label == null)
			throw new IllegalArgumentException("Null parameter(s)");
		
		// add the Concept to the Graphical Concept Map
		GraphicalConcept gconRef = null;
		// Order: raw concept, its graphical form, add raw to the map, link graphical to the map,
		// then register the graphical form under the map. addConnectionToGCmap later finds it by
		// that registration.
		ConceptMap cmapRef = gmapRef.getConceptMapRef();
		Concept rawConcept = new Concept(label);
		gconRef = new GraphicalConcept(rawConcept);
		cmapRef.addConceptRef(rawConcept);
		gconRef.setGraphicalConceptMapRef(gmapRef);
		rawConcept.addGraphicalRepRef(gmapRef, gconRef);
		
		// return the new Graphical Concept
		return gconRef;
	}
	
	
	/** Add a LinkingPhrase to the Graphical Concept Map.
	  *	No x, y parameters need be entered.  <p>
	  *	NOTE: Different GraphicalLinkingPhrases can have the same label
	  *		value.
	  * @param gmapRef Graphical Concept Map to Add the linking phrase.
	  * @param label New Linking Phrase's label.
	  * @return The new Graphical Linking Phrase.
	  * @throws Exception from any module involved.
	  */
	public static GraphicalLinkingPhrase addLinkingPhraseToGCmap(  
													GraphicalConceptMap gmapRef,
													String label) throws Exception
	{
		//  check parameter(s)
		if(gmapRef == null || label == null)
			throw new IllegalArgumentException("Null parameter(s)");
				
		// add the linking phrase
		ConceptMap cmapRef = gmapRef.getConceptMapRef();
		if(cmapRef == null)
			throw new IllegalStateException("Null cmap in the GraphicalConceptMap");
		LinkingPhrase rawPhrase = new LinkingPhrase(label);
		cmapRef.addLinkingPhraseRef(rawPhrase);
		GraphicalLinkingPhrase graphicalPhrase = new GraphicalLinkingPhrase(rawPhrase);
		graphicalPhrase.setGraphicalConceptMapRef(gmapRef);
		rawPhrase.addGraphicalRepRef(gmapRef, graphicalPhrase);
		
		// return the Graphical Linking Phrase
		return graphicalPhrase;
	}
	
	
	/** Adds a Connection (GraphicalConnection) between two Nodes
	  * (raw Nodes, not GraphicalNodes - the raw Nodes are checked to 
	  * 	ensure that they have GraphicalRepRef in the GraphicalCMap being
	  *		entered.) INcludes graphical representation of Connection,
	  *		raw representation of the Connection and adds to all containers
	  *		in which they need to be added.
	  * @param gmapRef Graphical Concept Map to add the connection.
	  * @param connectFrom Raw Node from which the Connection originates.
	  * @param connectTo Raw Node which the Connection terminates at.
	  * @return New GraphicalConnection object.
	  * @see Node
	  * @throws Exception from any module involved.
	  */
	public static GraphicalConnection addConnectionToGCmap(  
													GraphicalConceptMap gmapRef,
													Node connectFrom,   
													Node connectTo) throws Exception
	{
		// check parameter(s)
		if(gmapRef == null || connectFrom == null || connectTo == null)
			throw new IllegalArgumentException("Null parameter(s)");
				
		// check to make sure that the to-be-connected nodes
		// already exist in the gmapRef
		ConceptMap cmapRef = gmapRef.getConceptMapRef();
		if(cmapRef == null)
			throw new IllegalStateException("Null cmap in the GraphicalConceptMap");
		GraphicalNode gfromNode = (GraphicalNode)
			(connectFrom.getGraphicalRepRef(gmapRef.getId()));
		GraphicalNode gtoNode = (GraphicalNode)
			(connectTo.getGraphicalRepRef(gmapRef.getId()));
		// Both ends must already have a representation in this graphical map, else no connection
		// is made.
		if(gfromNode == null || gtoNode == null)
			throw new IllegalStateException("Graphical node(s) not found " +
												"in GraphicalConceptMap");
		
		// add Connection to corresponding objects
		Connection newConnect = new Connection(connectFrom, connectTo);
		// The connection is recorded on both nodes, its graphical form, and the raw map, so each
		// removal method has every reference to undo.
		connectFrom.addOutgoingConnectionRef(newConnect);
		connectTo.addIncomingConnectionRef(newConnect);
		GraphicalConnection gconnect = new GraphicalConnection(newConnect);
		newConnect.addGraphicalRepRef(gmapRef, gconnect);
		gconnect.setFirstGraphicalNodeRef(gfromNode);
		gconnect.setSecondGraphicalNodeRef(gtoNode);
		cmapRef.addConnectionRef(newConnect);
		
		// return the new GraphicalConnection
		return gconnect;
	}
	
	
	/** Removes the Node (both raw and Graphical Node) from the cMap being worked on.
	  *	<br>NOTE: This method does not check that the node exists in the
	  *		cmap or in the Graphical cMap.  Calling object is responsible for
	  * 	this task.It also does not check to make sure that Node to be removed
	  *		is actually connected to anything.
	  * @param gCMapRef GraphicalConceptMap that the Node is being removed from.
	  * @param n Raw Node to be removed.
	  * @return Graphical Object of Node that was removed.
	  * @throws Exception from any module involved.
	  */
	public static Object removeNodeFromGCmap(GraphicalConceptMap gCMapRef, 
														Node n) throws Exception
	{
		// get GMapId and CMapRef
		ObjectId rawCMapId = gCMapRef.getId();
		ConceptMap cMapRef = gCMapRef.getConceptMapRef();
		
		// Remove In and Out Connection(s)
		removeInConnections(n, cMapRef, gCMapRef);
		removeOutConnections(n, cMapRef, gCMapRef);
		
		// remove Node
		if(n instanceof LinkingPhrase)
			cMapRef.removeLinkingPhrase(n.getId());
		else if(n instanceof Concept)
			cMapRef.removeConcept(n.getId());
		
		// remove Node from Graph
		return gCMapRef.remove((n.getGraphicalRepRef(rawCMapId)).getId());
	}
	
	
	/** Removes the Connection (both raw and Graphical Connection) from the Graphical
	  *	Concept Map being worked on.
	  * <br>NOTE: This method does not check that the connection exists in the
	  *		CMap or in the Graphical CMap.  Calling object is responsible for
	  * 	this task.
	  * @param gCMapRef GraphicalConceptMap that the Connection is being removed
	  *   from.
	  * @param c Connection to be removed.
	  * @throws Exception from any module involved.
	  */
	public static void removeConnectionFromGCmap(GraphicalConceptMap gCMapRef,
													Connection c) throws Exception
	{
		// get needed elements from gCMap
		ObjectId rawCMapId = gCMapRef.getId();
		ObjectId connectionId = c.getId();
		
		// remove connection from fromNode and toNode
		c.getFirstNodeRef().removeOutgoingConnection(connectionId);
		c.getSecondNodeRef().removeIncomingConnection(connectionId);
		
		// remove connection from cmap
		gCMapRef.getConceptMapRef().removeConnection(connectionId);
		
		// remove connection from graphical plane
		gCMapRef.remove(((GraphicalConnection)(c.getGraphicalRepRef(rawCMapId)))
							.getId());
	}


	/** Remove All In Connections incoming to the raw Node being removed (removes
	  * both the raw connection and the Graphical Connection representation.)
	  * @param n Node to have in Connections removed.
	  * @param cMapRef ConceptMap that contains the Node.
	  * @param gCMapRef GraphicalConceptMap that contains Graphical representation
	  *		of the incoming Connection.
	  */
	private static void removeInConnections(Node n, ConceptMap cMapRef,
											GraphicalConceptMap gCMapRef)
											throws Exception
	{
		// Get graphical conceptMapID
		ObjectId rawCMapId = gCMapRef.getId();
		
		// Get IncomingConnectionCollection
		Enumeration inConnections = n.getIncomingConnectionRefs();
		Connection tmpCon;
		GraphicalConnection gTmpCon;
		
		// Iterate through and remove all incoming connections
		while(inConnections.hasMoreElements())
		{
			tmpCon = (Connection)inConnections.nextElement();
			gTmpCon = (GraphicalConnection)tmpCon.getGraphicalRepRef(rawCMapId);
			
			// remove All ref to Incoming Connection
			n.removeIncomingConnection(tmpCon.getId());
			tmpCon.getFirstNodeRef().removeOutgoingConnection(tmpCon.getId());
			
			// remove Incoming Connection from rawCMap
			cMapRef.removeConnection(tmpCon.getId());
			
			// remove Graphical Incoming Connection from gCMap
			gCMapRef.remove(gTmpCon.getId());
		}
	}


	/** Remove All Out Connections outgoing from the raw Node being removed (removes
	  * both the raw connection and the Graphical Connection representation.)
	  * @param n Node to have out Connections removed.
	  * @param cMapRef ConceptMap that contains the Node.
	  * @param gCMapRef GraphicalConceptMap that contains Graphical representation
	  *		of the outgoing Connction.
	  * @throws Exception from any module involved.
	  */
	private static void removeOutConnections(Node n, ConceptMap cMapRef, 
											GraphicalConceptMap gCMapRef)
											throws Exception
	{
		// Get graphical conceptMapID
		ObjectId rawCMapId = gCMapRef.getId();
		
		// Get OutgoingConnectionCollection
		Enumeration outConnections = n.getOutgoingConnectionRefs();
		Connection tmpCon;
		GraphicalConnection gTmpCon;
		
		// Iterate through and remove all outgoing connections
		while(outConnections.hasMoreElements())
		{
			tmpCon = (Connection)outConnections.nextElement();
			gTmpCon = (GraphicalConnection)tmpCon.getGraphicalRepRef(rawCMapId);
			
			// remove All ref to Outgoing Connection
			n.removeOutgoingConnection(tmpCon.getId());
			tmpCon.getSecondNodeRef().removeIncomingConnection(tmpCon.getId());
		
			// remove Outgoing Connection from rawCMap
			cMapRef.removeConnection(tmpCon.getId());
			
			// remove Graphical Outgoing Connection from gCMap
			gCMapRef.remove(gTmpCon.getId());
		}
	}
	
	
	public Node getNodeForVertex(Vertex v)
	{
		// Null is refused; a vertex with no node, e.g. one that failed in the constructor, gives
		// null.
		if (v == null)
			throw new IllegalArgumentException("Null vertex");
		return (Node)_vertexToNode.get(v);
	}
	
	
	public Vertex getVertexForNode(Node n)
	{
		if (n == null)
			throw new IllegalArgumentException("Null node");
		return (Vertex)_nodeToVertex.get(n);
	}
	
	
	public GraphicalConnection getGConnectionForEdge(Edge e)
	{
		if (e == null)
			throw new IllegalArgumentException("Null Edge");
		return (GraphicalConnection)_edgeToGConnection.get(e);
	}
	
	
	public Edge getEdgeForGConnection(GraphicalConnection g)
	{
		if (g == null)
			throw new IllegalArgumentException("Null GraphicalConnection");
		return (Edge)_gconnectionToEdge.get(g);
	}
	
	
	/**
	* @return the wrapped ConceptMap representation of the input Graph.
	*/
	public ConceptMap getCmap()
	{
		return _cmap;
	}
	
	
	/**
	* @return the CMapComponent in which this CmapWrapper is being
	*	displayed, if there is one, otw null.
	*/
	public CMapComponent getCMapComponent()
	{
		return _cmapComp;
	}
	
	
	/**
	* @return the Graph that was used to construct this CmapWrapper.
	*/
	public Graph getGraph()
	{
		return _g;
	}
	
	
	protected static void msg(String s)
	{
		// Prefixed with the class name so these lines can be told apart in shared console output.
		System.out.println("nlk.cmapToGraph.CmapWrapper: " + s);
	}
}
