package nlk.code.cloning;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.MonitoredTask;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.OWLImportMod;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

/**
 * Takes a cmap and creates an equivalent cmap where each unique label occurs at most once.
 * @see nlk.autolayout.GraphsFromCmap
 * @see nlk.cmapToGraph.CmapNodeInfo
 */
public class Decloner extends MonitoredTask {
	
	CMapWnd cmwnd;
	
	GraphicalConceptMap gcmap;

	CMapComponent cmc;
	GraphsFromCmap graphs;
	
	/**
	 * Pairs a vertex with its original hvInfo during Step 1. The label table can then return the
	 * surviving vertex and its Node for a later duplicate.
	 */
	public class Inner {
		Vertex v;
		hvInfo hvi;
		public Inner(Vertex v, hvInfo hvi) {
			this.v = v;
			this.hvi = hvi;
		}
		public Vertex         getVertex() { return v; }
		public hvInfo getHvInfo() { return hvi; }
	}
	

	/**
	 * Decloner's constructor. Passes its arguments on to the MonitoredTask.
	 * 
	 * @param parent      the CMapWnd holding the cmap to declone
	 * @param algoName    task name
	 * @param algoMsg     task message
	 * @param cancelable  whether the task can be cancelled
	 * @param initial     initial progress value
	 * @param limit       progress limit
	 */
	public Decloner(CMapWnd parent, String algoName, String algoMsg, boolean cancelable, int initial, int limit) {
		super(parent, algoName, algoMsg, cancelable, initial, limit);
	}
		
	
	/**
	 * Order matters: build the graph from the focused cmap, declone it, stop if cancelled, then
	 * open the code cmap with the ontology origin.
	 */
	public void doTask() {
		try {
			cmc = ((CMapWnd) parentWnd).getCMapComponentInFocus();
			
			// get the equivalent cloned cmap info
			gcmap = cmc.getGraphicalConceptMapRef();
			ConceptMap cm = gcmap.getConceptMapRef();

			graphs = new GraphsFromCmap ( gcmap, cmc );
			msg("Here we have the graph from the cmap" );
			msg("Size of graph: "+graphs.getGraph().getNumVertices());
			decloneGraph();
			// A cancelled run returns before any new window is created.
			if (isCancelled()) return;
			
			//prepare creation of code cmap passing required parameters
			String ontology = null;
			File ontologyFile = null;
			//key ontology is there
			if (cm.get("Key describing origin of the cmap ontology") != null) {
				if (cm.get("Key describing origin of the cmap ontology").equals("Ontology loaded from the Web"))
					ontology = (String)cm.get("URL of the original ontology");
				else if (cm.get("Key describing origin of the cmap ontology").equals("Ontology loaded from File")){
					ontologyFile = new File((String)cm.get("URL of the original ontology"));
				}
			}
			
			//build codemap
			OWLImportMod.createCodeCMapWindowFromGraph(graphs.getGraph(), 
					NameSpaceTable.getMappingsFromCmap(gcmap.getConceptMapRef()), 
					this, ontology, ontologyFile);
		} catch (Exception e) {
			// Any failure is shown in a dialog owned by the progress dialog, and no code cmap is
			// created.
			JOptionPane.showMessageDialog(getProgressDlg(), e.getMessage(), 
					"Decloner Exception", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	    
	    /**
	     * The first vertex with a given normalised label survives. A later duplicate has its in
	     * and out edges re-added to the survivor, its node keys copied over, and is then removed.
	     * For example, concepts A, B and C all labelled "dog" leave only A, carrying the edges of
	     * all three.
	     */
	    private void decloneGraph() {
	    	Graph g = graphs.getGraph();
	    	// h maps the label (normalized name) to a vertex
		Hashtable h = new Hashtable();
		msg("Input graph    has "+g.getNumVertices()+" vertices");
		
		
		// Step 1.  Resolve all named concepts to a single vertex.
		// Any vertex that is part of a linking phrase is left alone
	    	// Wrap each vertex's info in an Inner.
	    	for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex() ) {
	    		hvInfo nodeInfo = (hvInfo) v.getObject();
	    		v.setObject(new Inner(v, nodeInfo));
    	}
	    	
	    	for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex() ) {
	    	    if (isCancelled()) return;
		    Inner in = (Inner) v.getObject();
		    hvInfo nodeInfo = in.getHvInfo();
		    // hv is in the map nodeInfo -> unique vertex
		    Node n = (Node) nodeInfo.getObject();
		    try {
		    	
			String s =  GeneralUtils.normalizeString(n.getLabel(), true);
			Inner in2 = (Inner) h.get(s);
			boolean  isWhichNode = s.startsWith("Things\nwhich");
			// Linking, anonymous and "Things which" vertices are never removed, and they are not
			// put into h.
			if ((in2 != null) && !v.isLinking() && !isAnon(n) && !isWhichNode) {
			    // Combine two nodes
			    int targetId = in2.getVertex().getId();
			    int sourceId = v.getId();
			    for (Edge edge = v.getFirstEdgeIn(); edge != null; edge = edge.getNextInEdge()) {
				Vertex v2 = edge.getSource();
				try {
					// addEdge can reject an edge the survivor already has. That edge is logged and
					// skipped.
					g.addEdge(v2.getId(),targetId, edge.getEdgeObject());
				} catch (Exception ignored) {
					msg("Warning: incoming edge overlap when decloning for vertex "+s);
				}
			    }
			    for (Edge edge = v.getFirstEdgeOut(); edge != null; edge = edge.getNextOutEdge()) {
				Vertex v2 = edge.getTarget();
				try {
					g.addEdge(targetId,v2.getId(), edge.getEdgeObject());
				} catch (Exception ignored) {
					msg("Warning: outgoing edge overlap when decloning for vertex "+s);
				}
			    }
			    Node n2 = (Node) in2.getHvInfo().getObject();
			    Enumeration e = n.getKeys();
			    while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Where both nodes have a key, the later node's value overwrites the survivor's.
				n2.put(key, n.get(key));
			    }
			    
			    	// Clean up the graph
				g.removeVertex(sourceId);

			} else if (!v.isLinking() && !isAnon(n) && !isWhichNode) {
			    h.put(s,in);
			}
		    } catch (Exception ex) {
		    	// A vertex that fails here is left unmerged, and the loop goes on.
		    	ex.printStackTrace();
		    }
	    }
	    	
	    	// Step 2: Replace the Inner objects with CmapNodeInfo
	    ObjectId oid = gcmap.getId();
	    for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex() )  {
	    	    if (isCancelled()) return;
		    Inner hvi = (Inner) v.getObject();
		    hvInfo hvi2 = hvi.getHvInfo();
		    StyleSheet ss = null;
		    int x = 0;
		    int y = 0;
		    Node n = (Node) hvi2.getObject();
		    try {
			// The graphical node is looked up by this cmap's id.
			GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(oid);
			ss=gn.getStyleSheet();
			x = gn.getX();
			y = gn.getY();
		    } catch (Exception ex) {
		    	// If the lookup fails, the node gets a null style sheet at position (0, 0).
		    	ex.printStackTrace();
		    }
		    CmapNodeInfo cni = new CmapNodeInfo(n.getLabel(), ss, x, y);
		    Enumeration e = n.getKeys();
		    while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			cni.put(key, n.get(key));
		    }
		    v.setObject(cni);
	    }
	    msg("Decloned graph has "+g.getNumVertices()+" vertices");
	}
	    	
	    
	/**
	 * Only the exact String "TRUE" counts. A missing value, other casing or a non-String value
	 * gives false.
	 */
	protected static boolean isAnon(Node n) {
		try {
			String s =(String) n.get("anonymous");
			return "TRUE".equals(s);
		} catch (Exception ex) {
			return false;
		}
	}
	    	
	protected void msg(String arg) {
		System.out.println("Decloner: "+arg);
	}
	
}
