package nlk.code.owlimport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;
import nlk.xml.CXLImporter;

/**
 * For importing presentation information for concepts and linking phrases from cxl file
 * produced from an ontology previously imported via the owl import plugin.
 *
 */
public class OWLAppearanceImporter extends CXLImporter {

	/**
	 * @param is the input stream associated with the concept map to import
	 */
	public OWLAppearanceImporter(InputStream is) {
		super(is);
	}

	/**
	 * @see CXLImporter#addConcept(String, String, String, String, String, String)
	 */
	public void addConcept(
		String id, String creator, String creationDate, String modifier, String modifiedDate, String label)
	{
		// Concepts and linking phrases share this one table, so an ID seen twice keeps the later
		// label.
		_nodes.put(id, label);
	}

	public void addLinkingPhrase(
		String id, String creator, String creationDate, String modifier, String modifiedDate, String label)
	{
		_nodes.put(id, label);
	}

	/**
	 * @see CXLImporter#addConceptAppearance(String, String, String, String, String, String, String, String,
	 *      	String, String, String, String, String, String, String, String, String, String, String, String, String)
	 */
	public void addConceptAppearance(
			String id,
			String x,
			String y,
			String width,
			String height,
			String fillColor,
			String fillGradientColor,
			String font,
			String fontSize,
			String fontStyle,
			String labelColor,
			String labelGradientColor,
			String secondLabelGradientColor,
			String labelJustification,
			String borderColor,
			String borderGradientColor,
			String borderThickness,
			String secondBorderGradientColor,
			String autoSize,
			String gradientDirection,
			String borderStyle,
			String labelHidden)
	{
		// Only the position is kept, joined as "x,y"; for example x "120" and y "45" give
		// "120,45". All other attributes are ignored.
		_appearances.put(id, x + "," + y);
	}

	public void addLinkingPhraseAppearance(
		String id,
		String x,
		String y,
		String width,
		String height,
		String fillColor,
		String fillGradientColor,
		String font,
		String fontSize,
		String fontStyle,
		String labelColor,
		String labelGradientColor,
		String secondLabelGradientColor,
		String labelJustification,
		String borderColor,
		String borderGradientColor,
		String borderThickness,
		String secondBorderGradientColor,
		String autoSize,
		String gradientDirection,
		String borderStyle,
		String labelHidden)
	{
		_appearances.put(id, x + "," + y);
	}

	/**
	 * @see CXLImporter#addConnection(String, String, String, String, String)
	 */
	public void addConnection(String id, String connectionType, String fromID, String toID, String label) {
		// Adjacency is stored in both directions and the connection's direction is dropped.
		// Repeated connections between the same pair collapse in the set.
		HashSet connections = (HashSet) _connections.get(fromID);
		if (connections == null) {
			connections = new HashSet();
			_connections.put(fromID, connections);
		}
		connections.add(toID);

		// Because both ends get an entry, every ID reached through _connections has its own entry.
		// The String overload of getUnvisitedNeighbors relies on this.
		connections = (HashSet) _connections.get(toID);
		if (connections == null) {
			connections = new HashSet();
			_connections.put(toID, connections);
		}
		connections.add(fromID);
	}

	/**
	 * Creates a hashtable mapping Vectors with two elements: the label of a node and a HashSet of labels of all of its
	 * neighbors to a vector of the IDs of all nodes that have that label and neighbors, using _nodes, which maps
	 * IDs to labels, and _connections, which maps IDs to IDs of their neighbors.
	 */
	public Hashtable getNodeTable() {
		Hashtable nodeTable = new Hashtable();
		for (Iterator nodeIDs = _nodes.keySet().iterator(); nodeIDs.hasNext();) {
			String nodeID = (String) nodeIDs.next();
			HashSet neighbors = (HashSet) _connections.get(nodeID);
			// Nodes without connections never enter the table, so they never receive an
			// appearance.
			if (neighbors == null) continue;
			// This is a set of labels, so two neighbors both labeled "A" count once. Nodes that
			// differ only in how many such neighbors they have therefore share a key.
			HashSet neighborNames = new HashSet();
			for (Iterator neighborIDs = neighbors.iterator(); neighborIDs.hasNext();) {
				neighborNames.add(_nodes.get((String) neighborIDs.next()));
			}
			Vector info = new Vector();
			info.addElement(_nodes.get(nodeID));
			info.addElement(neighborNames);
			// Vector and HashSet compare by content, so an equal label and neighbor-label set
			// finds the same entry. The key must not be altered after insertion.
			Vector equivalentNodes = (Vector) nodeTable.get(info);
			if (equivalentNodes == null) {
				equivalentNodes = new Vector();
				nodeTable.put(info, equivalentNodes);
			}
			equivalentNodes.addElement(nodeID);
		}
		return nodeTable;
	}

	/**
	 * Creates a hashtable mapping IDs of nodes in the given concept map to appearance strings for the nodes.
	 */
	public Hashtable getNodeAppearanceTable(ConceptMap cmap) {
		Hashtable appearances = new Hashtable();
		Hashtable nodeTable = getNodeTable();
		ArrayList nodes = Collections.list(cmap.getConceptRefs());
		nodes.addAll(Collections.list(cmap.getLinkingPhraseRefs()));
		for (Iterator nodeIt = nodes.iterator(); nodeIt.hasNext();) {
			Node node = (Node) nodeIt.next();
			ArrayList connIt = Collections.list(node.getOutgoingConnectionRefs());
			int outCount = connIt.size();
			// Outgoing connections come first. The first outCount entries take their far end from
			// the second node and the rest from the first.
			connIt.addAll(Collections.list(node.getIncomingConnectionRefs()));
			HashSet neighborSet = new HashSet();
			int idx = 0;
			for (Iterator connectionIt = connIt.iterator(); connectionIt.hasNext();idx++) {
				Connection conn = (Connection) connectionIt.next();
				Node neighbor;
				if (idx < outCount) {
					neighbor = conn.getSecondNodeRef();
				} else {
					neighbor = conn.getFirstNodeRef();
				}
				neighborSet.add(neighbor.getLabel());
			}
			// Built in the same shape as the getNodeTable keys so the lookup can match.
			Vector key = new Vector();
			key.addElement(node.getLabel());
			key.addElement(neighborSet);
			Vector equivClassIDs = (Vector) nodeTable.get(key);
			String appID = null;
			if (equivClassIDs == null) {
				continue;
			} else if (equivClassIDs.size() == 1) {
				appID = (String) equivClassIDs.firstElement();
			} else {
				appID = matchOriginalNodeID(node, equivClassIDs);
				// Removing the chosen ID keeps a later node with the same key from taking it.
				// Removal only happens when more than one entry is left, so the vector never
				// empties. The table is rebuilt on each call, so removals do not carry across
				// calls.
				if (appID != null) equivClassIDs.remove(appID);
			}
			if (appID == null) {
				continue;
			}
			String appearance = (String) _appearances.get(appID);
			if (appearance != null) {
				appearances.put(node.getId(), appearance);
			} else {
				// A node without a stored appearance is left out of the result.
				System.err.println("no appearance found for node " + appID);
			}
		}
		return appearances;
	}

	/**
	 * @return a winner among a set of nodes that have the same label and have identical neighbor sets.
	 * PRECONDITION: _connections contains a full map from nodes in the original model mapped to the set of their neighbors.
	 * Algorithm discussion:
	 * Important: a violation of this algorithm will occur when the model has two
	 * identically labeled nodes with two identically labeled neighbors, and it is ambiguous as to which node is
	 * connected to which neighbor, even looking at deeper levels.  Hopefully this is a rare case.
	 * This algorithm tries to match a node in the current concept map (cmapNode) with a node
	 * with the same label and with the same set of neighbor labels (the candidates).  However, there may be
	 * multiple nodes with that set of neighbor labels, so the algorithm tries to match a node in the current concept map
	 * with a node in the original map.  Since the IDs of the concepts in the current concept map
	 * has no relation to those in the original map, we'll assume that the structure of connectivity in the map around
	 * that node hasn't changed.  This algorithm will perform a breadth first search of the concept map and the
	 * original map for all nodes both within and beyond the immediate neighbors of the node in question, and if
	 * the set of neighbor labels at each level is equivalent between the maps, we consider the node found.
	 */
	private String matchOriginalNodeID(Node cmapNode, Vector candidates) {
		// Called only with more than one candidate. Each round widens the map search by one level
		// and each surviving candidate's search by one level. Candidates whose label set at that
		// level differs are dropped. The copy leaves the caller's vector unchanged.
		Vector unmatchedCandidates = new Vector(candidates);
		HashSet visitedCMapNodes = new HashSet();
		// This set holds node IDs and is shared across all rounds of the map-side search.
		HashSet visitedCMapNodeIDs = visitedCMapNodes;
		HashSet nextCMapNodes = new HashSet();
		nextCMapNodes.add(cmapNode);
		// For each candidate, element 0 is its current frontier of original IDs and element 1 the
		// IDs it has already visited.
		Hashtable candTable = new Hashtable();
		for (Iterator it = candidates.iterator(); it.hasNext();) {
			String candID = (String) it.next();
			Vector candInfo = new Vector();
			HashSet nextOriginalNodes = new HashSet();
			nextOriginalNodes.add(candID);
			candInfo.addElement(nextOriginalNodes);
			candInfo.addElement(new HashSet());
			candTable.put(candID, candInfo);
		}
		while (unmatchedCandidates.size() > 1) {
			// Neighbors are marked visited as they are found, so a node reachable from two
			// frontier nodes is counted once and never reappears at a deeper level.
			HashSet nextCMapNodes2 = new HashSet();
			for (Iterator it = nextCMapNodes.iterator(); it.hasNext();) {
				nextCMapNodes2.addAll(getUnvisitedNeighbors((Node) it.next(), visitedCMapNodeIDs));
			}
			HashSet allNeighborLabels = getNodeNames(nextCMapNodes2);
			for (Iterator origNodeID = unmatchedCandidates.iterator(); origNodeID.hasNext();) {
				Vector candInfo = (Vector) candTable.get((String) origNodeID.next());
				HashSet pastNodes = (HashSet) candInfo.elementAt(0);
				HashSet visitedNodes = (HashSet) candInfo.elementAt(1);
				HashSet tempSet = pastNodes;
				HashSet pastNodes2 = new HashSet();
				for (Iterator nextIt = tempSet.iterator(); nextIt.hasNext();)
					pastNodes2.addAll(getUnvisitedNeighbors((String) nextIt.next(), visitedNodes));
				HashSet pastOriginalNodeNames = getOriginalNodeNames(pastNodes2);
				// Levels are compared by label sets only, not counts. On a match the frontier is
				// replaced in place, because candInfo keeps the same set object.
				if (allNeighborLabels.equals(pastOriginalNodeNames)) {
					pastNodes.clear();
					pastNodes.addAll(pastNodes2);
				} else {
					origNodeID.remove();
					// Stopping once one is left means elimination never removes the last
					// candidate, so firstElement below has an element to return.
					if (unmatchedCandidates.size() == 1) break;
				}
			}
			nextCMapNodes.clear();
			nextCMapNodes.addAll(nextCMapNodes2);
			if (nextCMapNodes2.isEmpty()) break;
		}
		return (String)unmatchedCandidates.firstElement();
	}

	private HashSet getUnvisitedNeighbors(Node node, HashSet visitedNodeIDs) {
		visitedNodeIDs.add(node.getId());
		HashSet unvisitedNeighbors = new HashSet();
		for (Enumeration oit = node.getOutgoingConnectionRefs(); oit.hasMoreElements();) {
			Node neighbor = ((Connection) oit.nextElement()).getSecondNodeRef();
			if (visitedNodeIDs.contains(neighbor.getId())) continue;
			unvisitedNeighbors.add(neighbor);
			visitedNodeIDs.add(neighbor.getId());
		}
		for (Enumeration iit = node.getIncomingConnectionRefs(); iit.hasMoreElements();) {
			Node neighbor = ((Connection) iit.nextElement()).getFirstNodeRef();
			if (visitedNodeIDs.contains(neighbor.getId())) continue;
			unvisitedNeighbors.add(neighbor);
			visitedNodeIDs.add(neighbor.getId());
		}
		return unvisitedNeighbors;
	}

	private HashSet getUnvisitedNeighbors(String nodeID, HashSet visitedNodeIDs) {
		visitedNodeIDs.add(nodeID);
		// Copied so that pruning visited IDs leaves _connections unchanged.
		HashSet neighborIDs = new HashSet((HashSet) _connections.get(nodeID));
		for (Iterator niit = neighborIDs.iterator(); niit.hasNext();) {
			String neighborID = (String) niit.next();
			if (visitedNodeIDs.contains(neighborID)) {
				niit.remove();
			} else {
				visitedNodeIDs.add(neighborID);
			}
		}
		return neighborIDs;
	}

	private HashSet getNodeNames(HashSet nodes) {
		HashSet nodeNames = new HashSet(nodes.size());
		for (Iterator nit = nodes.iterator(); nit.hasNext();) {
			Node node = (Node) nit.next();
			nodeNames.add(node.getLabel());
		}
		return nodeNames;
	}


	private HashSet getOriginalNodeNames(HashSet origNodeIDs) {
		HashSet nodeNames = new HashSet(origNodeIDs.size());
		for (Iterator oitit = origNodeIDs.iterator(); oitit.hasNext();) {
			String origID = (String) oitit.next();
			// An ID with no recorded label contributes null to the set.
			nodeNames.add(_nodes.get(origID));
		}
		return nodeNames;
	}

	/**
	 * Mapping from original node IDs to labels.
	 */
	public Hashtable _nodes = new Hashtable();

	/**
	 * Mapping from original node IDs to the set of IDs of their neighbors.
	 */
	public Hashtable _connections = new Hashtable();

	/**
	 * Mapping from original node IDs to "x,y" position strings.
	 */
	public Hashtable _appearances = new Hashtable();
}
