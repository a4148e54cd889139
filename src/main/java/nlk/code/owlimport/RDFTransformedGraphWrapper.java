package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.cmapToGraph.CmapConnInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.CodeStyles;
import nlk.code.Constants;
import nlk.comment.CommentMod;
import nlk.util.GeneralUtils;
import nlk.util.SortableVector;

/**
 *  RDFTransformedGraphWrapper is a graphical representation of the contents of 
 *  an OntModel. Its constructor is passed the OntModel (Jena) containing the 
 *  triples that are to be processed, together with an imports-enabled model 
 *  used to resolve the types of individuals.
 *  
 *  Classes, properties, individuals and the remaining named subjects are 
 *  visited through processNode, which keeps a table of already visited nodes 
 *  and turns each resource into a vertex (or a linking vertex for properties) 
 *  of the transformed graph.
 */

public class RDFTransformedGraphWrapper
{
	/**
	 * Value stored under the "anonymous" key of a blank node's CmapNodeInfo; the cloning checks
	 * compare against it with TRUE.equals, so a missing key counts as not anonymous.
	 */
	public static final String TRUE = "TRUE";
	/**
	 * Label of the placeholder vertex that stands in for a missing domain or range, and for the
	 * target of a cardinality restriction, which has no class to point at.
	 */
	public static final String UNDETERMINED_NODELABEL = "????";
	/**
	 * Appended to a provisional type name such as "Resource" or "DAMLCommon" that stays in place
	 * when no more specific type matched.
	 */
	public static final String QMARKS = "  (?)";
	/**
	 * Indent for trace messages; each level of recursion in processNode adds MARGIN or DMARGIN, so
	 * nested resources print further right.
	 */
	public static final String MARGIN = "   ";
	public static final String DMARGIN = MARGIN + MARGIN;
	/**
	 * Marks the trace line printed when processNode meets a resource it has already turned into a
	 * vertex.
	 */
	public static final String VMARK = "^";
	public static final String EOL = GeneralUtils.EOL;

	/**
	 * The stylesheets are static, so every instance shares them; the constructor writes a
	 * direction entry into three of them each time it runs.
	 */
	static StyleSheet CLASS_STYLESHEET = CodeStyles.getClassNodeStyles();
	static StyleSheet INDIV_STYLESHEET = CodeStyles.getIndividualNodeStyles();
	static StyleSheet PROPT_STYLESHEET = CodeStyles.getPropertyNodeStyles();
	static StyleSheet LITRL_STYLESHEET = CodeStyles.getLiteralNodeStyles();
	static StyleSheet ERR_LITRL_STYLESHEET = CodeStyles.getErrLiteralNodeStyles();
	static StyleSheet CLDEF_EDGE_STYLESHEET = CodeStyles.getClassDefConnectionStyles();
	static StyleSheet CLHIE_EDGE_STYLESHEET = CodeStyles.getClassHierarchyConnectionsStyles();
	static StyleSheet SUBCL_EDGE_STYLESHEET = CodeStyles.getClassConnectionsStyles();
	static StyleSheet EQUIV_EDGE_STYLESHEET = CodeStyles.getEquivalenceConnectionStyles();
	/**
	 * Each pair styles the two halves of a relation: the "1" sheet styles the edge entering the
	 * linking vertex and the "2" sheet the edge leaving it, and only the "1" sheets get the
	 * direction entry in the constructor.
	 */
	static StyleSheet SUBP1_EDGE_STYLESHEET = CodeStyles.getPropertyConnectionsStyles();
	static StyleSheet SUBP2_EDGE_STYLESHEET = CodeStyles.getPropertyConnectionsStyles();
	static StyleSheet PROP1_EDGE_STYLESHEET = CodeStyles.getDomainRangeConnectionsStyles();
	static StyleSheet PROP2_EDGE_STYLESHEET = CodeStyles.getDomainRangeConnectionsStyles();
	static StyleSheet GENR1_EDGE_STYLESHEET = CodeStyles.getOtherConnectionsStyles();
	static StyleSheet GENR2_EDGE_STYLESHEET = CodeStyles.getOtherConnectionsStyles();


	// importingEnabled
	//   When false, you get more direct view of owl at the jeanbean level
	//   When true, you get some inferred properties, etc due to importing
	static boolean importingEnabled = true;
	
	// when enabled, shared nodes are cloned for each incoming connection
	static boolean importCloningEnabled = true;    

	/**
	 * When true, the constructor adds each well-known prefix that is not yet defined to both
	 * models.
	 */
	static boolean addWellKnownNSPrefixes = true;
	static boolean excludeImports = true;
	/**
	 * When true, superclasses reached through subClassOf get the class style and join the
	 * hierarchy graph, and superproperties get the property style.
	 */
	static boolean inferStyles = false;
	/**
	 * Read by setType: when true the node type is added to the label as a second line in
	 * parentheses.
	 */
	static boolean showNodeTypeInLabel = false;
	/**
	 * When true, named classes are collected in _clhgraph, linked by super → sub edges, and copied
	 * into the main graph as a separate tree.
	 */
	static boolean addClassHierarchy = true;
	/**
	 * When true, the constructor folds repeated links of each label in
	 * Constants.SIMPLE_PROPERTIES, and of "is a", into shared linking vertices.
	 */
	static boolean mergeSimpleProperties = true;
	static boolean useCodeGuiConventions = true;
	static boolean openText = false;

	/**
	 * Vertex ids in this graph come from _tgVnum, and the CmapNodeInfo of each vertex carries its
	 * label, style and key-value entries.
	 */
	Graph _tg; // Transformed graph
	/**
	 * Holds named classes under the same ids as in _tg, with the same CmapNodeInfo objects;
	 * populateClassHierarchyGraph adds an edge from each superclass to each subclass.
	 */
	Graph _clhgraph; // Class hierarchy graph
	/**
	 * Last vertex id handed out; every method that adds a vertex first increments it, so ids start
	 * at 1, and doCloning moves it past the ids given to clones.
	 */
	int _tgVnum;
	OntModel _om;
	/**
	 * Used to resolve the type of an individual's URI, which may only be known once imports are
	 * loaded, and to receive the well-known prefixes.
	 */
	OntModel _omImports;
	/**
	 * Maps a namespace URI to the prefix invented for it; its size sets the number of the next
	 * invented prefix.
	 */
	Hashtable _unknownNSpaces; // contains namespaces whose prefix cannot be resolved
	/**
	 * Set to 1 when the constructor seeds _unknownNSpaces with the default namespace, so that the
	 * first invented prefix is still n1 and not n2.
	 */
	int _unknownNSpacesOffset = 0;
	/**
	 * Two-way prefix/namespace table, seeded from the model's prefix map and extended by
	 * useNameSpace and getPropertyTypeAndSymbol; callers get it through getNameSpaceTable.
	 */
	NameSpaceTable _nameSpaceTable;
	int _anonClassCounter; //id for  anon class
	int _anonIndivCounter; //id for anon indiv
	// edges added for the class hierarchy that are to be reversed
	Hashtable _edgesToReverse = new Hashtable();


	/**
	 * @param o
	 */
 public static void setImportOptions(ImportOptionsDlg o)
 {
  // A null dialog leaves every static option as it was; otherwise the dialog's values are copied
  // into the static flags, which affects every instance built afterwards.
  if(o==null)
              return;
  
 	excludeImports       = o._excludeImports;
 	// The dialog stores a "hide" choice, so it is negated to get the "show" flag.
 	showNodeTypeInLabel  = ! o._hideResourceTypes;
 	addClassHierarchy    = o._separateClassHierarchy;
 	useCodeGuiConventions = o._applyCodeConventions;
 	importCloningEnabled = o._clone;
 	openText             = o._openText;
 }

   /**
      * Creates a new instance of RDFTransformedGraphWrapper
      */
    public RDFTransformedGraphWrapper(OntModel om, 
                                      OntModel omImports) throws Exception
  {
        // Only the main model is checked here; the imports model is read further on without a
        // check.
        if(om==null) 
            throw new IllegalArgumentException("Null model");

        // Sets the direction entry on the stylesheets for edges that enter a linking vertex; the
        // sheets are static, so this repeats on each construction with the same value.
        SUBP1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));
        PROP1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));
        GENR1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));

        _om = om;
        _omImports = omImports;
        _tg = new Graph("", 0);
       _clhgraph = new Graph("ClassHierarchy", 0);
        _tgVnum = 0;

        // compile Name Space table
        // Name Spaces encountered in the ontology
        // are compared to known prefixes in the table
        // before being declared "unknown"
        _nameSpaceTable = new NameSpaceTable();
        // Copies every prefix mapping of the model first, so that useNameSpace finds known
        // prefixes before it invents an nN prefix for a namespace.
        for(Iterator i=_om.getNsPrefixMap().keySet().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            _nameSpaceTable.addMapping(key, (String)_om.getNsPrefixMap().get(key));
        }
            
        // Name Spaces encountered in the ontology
        // whose prefix cannot be resolved
        // are declared "unknown" and
        // prefixed by n1,n2,n3,...
        _unknownNSpaces = new Hashtable(); // contains namespaces whose prefix cannot be resolved
        // A mapping under this special prefix marks a default namespace to be treated as unknown:
        // its URI is seeded into _unknownNSpaces with an empty prefix and removed from both the
        // table and the model.
        String defaultNameSpacePrefix = "IncorrectDefaultNameSpacePrefix";
        if(_om.getNsPrefixURI(defaultNameSpacePrefix) != null)
        {
            _unknownNSpaces .put(om.getNsPrefixURI("IncorrectDefaultNameSpacePrefix"), "");
            _unknownNSpacesOffset = 1;
            _nameSpaceTable.removeMapping(defaultNameSpacePrefix);
            _om.removeNsPrefix(defaultNameSpacePrefix);
        }

        // initialize anonymous node counters
        _anonClassCounter = 0;
        _anonIndivCounter = 0;

        // add well known name spaces from table
        if(addWellKnownNSPrefixes == true)
        {
            doAddWellKnownNSPrefixes(_om);
            doAddWellKnownNSPrefixes(_omImports);
        }

        System.out.println(_om.getNsPrefixMap());
        System.out.println(_omImports.getNsPrefixMap());

        // Fills _tg and, when addClassHierarchy is set, _clhgraph; the steps below need both
        // graphs complete.
        createCompleteView();

        msgnoh("\nComplete view graph has " + _tg.getNumVertices() + " vertices");

        if ( useCodeGuiConventions ) 
          CODE_Gui_Conventions.applyConventions(this);

        // Cloning runs before the hierarchy copy is added, so the copied class vertices are never
        // cloned, and its clean-up pass relies on _clhgraph to know which vertices are classes.
        if(importCloningEnabled == true)
            doCloning();

        if(addClassHierarchy == true)
        {
            addClassHierarchyToTotalGraph();
        }

        // Runs whatever the option flags are, collapsing isolated "X is a Leaf" pairs whose leaves
        // share a label.
        mergeIsaLeaves();

        if(mergeSimpleProperties == true)
        { 
            // Folds sibling links for every label in the simple-property list first, then merges
            // the incoming "is a" links that point at the same target.
            for(int i=0; i<Constants.SIMPLE_PROPERTIES.length; i++)
                mergeOutgoingLinksWithText(Constants.SIMPLE_PROPERTIES[i]);
            mergeIncomingLinksWithText("is a");
        }

    }//RDFTransformedGraphWrapper()

    // named, non-linking hubs and named leaf hubs can be cloned;
    // anonymous nodes are never cloned
    private boolean isSuitableForCloning(Vertex v)
    {
        // A vertex qualifies when it is named and has more than one incoming edge, and it either
        // has no outgoing edges or is a concept vertex with outgoing edges. For example in 3/out 0
        // qualifies, in 3/out 2 on a concept vertex qualifies, and in 1 never does.
        if(v == null)
            return false;
        if(TRUE.equals((String)((CmapNodeInfo)v.getObject()).get("anonymous")))
            return false;
        if(v.getInDegree() > 1)
        { // hub
            if(v.getOutDegree() == 0)
            { // leaf hub
                return true;
            }
            else if(v.getOutDegree() > 0)
            { // connected hub
                if(v.isLinking() == false)
                    return true;
            }
        }
        return false;
    }

    // special case of n-to-n where connecting center
    // has a name in the rdf document
    private boolean separateAsRoot(Vertex v)
    {
        // True only for a named concept vertex with more than one incoming and more than one
        // outgoing edge; doCloning then moves every incoming edge to a clone and leaves the
        // original as a root that keeps only its outgoing edges.
        if(v == null)
            return false;
        if(TRUE.equals((String)((CmapNodeInfo)v.getObject()).get("anonymous"))) 
            return false;
        if(v.getInDegree() > 1 && v.getOutDegree() > 1
                && v.isLinking() == false)
            return true;
        return false;
    }

    /**
     * For a class vertex, removes its outgoing "are" subclass links from _tg when they are all
     * redundant with the hierarchy graph; the hierarchy copy added later redraws them.
     */
    private void removeRedundantAreLinks(Vertex v)
    {
        if(v == null)
            return;
        // Vertices that are not named classes in the hierarchy graph are left untouched.
        if(_clhgraph.getVertex(v.getId()) == null)
            return;
        boolean allAre = true;
        boolean allInClassHierarchy = true;
        Edge nextEdge;
        // The loop checks two conditions: every outgoing edge must reach a linking vertex labelled
        // "are" (trimmed, any case), and every target of those "are" vertices must be a class in
        // _clhgraph. One failure of either check cancels the removal.
        for(Edge e=v.getFirstEdgeOut(); e!=null; e = nextEdge)
        {
            nextEdge = e.getNextOutEdge();
            Vertex source = e.getTarget();
            String srcLabel = ((CmapNodeInfo) source.getObject()).getLabel();
            // A link with no label counts as a non-"are" link, which keeps all links of this
            // vertex.
            if(srcLabel == null)
            {
                allAre = false;
                continue;
            }
            srcLabel = srcLabel.trim().toLowerCase();
            if(source.isLinking() && "are".equals(srcLabel))
            { // class
                for(Edge edgeOut = source.getFirstEdgeOut(); edgeOut != null;
                    edgeOut = edgeOut.getNextOutEdge())
                {
                    Vertex otherClass = edgeOut.getTarget();
                    if(_clhgraph.getVertex(otherClass.getId()) == null)
                        allInClassHierarchy = false;

                }
            }
            else
                allAre = false;
        }
        // If the vertex has no outgoing edges, both flags stay true and the removal loop below
        // simply finds nothing.
        if(allAre == false || allInClassHierarchy == false)
            return;

       Edge nextOutEdge;
       // The next edge is read before each removal, because removing the "are" vertex also drops
       // the edge that leads to it.
       for(Edge e=v.getFirstEdgeOut(); e!=null; e = nextOutEdge)
       {
                nextOutEdge = e.getNextOutEdge();
                Vertex target = e.getTarget();
                _tg.removeVertex(target.getId());
            }        
    }

    // clone and separate adjacent shared leaf nodes 
    private void doCloning()
    {
        StyleSheet lstyles = new StyleSheet();
        // The vertices are copied into a Vector first, because the loops below add and remove
        // vertices, which would disturb a live walk over the graph.
        int vnum = _tg.getNumVertices();
        Vector v = new Vector(vnum);

        for(Vertex tmpV = _tg.getFirstVertex();
                tmpV!=null; tmpV = tmpV.getNextVertex())
        {
          v.addElement(tmpV);
				}
				
        /* eliminate vertex and a chain of something like
         * CHROMOSOME are Line1 are Line2 are Line3 ...
         */
				 for(int i=0; i<vnum; i++)
           removeRedundantAreLinks((Vertex)v.elementAt(i));
        
        // A class left with no edges after the redundant links are gone is removed from _tg; it
        // stays in _clhgraph and comes back in the hierarchy copy.
        for(int i=0; i<vnum; i++)
        {
            Vertex vx = (Vertex)v.elementAt(i);
            // getVertex returns null for a vertex already removed, so each entry is looked up
            // again before use.
            vx = _tg.getVertex(vx.getId()); // need refresh after deletions
            // eliminate the isolated vertex and let the class persist
            if(vx != null)
                if(vx.getInDegree() == 0 && vx.getOutDegree() == 0)
                    if(_clhgraph.getVertex(vx.getId()) != null)
                        _tg.removeVertex(vx.getId());
        }
        
        // Clones take ids above _tgVnum; the counter is written back at the end so later vertices
        // do not reuse them.
        int maxid = _tgVnum;
        for(int i=0; i<vnum; i++)
        {
            int vertexId = ((Vertex)v.elementAt(i)).getId();
            Vertex vx = _tg.getVertex(vertexId);
            if(vx == null)
                 continue;
            CmapNodeInfo cni = (CmapNodeInfo)vx.getObject();
            String label = cni==null ? "" : cni.getLabel();
            // Each moved incoming edge gets a new vertex with the same CmapNodeInfo and flags,
            // plus an edge from the same source that carries the original edge object, and the old
            // edge is removed. Example: a leaf hub with three parents keeps its first parent and
            // gains two clones; a non-linking hub with in 3/out 2 is a root, so all three parents
            // move to clones.
            if(isSuitableForCloning(vx))
            {
                CmapNodeInfo n = (CmapNodeInfo)vx.getObject();
                Edge e = vx.getFirstEdgeIn();
                // When the vertex is not kept as a root, the first incoming edge is skipped so the
                // original keeps one parent.
                if(separateAsRoot(vx) == false)
                    e = e==null ? null : e.getNextInEdge();
                for(; e!=null;)
                {
                    Vertex src = e.getSource();
                    int srcId = src.getId();
                    Object oEdge = _tg.getEdge(srcId, vertexId).getEdgeObject();
                    maxid++;
                    _tg.addVertex(maxid, n, vx.getFlags());
                    _tg.addEdge(srcId, maxid, oEdge);
                    // The next incoming edge is saved before removeEdge drops the current one from
                    // the list.
                    Edge nextEdge = e.getNextInEdge();
                    // clean up old edge
                    _tg.removeEdge(srcId, vertexId);
                    e = nextEdge;
                }
            } 
        }
        
        _tgVnum = maxid;
    }

    // converts this:
    //    source --> "XXX" --> target
    // to
    //    source --> target XXX
    private void mergeOutgoingLinksWithText(String propertyName)

    {
        // For the "are" label the merged edges are subclass halves, and a reversal mark on the
        // removed link's outgoing edge is carried to the new edge.
        boolean linkIsAreLink = propertyName.equals("are");
        for(Vertex vx = _tg.getFirstVertex(); vx != null;)
        {
            Vertex nextTmpV = vx.getNextVertex();
            try
            {
                String currentLabel = ((CmapNodeInfo)vx.getObject()).getLabel();

                // test across all xxx's
                if(vx.isLinking() == false || currentLabel.equals(propertyName) == false
                        || vx.getInDegree() != 1)
                {
                    vx = nextTmpV;
                    continue;
                }
                // test across all instances of X --> "xx" --> Y, for fixed xx
                for(Edge edgeIn= vx.getFirstEdgeIn(); edgeIn != null;)
                {
                    Vertex source = edgeIn.getSource();
                    for(Edge edgeOut = source.getFirstEdgeOut(); edgeOut != null;)
                    {
                       Edge nextEdgeOut = edgeOut.getNextOutEdge();
                        // The absorbing vertex's own edge is excluded, so a vertex never merges
                        // with itself.
                        if(edgeOut != edgeIn)
                        {
                            try{
                                // test the edgeOut for zzz --> "xx" --> Y combination
                                Vertex sink = edgeOut.getTarget();
                                // A sibling is absorbed only if it has the same label and exactly
                                // one edge in and one edge out, so links shared with other parents
                                // or with several targets stay as they are.
                                if(((CmapNodeInfo)sink.getObject()).getLabel().equals(propertyName)
                                        && sink.getInDegree() == 1
                                        && sink.getOutDegree() == 1)
                                {
                                    Vertex finalTarget = sink.getFirstEdgeOut().getTarget();
                                    if(linkIsAreLink == true)
                                    {
                                        Edge targetEdge = sink.getFirstEdgeOut();
                                        boolean revEdge = _edgesToReverse.get(targetEdge) == null ? false : true;
                                        addHalfSubclassEdge(_tg, vx.getId(), finalTarget.getId(), revEdge);
                                    }
                                    else
                                        addGenericEdge(vx, finalTarget);
                                    // Removing the sibling also removes its two edges; its target
                                    // is now reached from vx instead.
                                    _tg.removeVertex(sink.getId());
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        edgeOut= nextEdgeOut;
                    }
                    // vx has exactly one incoming edge, so this loop runs once.
                    edgeIn = edgeIn.getNextInEdge();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // The next vertex is read again after removals, so a sibling just deleted is not
            // visited.
            vx = vx.getNextVertex();
        }
    }
    
    // converts this:
    //    source --> "xx" --> target
    // to
    //    source --> target XXX
    private void mergeIncomingLinksWithText(String propertyName)
    {
        // Mirror of mergeOutgoingLinksWithText on the target side; the constructor calls it with
        // "is a", where the non-"are" branch adds plain edges.
        boolean linkIsAreLink = propertyName.equals("are");
        for(Vertex vx = _tg.getFirstVertex(); vx != null;)
        {
            Vertex nextTmpV = vx.getNextVertex();
            try
            {
                String currentLabel = ((CmapNodeInfo)vx.getObject()).getLabel();

                // test across all xx's
                if(vx.isLinking() == false
                        || currentLabel.equals(propertyName) == false
                        || vx.getOutDegree() != 1)
                {
                    vx = nextTmpV;
                    continue;
                }
                // test across all instances of X --> "xx" --> Y, for fixed xx
                for(Edge edgeOut= vx.getFirstEdgeOut(); edgeOut != null;)
                {
                    Vertex sink = edgeOut.getTarget();
                    for(Edge edgeIn = sink.getFirstEdgeIn(); edgeIn != null;)
                    {
                        Edge nextEdgeIn = edgeIn.getNextInEdge();
                        if(edgeIn != edgeOut)
                        {
                            try
                            {
                                // test the edgeIn for X --> "xx" --> Y combination
                                Vertex source = edgeIn.getSource();
                                // Another link into the same target is absorbed only if it has the
                                // same label and exactly one edge in and one edge out; its source
                                // is then linked to vx directly.
                                if(((CmapNodeInfo)source.getObject()).getLabel().equals(propertyName)
                                        && source.getInDegree() == 1
                                        && source.getOutDegree() == 1)
                                {
                                    Vertex finalOrigin = source.getFirstEdgeIn().getSource();
                                    if(linkIsAreLink == true)
                                    {
                                        boolean revEdge = false;
                                        addHalfSubclassEdge(_tg, finalOrigin.getId(), vx.getId(), revEdge);
                                    }
                                    else
                                        addGenericEdge(finalOrigin, vx);

                                    _tg.removeVertex(source.getId());
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        edgeIn = nextEdgeIn;
                    }
                    edgeOut = edgeOut.getNextOutEdge();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Read again after removals, for the same reason as in the outgoing merge.
            vx = vx.getNextVertex();
        }

    }


    // Leaves, being only of an "is a" class before, yet appearing many times,
    // will now be merged into one.
    // When merger of leaves complete, anonymous intermediate nodes and some
    // other useless junk may be left dangling in the tree.
    // A hashtable of leaf vertices by label is built; later leaves with an
    // already seen label are merged with the existing occurrence.
    private void mergeIsaLeaves()
    {
        // Maps a leaf label to the first leaf vertex seen with that label; later leaves with the
        // same label are folded into it.
        Hashtable leafk2v = new Hashtable();
        Vertex tmpV = _tg.getFirstVertex();
        for(;tmpV != null;)
        {
            Vertex nextTmpV = tmpV.getNextVertex();
            // Only an "is a" linking vertex with exactly one edge in and one out is looked at
            // further.
            if(! tmpV.isLinking()
                    || tmpV.getInDegree() != 1
                    || tmpV.getOutDegree() != 1)
            {
                tmpV = nextTmpV;
                continue;
            }
            try
            {
                if(((CmapNodeInfo)tmpV.getObject()).getLabel()
                        .equals("is a") == false)
                {
                    tmpV = nextTmpV;
                    continue;
                }
                Edge e_in = tmpV.getFirstEdgeIn();
                Edge e_out = tmpV.getFirstEdgeOut();
                Vertex v_in = e_in.getSource();
                Vertex v_out = e_out.getTarget();

                // The pattern must be isolated: a source with no parents and a single child, and a
                // target with a single parent and no children. Anything else is part of a larger
                // structure and is left alone.
                if(v_in.getInDegree() != 0
                  || v_in.getOutDegree() != 1
                  || v_out.getInDegree() != 1
                  || v_out.getOutDegree() != 0)
                {//not leaf
                    tmpV =  nextTmpV;
                    continue;
                }
                // we have a leaf
                String leafLabel = ((CmapNodeInfo)v_out.getObject()).getLabel();
                Vertex similarLeaf = (Vertex) leafk2v.get(leafLabel);
                // Example: A → is a → Person and B → is a → Person become A → is a → Person ← is a
                // ← B; the second Person vertex is removed and B's link now points at the first
                // one.
                if(similarLeaf != null)
                {
                    // add edge tmpV --> similarLeaf TODO: addHalfSubclassEdge?
                    addGenericEdge(tmpV, similarLeaf);
                    // remove the duplicate leaf
                    _tg.removeVertex(v_out.getId());
                }
                else
                {
                    // add new key : val pair to hashtable
                    leafk2v.put(leafLabel, v_out);
                }
            }
            catch(Exception e)
            {
                msgnoh("Xcp collapsing \"is a\" leaves:");
                e.printStackTrace();
            }
            tmpV = nextTmpV;
        }// end for all vertices
    }

    

    /** opens the listed resources and processes all node info */
    private void createCompleteView()
    {

        // debug
        Object[] entryArray = _om.getNsPrefixMap().entrySet().toArray();
        // Prints the model's prefix mappings as part of the trace output.
        for(int i=0; i<entryArray.length; i++)
            msgnoh(entryArray[i].toString());

        // Shared by every processNode call below, keyed by the resource's toString, so each
        // resource is built once across all phases.
        Hashtable processedNodes = new Hashtable();
        Vector sortedNodes = null;
        Vector vals = null;
        Enumeration en = null;
        ExtendedIterator iter = null;

        // ----- Process various Ontology classes -----
        msgnoh("\n\nClasses:");
        // Classes are processed first, in the order SortableVector.sort gives, so the output graph
        // does not depend on the model's iteration order. A failure on one class is reported, and
        // the phase goes on with the next.
        iter = _om.listClasses();
        en = sortIterator(iter).elements();
        for(;en.hasMoreElements();)
        {
            try
            {
                processNode((OntClass)en.nextElement(), MARGIN, processedNodes, null);
            }
            catch(Exception e)
            {
                msg(e.getMessage());
            }
        }
        iter.close();

        // AllDifferent groups are drawn as a group vertex with an edge to each distinct member.
        iter = _om.listAllDifferent();

        en = sortIterator(iter).elements();
        
        for(;en.hasMoreElements();)
        {
            try
            {
                processNode((AllDifferent) en.nextElement(), MARGIN, processedNodes, null);
            }
            catch(Exception e)
            {
                msg(e.getMessage());
            }
        }
        iter.close();

        // ----- Object Properties -----
        msgnoh("\n\nObject Properties:");
        // Properties become linking vertices between their domain and range; classes met here for
        // the first time are created as they are reached.
        iter = _om.listObjectProperties();
        
         en = sortIterator(iter).elements();
         
        for(;en.hasMoreElements();)
        {
            try
            {
                processNode((ObjectProperty)en.nextElement(), MARGIN, processedNodes, null);
            }
            catch(Exception e)
            {
                msg(e.getMessage());
            }
        }
        iter.close();

        // ----- Datatype Properties -----
        msgnoh("\n\nDatatype Properties:");
        iter = _om.listDatatypeProperties();
        
         en = sortIterator(iter).elements();
         
        for(;en.hasMoreElements();)
        {
            try
            {
                processNode((DatatypeProperty)en.nextElement(), MARGIN, processedNodes, null);
            }
            catch(Exception e)
            {
                msg(e.getMessage());
            }
        }
        iter.close();

        // ----- Some Individuals (if not included with typed resources in next step)-----
        msgnoh("\n\nIndividuals:");
        // The iterator can be closed before processing because sortIterator has already copied all
        // elements.
        iter = _om.listIndividuals();
        
         en = sortIterator(iter).elements();
         
        iter.close();
        for(;en.hasMoreElements();)
        {
            try
            {
                processNode((Individual)en.nextElement(), MARGIN, processedNodes, null);
            }
            catch(Exception e)
            {
                msg(e.getMessage());
            }
        }

        msgnoh("\n\nRest of non anonymous subjects in RDF Statements:");
        // Catches named subjects that no earlier phase reached; a subject already in
        // processedNodes, a blank node, or one that can be viewed as an Ontology or an Individual
        // is not processed here.
        StmtIterator stmts = _om.listStatements();
        for(;stmts.hasNext();)
        {
            boolean skipped = true;
            boolean anon = false;
            Statement statement = (Statement) stmts.next();
            Resource r = statement.getSubject();
            // invoke for unprocessed ones only
            if(processedNodes.get(r.toString()) != null)
                continue;
            if(r.isAnon() == false)
            {
                if(! (r.canAs(ontologyType == null ? ontologyType=classForName("com.hp.hpl.jena.ontology.Ontology") : ontologyType))
                        && ! (r.canAs(individualType == null ? individualType=classForName("com.hp.hpl.jena.ontology.Individual") : individualType)))
                {
                    try
                    {
                        processNode(r, MARGIN, processedNodes, null);
                        skipped = false;
                    }
                    catch(Exception e)
                    {
                        msg(e.getMessage());
                    }
                }
            }
            else
                anon = true;
            if(skipped == true && anon == false)
                msgnoh("Named resource skipped: " + r.toString());
        }
        stmts.close();
        // Runs only after every class vertex and "are" link exists, because the hierarchy edges
        // are derived from those links.
        if ( addClassHierarchy )
            populateClassHierarchyGraph();
    }

    /**
     * Turns a full URI into prefix:fragment. For a URI ending in "#Person" whose namespace maps to
     * prefix ex the result is "ex:Person". An unmapped namespace gets the next invented prefix,
     * such as n1, which is also added to the table. With an empty prefix the result is just
     * "Person".
     */
    private String useNameSpace(String res)
    {
        String theName = null;
        // parse name space
        try
        {
            // get fragment
            URI theURI = new URI(res);
            // A URI with no # fragment gives null here, the next line then throws, and the catch
            // returns the input unchanged; strings that do not parse as URIs also come back
            // unchanged.
            theName = theURI.getRawFragment();
            // get name space
            String theNameSpace = res.substring(0, res.lastIndexOf(theName));
            // see about prefix
            String prefix = _nameSpaceTable.getPrefix(theNameSpace);
            if(prefix == null)
            { // add to unknown list
                prefix = "n" + (_unknownNSpaces.size()+1-_unknownNSpacesOffset);
                _unknownNSpaces.put(theNameSpace, prefix);
                _nameSpaceTable.addMapping(prefix, theNameSpace);
            }
            // an empty prefix leaves no leading separator
            String returnName = prefix + ":" + theName;
            if(returnName.charAt(0) == ':')
                returnName = returnName.substring(1);
            return returnName;
        }
        catch(Exception e)
        {
            return res;
        }
    }


    /**
     * Returns the vertex for an RDF node, creating it and, recursively, the vertices for the
     * resources it refers to. parentType is the type of the calling resource and only changes how
     * an individual is shown when it is reached from a property.
     */
    public Vertex processNode( Object nodeOrOid, 
                               String marginx, 
                               Hashtable processedNodes, 
                               String parentType )
    {
        // Anything that is not an RDFNode, including null, yields null; callers such as the
        // domain/range code replace null with a placeholder vertex.
        if(!(nodeOrOid instanceof RDFNode))
            return null;
        
        RDFNode r = (RDFNode) nodeOrOid;

        CmapNodeInfo cni;

        // look for node in processedNodes
        Vertex oldNode = (Vertex) processedNodes.get(r.toString());
        String resourceName = r.toString();
        String theShortResourceName = useNameSpace(resourceName);
        java.lang.String theNodeType = null;
        // An already visited resource returns its existing vertex, which both shares vertices and
        // stops recursion on cycles such as mutual equivalence.
        if(oldNode != null)
        {
            System.out.println(marginx + VMARK + " (" + oldNode.getId()
                        + ") " 
                        +  theShortResourceName
                        + " (originally \"" 
                        + resourceName 
                        + "\")");
            return oldNode;
        }

        // The label starts as the short name, and the full string is kept as the displayed
        // comment.
        cni = new CmapNodeInfo(theShortResourceName, null, 0, 0);
        cni.put( CommentMod.COMMENT_DISPLAY,
        		     resourceName);


        // The vertex is created and registered before any recursion, so a path that leads back to
        // this resource finds it instead of recursing again.
        _tgVnum++;
        _tg.addVertex(_tgVnum, cni, (byte)0);


        Vertex nodev = _tg.getVertex(_tgVnum);
        
        processedNodes.put(resourceName, nodev);

        try
        { 
            // A literal becomes a literal-styled vertex labelled with its lexical form and its
            // datatype as a second line.
            if(r instanceof Literal || 
                r.canAs(literalType==null?literalType=classForName("com.hp.hpl.jena.rdf.model.Literal"):literalType))
            {
                Literal l = (Literal) r.as(literalType==null?literalType=classForName("com.hp.hpl.jena.rdf.model.Literal"):literalType);
                // find its type name (not necessarily xsd:)
                try
                {
                    // If shortForm throws, the datatype's own text is used, and if that fails too
                    // the type is "literal".
                    theNodeType = _om.shortForm(l.getDatatypeURI());
                }
                catch(Exception exc)
                {
                    try
                    {
                        msg("Datatype: ");
                        System.out.println(l.getDatatype());
                        theNodeType = l.getDatatype().toString();
                    }
                    catch(Exception exc2)
                    {
                        theNodeType = "literal";
                    }
                }
                cni.setLabel(l.getLexicalForm());
                cni.setStyleSheet(LITRL_STYLESHEET);
                setTypeAppendingToLabel(cni, theNodeType);
            }
            else
            {
                // Provisional type for a resource that none of the checks below identifies.
                theNodeType = "Resource" + QMARKS;
                Resource x = (Resource) r;
                 // Blank nodes are marked so that cloning never copies them.
                 if ( x.isAnon() )
                     cni.put("anonymous", TRUE);

                // The checks below form one chain, and the first view that fits decides the type:
                // AllDifferent, AnnotationProperty, DataRange, OntClass, Ontology, OntProperty,
                // Individual, then DAML types. Reordering them changes how resources that fit
                // several views are drawn.
                if(x.canAs(ontResourceType == null ? ontResourceType=classForName("com.hp.hpl.jena.ontology.OntResource") : ontResourceType))
                {
                    theNodeType = "OntResource";
                    if(x.canAs(allDifferentType == null ? allDifferentType=classForName("com.hp.hpl.jena.ontology.AllDifferent") : allDifferentType))
                    {
                        theNodeType = "AllDifferentClass";
                        // A blank AllDifferent node gets a readable label instead of its
                        // blank-node id.
                        if(x.isAnon() == true)                       
                        {
                            _anonClassCounter++;
                            cni.setLabel("All Different");
                             cni.put(CommentMod.COMMENT_DISPLAY, "AllDifferentClass " + resourceName);

                        }
                        setType(cni, theNodeType);
                        cni.setStyleSheet(CLASS_STYLESHEET);


                        AllDifferent c = (AllDifferent) x.as(allDifferentType == null ? allDifferentType=classForName("com.hp.hpl.jena.ontology.AllDifferent") : allDifferentType);

                        // The members are sorted and each one gets an edge from the group vertex;
                        // members are processed recursively with this type as parentType.
                        ExtendedIterator members = c.getDistinctMembers().iterator();
                        Enumeration value = sortIterator(members).elements();
                        members.close();
                        for(; value.hasMoreElements();)
                        {
                            RDFNode temp;
                            temp = (RDFNode) value.nextElement();
                            addGenericEdge(nodev,
                               processNode(temp, marginx + MARGIN, processedNodes, theNodeType));
                        }
                    }
                    // Is it a property?
                    else if(x.canAs(annotationPropertyType == null ? annotationPropertyType=classForName("com.hp.hpl.jena.ontology.AnnotationProperty") : annotationPropertyType))
                    {
                        theNodeType = "AnnotationProperty";
                        setType(cni, theNodeType);
                    }
                     //Is it a DataRange Class?
                    else if(x.canAs(dataRangeType == null ? dataRangeType=classForName("com.hp.hpl.jena.ontology.DataRange") : dataRangeType))
                    {
                        theNodeType = "DataRangeClass";
                        // A blank data range gets the same "Things which" label as a blank class,
                        // and each of its oneOf values is linked from the range vertex.
                        if(x.isAnon() == true)                       
                        {
                            _anonClassCounter++;
                            cni.setLabel("Things\nwhich");
                        }
                        setType(cni, theNodeType);

                        DataRange c = (DataRange) x.as(dataRangeType == null ? dataRangeType=classForName("com.hp.hpl.jena.ontology.DataRange") : dataRangeType);

                        ExtendedIterator oneOf = c.listOneOf();
                        Enumeration value = sortIterator(oneOf).elements();
                        oneOf.close();
                        for(; value.hasMoreElements();)
                        {
                            RDFNode temp;
                            temp = (RDFNode) value.nextElement();
                            addGenericEdge(nodev,
                                processNode(temp, marginx + MARGIN, processedNodes, theNodeType));
                        }
                    }
                    // Is it a class?
                    else if(x.canAs(ontClassType == null ? ontClassType=classForName("com.hp.hpl.jena.ontology.OntClass") : ontClassType))
                    {
                        theNodeType = "Class";
                        OntClass theClass = (OntClass)
                                x.as(ontClassType == null ? ontClassType=classForName("com.hp.hpl.jena.ontology.OntClass") : ontClassType);
                        // Only named classes enter the hierarchy graph, with the same id and
                        // CmapNodeInfo as in _tg; blank classes get a generic label instead.
                        if(theClass.isAnon())
                        {
                            _anonClassCounter++;
                            cni.setLabel("Things\nwhich");
                        } 
                        else if ( addClassHierarchy )
                        	_clhgraph.addVertex(_tgVnum, cni, (byte) 0);
                        cni.put("IS_ONTCLASS", "TRUE"); 
                        cni.setStyleSheet(CLASS_STYLESHEET);

                        // A complement class is linked to its operand through an "exact opposite
                        // of" linking vertex.
                        if(theClass.canAs(complementClassType == null ? complementClassType=classForName("com.hp.hpl.jena.ontology.ComplementClass") : complementClassType))
                        {
                            theNodeType = "ComplementClass";
                            setType(cni, theNodeType);
                            ComplementClass c = (ComplementClass) theClass.as(complementClassType == null ? complementClassType=classForName("com.hp.hpl.jena.ontology.ComplementClass") : complementClassType);
                            Vertex v2 = processNode(c.getOperand(), marginx + MARGIN, processedNodes, theNodeType);
                            Vertex v3 = addGenericLink(nodev, "exact opposite of");
                            ((CmapNodeInfo)v3.getObject()).put(CommentMod.COMMENT_DISPLAY, "opposite class(es) of\n" + cni.getLabel());
                            addGenericEdge(v3, v2);
                        }
                        else if(theClass.canAs(intersectionClassType == null ? intersectionClassType=classForName("com.hp.hpl.jena.ontology.IntersectionClass") : intersectionClassType))
                        {
                            theNodeType = "AllOfClass";
                            cni.put(CommentMod.COMMENT_DISPLAY, "Intersection class \n" + (String)cni.get(CommentMod.COMMENT_DISPLAY));
                            setType(cni, theNodeType);
                            Vertex v2 = addGenericLink(nodev, "is defined as\nall of", CLDEF_EDGE_STYLESHEET);
                            ( (CmapNodeInfo) v2.getObject()).put( CommentMod.COMMENT_DISPLAY,
                                              "elements of Intersection class\n" + cni.getLabel());
                            IntersectionClass c = (IntersectionClass) theClass.as(intersectionClassType == null ? intersectionClassType=classForName("com.hp.hpl.jena.ontology.IntersectionClass") : intersectionClassType);
                            ExtendedIterator operands = c.getOperands().iterator();
                            Enumeration value = sortIterator(operands).elements();
                            operands.close();
                            for(; value.hasMoreElements();)
                            {
                                RDFNode temp;
                                temp = (RDFNode) value.nextElement();
                                addGenericEdge(v2,
                                    processNode(temp, marginx + MARGIN, processedNodes, theNodeType));
                            }
                        }
                        else if(theClass.canAs(unionClassType == null ? unionClassType=classForName("com.hp.hpl.jena.ontology.UnionClass") : unionClassType))
                        {
                            theNodeType = "AnyOfClass";
                            cni.put(CommentMod.COMMENT_DISPLAY, "Union class \n" + (String)cni.get(CommentMod.COMMENT_DISPLAY));
                            setType(cni, theNodeType);
                            Vertex v2 = addGenericLink(nodev, "is defined as\nany of", CLDEF_EDGE_STYLESHEET);
                            ((CmapNodeInfo)v2.getObject()).put(CommentMod.COMMENT_DISPLAY,
                                              "elements of Union class\n" + cni.getLabel());
                            UnionClass c = (UnionClass) theClass.as(unionClassType == null ? unionClassType=classForName("com.hp.hpl.jena.ontology.UnionClass") : unionClassType);
                            ExtendedIterator operands = c.getOperands().iterator();
                            Enumeration value = sortIterator(operands).elements();
                            operands.close();
                            for(; value.hasMoreElements();)
                            {
                                RDFNode temp;
                                temp = (RDFNode) value.nextElement();
                                addGenericEdge(v2,
                                    processNode(temp, marginx + MARGIN, processedNodes, theNodeType));
                            }
                        }
                        else if(theClass.canAs(enumeratedClassType == null ? enumeratedClassType=classForName("com.hp.hpl.jena.ontology.EnumeratedClass") : enumeratedClassType))
                        {
                            theNodeType = "OneOfClass";
                            cni.put(CommentMod.COMMENT_DISPLAY, "Enumerated class \n" + (String)cni.get(CommentMod.COMMENT_DISPLAY));
                            setType(cni, theNodeType);
                            Vertex v2 = addGenericLink(nodev, "is defined as\none of", CLDEF_EDGE_STYLESHEET);
                            ((CmapNodeInfo)v2.getObject()).put(CommentMod.COMMENT_DISPLAY,
                                              "members of Enumerated class\n" + cni.getLabel());
                            EnumeratedClass c = (EnumeratedClass) theClass.as(enumeratedClassType == null ? enumeratedClassType=classForName("com.hp.hpl.jena.ontology.EnumeratedClass") : enumeratedClassType);
                            ExtendedIterator oneOf = c.getOneOf().iterator();
                            Enumeration value = sortIterator(oneOf).elements();
                            oneOf.close();
                            for(; value.hasMoreElements();)
                            {
                                RDFNode temp;
                                temp = (RDFNode) value.nextElement();
                                addGenericEdge(v2,
                                    processNode(temp, marginx + MARGIN, processedNodes, theNodeType));
                            }
                        }
                        // TODO: is the following check explicitly necessary?
                        else if(x.canAs(restrictionType == null ? restrictionType=classForName("com.hp.hpl.jena.ontology.Restriction") : restrictionType))
                        {
                            theNodeType = "Restr";
                            cni.put("Restr", TRUE);
                            Restriction rRestriction = (Restriction) x.as(restrictionType == null ? restrictionType=classForName("com.hp.hpl.jena.ontology.Restriction") : restrictionType);
                            // If the restriction has no onProperty, the link text starts with
                            // "???".
                            Vertex firstNodeOnX = null;
                            String firstNodeOnXText = "???";
                            // based on actual type
                            if(rRestriction.canAs(allValuesFromRestrictionType == null ? allValuesFromRestrictionType=classForName("com.hp.hpl.jena.ontology.AllValuesFromRestriction") : allValuesFromRestrictionType))
                            {
                                theNodeType = "AllValuesFromRestr";
                                setType(cni, theNodeType);
                                AllValuesFromRestriction afr = rRestriction.asAllValuesFromRestriction();
                                OntProperty onProperty = null;
                                Resource allValuesFrom = null;
                                // The first onProperty vertex supplies the text of the link.
                                // Property labels carry their type on a second line, and
                                // getFirstLine removes it: a label "ex:hasPart" plus a type line
                                // gives the link "ex:hasPart\nmust be".
                                Vector onProperties = getVOnProperties(afr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                allValuesFrom = afr.getAllValuesFrom();
                                msgnoh(marginx + MARGIN + "AllValuesFrom (for " + cni.getLabel() + "):");
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\nmust be"), processNode(allValuesFrom, marginx + DMARGIN, processedNodes, theNodeType));
                            }                             
                            else if(rRestriction.canAs(someValuesFromRestrictionType == null ? someValuesFromRestrictionType=classForName("com.hp.hpl.jena.ontology.SomeValuesFromRestriction") : someValuesFromRestrictionType))
                            {
                                theNodeType = "SomeValuesFromRestr";
                                setType(cni, theNodeType);
                                SomeValuesFromRestriction sfr = rRestriction.asSomeValuesFromRestriction();
                                OntProperty onProperty = null;
                                Resource someValuesFrom = null;
                                Vector onProperties = getVOnProperties(sfr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                someValuesFrom = sfr.getSomeValuesFrom();
                                msgnoh(marginx + MARGIN + "SomeValuesFrom (for " + cni.getLabel() + "):");
                                processNode(someValuesFrom, marginx + DMARGIN, processedNodes, theNodeType);
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\ncan be"), processNode(someValuesFrom, marginx + DMARGIN, processedNodes, theNodeType));
                            }                             
                            else if(rRestriction.canAs(hasValueRestrictionType == null ? hasValueRestrictionType=classForName("com.hp.hpl.jena.ontology.HasValueRestriction") : hasValueRestrictionType))
                            {
                                theNodeType = "HasValueRestr";
                                setType(cni, theNodeType);
                                HasValueRestriction hvr = rRestriction.asHasValueRestriction();
                                OntProperty onProperty = null;
                                RDFNode hasValue = null;
                                Vector onProperties = getVOnProperties(hvr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                hasValue = hvr.getHasValue();
                                msgnoh(marginx + MARGIN + "HasValue (for " + cni.getLabel() + "):");
                                Vertex v2 = processNode(hasValue, marginx + DMARGIN, processedNodes, theNodeType);
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\nmust be exactly"), v2);
                            }                             
                            else if(rRestriction.canAs(cardinalityRestrictionType == null ? cardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.CardinalityRestriction") : cardinalityRestrictionType))
                            {
                                theNodeType = "CardinalityRestr";
                                setType(cni, theNodeType);
                                CardinalityRestriction cr = (CardinalityRestriction) rRestriction.as(cardinalityRestrictionType == null ? cardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.CardinalityRestriction") : cardinalityRestrictionType);
                                int cardinality = cr.getCardinality();
                                OntProperty onProperty = null;
                                msgnoh(marginx + MARGIN + "Cardinality = " + cardinality + " On Property:");
                                Vector onProperties = getVOnProperties(cr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                // A cardinality restriction names no class, so the link points at
                                // a new placeholder vertex; each restriction gets its own
                                // placeholder, labelled through getDigitText.
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\nexactly" + " " + getDigitText(cardinality)), addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            else if(rRestriction.canAs(maxCardinalityRestrictionType == null ? maxCardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.MaxCardinalityRestriction") : maxCardinalityRestrictionType))
                            {
                                theNodeType = "MaxCardinalityRestr";
                                setType(cni, theNodeType);
                                MaxCardinalityRestriction Mcr = (MaxCardinalityRestriction) rRestriction.as(maxCardinalityRestrictionType == null ? maxCardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.MaxCardinalityRestriction") : maxCardinalityRestrictionType);
                                int mcardinality = Mcr.getMaxCardinality();
                                OntProperty onProperty = null;
                                msgnoh(marginx + MARGIN + "MinCardinality = " + mcardinality + " On Property:");
                                Vector onProperties = getVOnProperties(Mcr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\nat most" + " " + getDigitText(mcardinality)), addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            else if(rRestriction.canAs(minCardinalityRestrictionType == null ? minCardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.MinCardinalityRestriction") : minCardinalityRestrictionType))
                            {
                                theNodeType = "MinCardinalityRestr";
                                MinCardinalityRestriction Mcr = (MinCardinalityRestriction) rRestriction.as(minCardinalityRestrictionType == null ? minCardinalityRestrictionType=classForName("com.hp.hpl.jena.ontology.MinCardinalityRestriction") : minCardinalityRestrictionType);
                                setType(cni, theNodeType);
                                int mcardinality = Mcr.getMinCardinality();
                                OntProperty onProperty = null;
                                msgnoh(marginx + MARGIN + "MinCardinality = " + mcardinality + " On Property:");
                                Vector onProperties = getVOnProperties(Mcr, marginx, processedNodes, theNodeType);
                                if(onProperties.size() > 0)
                                    firstNodeOnX = (Vertex)onProperties.elementAt(0);
                                if(firstNodeOnX != null)
                                    firstNodeOnXText = getFirstLine(((CmapNodeInfo)firstNodeOnX.getObject()).getLabel());
                                addGenericEdge(addGenericLink(nodev, firstNodeOnXText + "\nat least" + " " + getDigitText(mcardinality)), addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            else if(rRestriction.canAs(qualifiedRestrictionType == null ? qualifiedRestrictionType=classForName("com.hp.hpl.jena.ontology.QualifiedRestriction") : qualifiedRestrictionType))
                            {
                                // Qualified restrictions are classified by type name only, and no
                                // links are drawn for them.
                                theNodeType = "QualifiedRestr";
                                // find actual type of qualified restriction
                                if(rRestriction.canAs(cardinalityQRestrictionType == null ? cardinalityQRestrictionType=classForName("com.hp.hpl.jena.ontology.CardinalityQRestriction") : cardinalityQRestrictionType))
                                    theNodeType = "CardinalityQRestr";
                                else if(rRestriction.canAs(maxCardinalityQRestrictionType == null ? maxCardinalityQRestrictionType=classForName("com.hp.hpl.jena.ontology.MaxCardinalityQRestriction") : maxCardinalityQRestrictionType))
                                    theNodeType = "MaxCardinalityQRestr";
                                else if(rRestriction.canAs(minCardinalityQRestrictionType == null ? minCardinalityQRestrictionType=classForName("com.hp.hpl.jena.ontology.MinCardinalityQRestriction") : minCardinalityQRestrictionType))
                                    theNodeType = "MinCardinalityQRestr";
                                setType(cni, theNodeType);
                            }
                            else
                            {
                                theNodeType = "Restr";
                                setType(cni, theNodeType);
                            }
                            // For every restriction the displayed comment is replaced by the
                            // restriction type name, in place of the resource name.
                            cni.put(CommentMod.COMMENT_DISPLAY, theNodeType);
                        }
                        else // finally
                        {
                        setType(cni, theNodeType);
                        }

                        StmtIterator sIter;
                        // The subClassOf, equivalentClass and disjointWith statements below are
                        // handled for every class, restrictions and set classes included.
                        sIter = (StmtIterator) ((Resource) x.as(resourceType == null ? resourceType=classForName("com.hp.hpl.jena.rdf.model.Resource") : resourceType))
                                    .listProperties(
                                    _om.getProfile()
                                       .SUB_CLASS_OF());
                        if(sIter.hasNext()) // print if we have SUB-CLASS OF to list
                        { 
                            msgnoh(marginx + MARGIN
                                     + "Super Classes (using .listProperties(subclassOf)):");
                            for(; sIter.hasNext();)
                            {
                                try
                                {
                                    Statement s;
                                    Resource object;
                                    Vertex X;
                                    // A literal object fails the Resource cast; the exception is
                                    // caught and only that statement is skipped.
                                    s = (Statement)sIter.next();
                                    object = (Resource)s.getObject();
                                    X = processNode(object, marginx + DMARGIN, processedNodes, theNodeType);
                                    if(inferStyles == true)
                                    {
                                        CmapNodeInfo superCni = (CmapNodeInfo) X.getObject();
                                        superCni.setStyleSheet(CLASS_STYLESHEET);
                                        if(addClassHierarchy == true &&
                                                object.isAnon() == false)
                                            _clhgraph.addVertex(X.getId(), superCni, X.getFlags());
                                    }
                                    // Draws sub → "are" → super with X as the superclass.
                                    addSubclassEdge(_tg, X, nodev);
                                }
                                catch(Exception e)
                                    {
                                        e.printStackTrace();
                                } 
                               }
                            }
                            sIter.close();

                        // equivalent classes are linked through a "same class as" node
                        sIter = (StmtIterator) theClass.listProperties((_om.getProfile()).EQUIVALENT_CLASS());
                        if(sIter.hasNext()) // print if we have EQUIVALENT CLASS OF to list
                        { 
                            msgnoh(marginx + MARGIN + "Equivalent Class of:");
                            Vertex X = null;
                            for(; sIter.hasNext();)
                            {
                                try
                                {
                                    Statement s = (Statement) sIter.next();
                                    Resource object = (Resource) s.getObject();
                                    Vertex nNode = processNode(object, marginx + DMARGIN, processedNodes, theNodeType); 
                                    if(X == null)
                                        X = addGenericLink(nodev, "same class as");
                                    addGenericEdge(X, nNode); 
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                } 
                            }
                            
                        }// end if has statement
                        sIter.close();

                        // Disjoint classes share one "cannot be" linking vertex, created the same
                        // way as the equivalence link.
                        sIter = (StmtIterator) theClass.listProperties((_om.getProfile()).DISJOINT_WITH());
                        if(sIter.hasNext()) // print if we have DISJOINT WITH to list
                        { 
                            Vertex X = null;
                            msgnoh(marginx + MARGIN + "Disjoint with:");
                            for(; sIter.hasNext();)
                            {
                                try
                                {
                                    Statement s = (Statement) sIter.next();
                                    Resource object = (Resource) s.getObject();
                                    Vertex nNode = processNode(object, marginx + DMARGIN, processedNodes, theNodeType); 
                                    if(X == null)
                                        X = addGenericLink(nodev, "cannot be");
                                    ((CmapNodeInfo)X.getObject()).put(CommentMod.COMMENT_DISPLAY, "(disjoint with)");
                                    addGenericEdge(X, nNode); 

                                }
                                catch(Exception e)
                                    {
                                        e.printStackTrace();
                                } 
                            }
                        }
                        sIter.close();
                    }
                    else if(x.canAs(ontologyType == null ? ontologyType=classForName("com.hp.hpl.jena.ontology.Ontology") : ontologyType))
                    {
                        theNodeType="Ontology";
                        setType(cni, theNodeType);
                    }
                    else if( x.canAs(ontPropertyType == null ? ontPropertyType=classForName("com.hp.hpl.jena.ontology.OntProperty") : ontPropertyType))
                    {// get the OntProperty
                        // The type may be a symbol instead of a name for object properties with a
                        // special characteristic; see getPropertyTypeAndSymbol.
                        theNodeType = (String) getPropertyTypeAndSymbol(x).elementAt(0);
                        cni.put(CommentMod.COMMENT_DISPLAY, theNodeType);
                    try {
                    
                        OntProperty theProp = (OntProperty)x.as(
                                ontPropertyType==null?
                                        ontPropertyType=classForName("com.hp.hpl.jena.ontology.OntProperty") : 
                                        ontPropertyType);
                        // The label is rebuilt from the short name with the type on a second line,
                        // and the vertex is made linking so the property can sit between its
                        // domain and its range.
                        cni.setLabel(useNameSpace(theProp.toString()));
                        cni.setStyleSheet(PROPT_STYLESHEET);
                        setTypeAppendingToLabel(cni, theNodeType);
                        nodev.setAsLinking();

                    // domain and range
                    OntResource domain = theProp.getDomain();
                    msgnoh(marginx + MARGIN + "Domain:");
                    Vertex domainV = processNode(domain, marginx + DMARGIN, processedNodes, theNodeType);
                    // A property without a domain or range is linked to a fresh placeholder
                    // vertex, so the domain → property → range shape always has both ends.
                    if(domainV == null)
                        domainV = addGenericNode(UNDETERMINED_NODELABEL);
                    OntResource range = theProp.getRange();
                    msgnoh(marginx + MARGIN + "Range:");
                    Vertex rangeV = processNode(range, marginx + DMARGIN, processedNodes, theNodeType);
                    if(rangeV == null)
                        rangeV = addGenericNode(UNDETERMINED_NODELABEL);

                    addPropertyEdges(domainV, nodev, rangeV);
                    
                    StmtIterator sIter = theProp.listProperties(_om.getProfile().INVERSE_OF());
                    if(sIter.hasNext())
                    {
                        msgnoh(marginx + MARGIN + "InverseOf:");
                        Vertex X = null;
                        for(; sIter.hasNext();)
                        {
                            try{
                                Statement s = (Statement) sIter.next();
                                Resource object = (Resource) s.getObject();
                                // "Property" is passed as parentType, so a resource reached here
                                // that resolves only as an individual but is a property in the
                                // imports model is drawn as a linking property vertex.
                                Vertex nNode = processNode(object, marginx + DMARGIN, processedNodes, "Property"); 
                                if(X == null)
                                    X = addGenericLink(nodev, "inverse of");
                                addGenericEdge(X, nNode);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    sIter.close();

                    sIter = theProp.listProperties(_om.getProfile().EQUIVALENT_PROPERTY());
                    if(sIter.hasNext())
                    {
                        msgnoh(marginx + MARGIN + "Equivalent Property of:");
                        Vertex X = null;
                        for(; sIter.hasNext();)
                        {
                            try{
                                Statement s = (Statement) sIter.next();
                                Resource object = (Resource) s.getObject();
                                Vertex nNode = processNode(object, marginx + DMARGIN, processedNodes, "Property"); 
                                if(X == null)
                                    X = addGenericLink(nodev, "same property as");
                                addGenericEdge(X, nNode);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    sIter.close();
                    
                    sIter = theProp.listProperties(_om.getProfile().SUB_PROPERTY_OF());
                    if(sIter.hasNext())
                    {
                        msgnoh(marginx + MARGIN + "Super Properties (using .listProperties(subproperty_of)):");
                        for(; sIter.hasNext();)
                        {
                            try {
                                Statement s = (Statement) sIter.next();
                                Resource object = (Resource) s.getObject();
                                Vertex X = processNode(object, marginx + DMARGIN, processedNodes, "Property");
                                if ( inferStyles ) 
                                 ( (CmapNodeInfo ) X.getObject()).setStyleSheet(PROPT_STYLESHEET); 
                                // The superproperty vertex is made linking, and the sub →
                                // "subproperty of" → super link is added.
                                X.setAsLinking();
                                addSubpropertyEdge(X, nodev);
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    sIter.close();
                    }
                    catch(Exception e)
                    {
                        msgnoh("XCP processing OntProperty " + x.toString());
                        e.printStackTrace();
                    }
                }

                else if(x.canAs(individualType == null ? individualType=classForName("com.hp.hpl.jena.ontology.Individual") : individualType))
                {
 
                    theNodeType = "individual";
                    Individual i = (Individual) x.as(individualType == null ? individualType=classForName("com.hp.hpl.jena.ontology.Individual") : individualType);

                    cni.setStyleSheet(INDIV_STYLESHEET);

                    // If Anonymous
                    if(i.isAnon() == true)
                    {
                        msg(marginx + MARGIN + "Anonymous individual: " + i.toString());
                        _anonIndivCounter++;
                        // A blank individual is labelled "Thing" instead of its blank-node id.
                        cni.setLabel("Thing");
                    }

                    	try{
                    	// Obtain the Resource to the supplied individual in
                    	// the imports-enabled model.
                    	Resource x2 = _omImports
                    					.getResource(
                    					((Individual)i).getURI());
                    	
                      // The imports-enabled model may know this URI as a class or data range; if
                      // so the individual is styled as a class and, when named, joins the
                      // hierarchy graph.
                      if( x2.canAs( ontClassType==null?
                                      ontClassType=classForName("com.hp.hpl.jena.ontology.OntClass") : 
                                      ontClassType)
                         || x2.canAs( dataRangeType==null?
                                    dataRangeType=classForName("com.hp.hpl.jena.ontology.DataRange") : 
                                    dataRangeType)
                          )
                      {
                      	theNodeType = "Class";
                      	cni.setStyleSheet(CLASS_STYLESHEET);
                      	msgnoh(marginx + MARGIN + "Indiv. " + cni.getLabel() 
                      			+ " represented as Class through imports!");
                          if(addClassHierarchy == true &&
                                    i.isAnon() == false)
                            _clhgraph.addVertex(nodev.getId(), cni, nodev.getFlags());
                        
                      }
                      // If property reached from a property
                      else if( x2.canAs(
                          propertyType==null?
                                  propertyType=classForName("com.hp.hpl.jena.rdf.model.Property") : 
                                  propertyType)
                        && parentType != null
                        && parentType.equals("Property")
                        )
                      { 
                      	theNodeType = (String) getPropertyTypeAndSymbol(x2).elementAt(0);
                      	cni.put(CommentMod.COMMENT_DISPLAY, theNodeType);
                        nodev.setAsLinking();
                        setTypeAppendingToLabel(cni, theNodeType);
                        cni.setStyleSheet(PROPT_STYLESHEET);
                        msgnoh(marginx + MARGIN + "Indiv. " + cni.getLabel() 
                                        + " represented as Property through imports!");
                      }
                      else // just leave it...
                      {
                      	msgnoh(marginx + MARGIN + "Imported indiv: " 
                                + useNameSpace(x2.getURI()));
                      }
                    }
                    catch(Exception e)
                    {
                    	msg("Xcp when resolving type using imports-enabled scheme:");
                    	e.printStackTrace();
                    }
                    // The type decided above is recorded, and with showNodeTypeInLabel it is added
                    // to the label.
                    setType(cni, theNodeType);

                    ExtendedIterator iter0 = null;
                    Enumeration value0;

                    // Lists direct rdf:type values; each one gets its own "is a" linking vertex to
                    // a class-styled type vertex, which later merges may share.
                    iter0 = i.listRDFTypes(true);                    
                    value0 = sortIterator(iter0).elements();
                    iter0.close();
                    for(; value0.hasMoreElements();)
                    {
                        Object r2 = value0.nextElement();
                        msgnoh(marginx + MARGIN + "RDFtype: ");
                        Vertex r2ValueAsNode = 
                            processNode( r2,
                                         marginx + DMARGIN, 
                                         processedNodes, 
                                         theNodeType);
                        Vertex parentVertex = addGenericLink(nodev, "is a");    
                        ((CmapNodeInfo) r2ValueAsNode.getObject()).setStyleSheet(CLASS_STYLESHEET);
                        addGenericEdge(parentVertex, r2ValueAsNode);
                      
                    }
                               
                } // is individual OWL Individual

                else if(x.canAs(damlCommonType == null ? damlCommonType=classForName("com.hp.hpl.jena.ontology.daml.DAMLCommon") : damlCommonType))
                {            // DAML resources
                    // DAML resources are only classified by type name; the most specific matching
                    // DAML view sets the name, and no edges are drawn for them.
                    theNodeType = "DAMLCommon" + QMARKS;
                    if(x.canAs(damlDatatypeType == null ? damlDatatypeType=classForName("com.hp.hpl.jena.ontology.daml.DAMLDatatype") : damlDatatypeType))
                    {
                        theNodeType = "DAMLDataType";
                    }
                    else if(x.canAs(damlInstanceType == null ? damlInstanceType=classForName("com.hp.hpl.jena.ontology.daml.DAMLInstance") : damlInstanceType))
                    {
                        theNodeType = "DAMLInstance";
                        if(x.canAs(damlDataInstanceType == null ? damlDataInstanceType=classForName("com.hp.hpl.jena.ontology.daml.DAMLDataInstance") : damlDataInstanceType))
                        {
                            theNodeType = "DAMLDataInstance";
                        }
                    }
                    else if(x.canAs(damlOntologyType == null ? damlOntologyType=classForName("com.hp.hpl.jena.ontology.daml.DAMLOntology") : damlOntologyType))
                    {
                        theNodeType = "DAMLOntology";
                    }
                    else if(x.canAs(damlPropertyType == null ? damlPropertyType=classForName("com.hp.hpl.jena.ontology.daml.DAMLProperty") : damlPropertyType))
                    {
                        theNodeType = "DAMLProperty";

                        if(x.canAs(damlObjectPropertyType == null ? damlObjectPropertyType=classForName("com.hp.hpl.jena.ontology.daml.DAMLObjectProperty") : damlObjectPropertyType))
                        {
                            theNodeType = "DAMLObjectProperty";
                        }
                        else if(x.canAs(damlDatatypePropertyType == null ? damlDatatypePropertyType=classForName("com.hp.hpl.jena.ontology.daml.DAMLDatatypeProperty") : damlDatatypePropertyType))
                        {
                            theNodeType = "DAMLDatatypeProperty";
                        }
                    }
                    else if(x.canAs(damlClassType == null ? damlClassType=classForName("com.hp.hpl.jena.ontology.daml.DAMLClass") : damlClassType))
                    {
                        theNodeType = "DAMLClass";

                        if(x.canAs(damlRestrictionType == null ? damlRestrictionType=classForName("com.hp.hpl.jena.ontology.daml.DAMLRestriction") : damlRestrictionType))
                        {
                            theNodeType = "DAMLRestriction";
                        }
                    }
                    setType(cni, theNodeType);
                }

                StmtIterator iter0 = null;
                    
                // Applies to every OntResource: all sameAs values share one "same as" linking
                // vertex, and both its edges use the equivalence style.
                iter0 = (StmtIterator) x.listProperties((_om.getProfile()).SAME_AS());
                if(iter0.hasNext())
                { // print if we have SAME AS to list
                    Vertex X = null;
                    msgnoh(marginx + MARGIN + "Same as:");
                    for(; iter0.hasNext();)
                    {
                        try{
                            Statement s = (Statement) iter0.next();
                            Resource object = (Resource) s.getObject();
                            Vertex nNode = processNode(object, 
                                               marginx + DMARGIN, 
                                               processedNodes, 
                                               theNodeType); 
                            if(X == null)
                                X = addGenericLink(nodev, "same as", EQUIV_EDGE_STYLESHEET);
                            addGenericEdge(X, nNode, EQUIV_EDGE_STYLESHEET);
                        }
                        catch(Exception e)
                            {
                                e.printStackTrace();
                        } 
                    }
                }// end if has statement
                iter0.close();

                    // All differentFrom values share one "different from" linking vertex, created
                    // on the first resolved value.
                    iter0 = (StmtIterator) x.listProperties((_om.getProfile()).DIFFERENT_FROM());
                    if(iter0.hasNext())
                    { // print if we have DIFFERENT FROM to list
                        msgnoh(marginx + MARGIN + "Different From:");
                        Vertex X = null;
                        for(; iter0.hasNext();)
                        {
                            try{
                                Statement s = (Statement) iter0.next();
                                Resource object = (Resource) s.getObject();
                                Vertex nNode = processNode(object, 
                                                   marginx + DMARGIN, 
                                                   processedNodes, 
                                                   theNodeType); 
                                if(X == null)
                                    X = addGenericLink(nodev, "different from");
                                addGenericEdge(X, nNode);
                            }
                            catch(Exception e)
                                {
                                    e.printStackTrace();
                            } 
                        }
                    }// end if has statement
                    iter0.close();
                }

                StmtIterator iter1 = null;

                // Applies to every resource, ontology resources or not: each remaining statement
                // gets its own linking vertex labelled with the predicate's short name and an edge
                // to the object's vertex, literals included.
                iter1 = (StmtIterator) x.listProperties();
                if(iter1.hasNext())
                { 
                    msgnoh(marginx + MARGIN + "Some other properties:");

                for(; iter1.hasNext();)
                {
                    try{
                        Statement s = (Statement) iter1.next();
                        RDFNode object;
                        Vertex nNode;
                        Property predicate = s.getPredicate();
                        
                        object = s.getObject();
                        
                        String predName = useNameSpace(predicate.toString());
                        // Predicates whose short name starts with the owl, rdf or rdfs prefix are
                        // skipped, since the branches above draw those that matter; this relies on
                        // those prefixes being mapped under these names.
                        if(predName.startsWith("owl:")
                               || predName.startsWith("rdf:")
                               || predName.startsWith("rdfs:"))
                            continue;
                        
                        Vertex data = addGenericLink(nodev, predName);
                        String lastPredLeg = (String)((CmapNodeInfo)data.getObject()).get("node_type");
                        // A new link vertex without a node_type is typed "individual"; the type is
                        // only used in the trace message below.
                        if(lastPredLeg == null)
                            {
                            setType((CmapNodeInfo)data.getObject(), "individual");
                            lastPredLeg = "individual";
                            }
                        data.setAsLinking();
                        nNode = processNode(object, 
                                            marginx + DMARGIN, 
                                            processedNodes, 
                            theNodeType);
                        addGenericEdge(data, nNode);
                            
                        msgnoh(marginx + MARGIN + 
                                   "  [" + lastPredLeg + "] " + predName);
                            
                            
                    }
                    catch(Exception e)
                        {
                            e.printStackTrace();
                            continue;
                        }

                                                        
                }
                }
                iter1.close();
            }
        }
        catch(Exception e)
        {
            // On any failure the partly built vertex is kept, still registered in processedNodes,
            // styled as an error, and given the error text under a key that is not displayed.
            e.printStackTrace();
            String eMsg = e.getMessage() == null ? e.toString() : e.getMessage();
            // For a message like "Cannot convert node ex:A to OntClass", only the node text "ex:A"
            // is kept.
            int p1 = eMsg.indexOf("Cannot convert node ");
            if(p1 >= 0)
            {
                eMsg = eMsg.substring(
                            p1+
                            "Cannot convert node ".length());
                eMsg=eMsg.substring(0, eMsg.lastIndexOf(" to "));
            }


            eMsg = eMsg.replace("\n", "");
            cni.setStyleSheet(ERR_LITRL_STYLESHEET);
            cni.put("COMMENT_NOT_DISPLAY", eMsg);
            msgnoh(marginx + useNameSpace(eMsg) + "  (*** XCP ***)");
       }
            

        msgnoh(marginx + "["
                   + theNodeType + "] ("
                   + nodev.getId()  + ") " 
                   + theShortResourceName);
        return nodev;


    }


    /**
     * Returns the text before the first character found in EOL; leading delimiter characters are
     * skipped. An empty string, or one made only of delimiters, makes nextToken throw.
     */
    private static String getFirstLine(String s)
    {
        if(s == null)
            return null;
        return new StringTokenizer(s, EOL).nextToken(); 
    }

    /**
     * Records the node type, and adds it to the label only when showNodeTypeInLabel is set; a null
     * type removes the node_type entry and leaves the label as it is.
     */
    private void setType(CmapNodeInfo cni, String typeName)
    {
        if(cni == null)
            return;
        if(typeName == null)
            cni.remove("node_type");
        else
        {
            cni.put("node_type", typeName);
            cni.setLabel(cni.getLabel()
                + (showNodeTypeInLabel ? "\n(" + typeName + ")" : ""));
                }
    }
   
    /**
     * Like setType but always adds the type to the label; literals and properties use it, and
     * getFirstLine strips the line off again when a label is reused in link text.
     */
    private void setTypeAppendingToLabel(CmapNodeInfo cni, String typeName)
    {
        if(cni == null)
            return;
        if(typeName == null)
            cni.remove("node_type");
        else
        {
            cni.put("node_type", typeName);
            cni.setLabel(cni.getLabel() + "\n(" + typeName + ")");
        }
    }

    /**
     * Returns a two-element Vector holding the type text and the symbol. For an object property
     * the first matching characteristic (inverse functional, transitive, symmetric, functional)
     * replaces the type name with its symbol: a transitive property gives "=>=>" twice, and a
     * plain object property gives "ObjectProperty" and "".
     */
    private Vector getPropertyTypeAndSymbol(RDFNode prop)
    {
        String theNodeType = "Property";
        String theSymbol = "";
            if(prop.canAs(objectPropertyType == null ? objectPropertyType=classForName("com.hp.hpl.jena.ontology.ObjectProperty") : objectPropertyType))
            { 
                theNodeType = "ObjectProperty";
                // what kind of property is an ObjectProperty?
                if(prop.canAs(inverseFunctionalPropertyType == null ? inverseFunctionalPropertyType=classForName("com.hp.hpl.jena.ontology.InverseFunctionalProperty") : inverseFunctionalPropertyType))
                {
                    theNodeType = "InverseFunctionalProperty";
                    theSymbol = "=<<";
                }
                else if(prop.canAs(transitivePropertyType == null ? transitivePropertyType=classForName("com.hp.hpl.jena.ontology.TransitiveProperty") : transitivePropertyType))
                {
                    theNodeType = "TransitiveProperty";
                    theSymbol = "=>=>";
                }
                else if(prop.canAs(symmetricPropertyType == null ? symmetricPropertyType=classForName("com.hp.hpl.jena.ontology.SymmetricProperty") : symmetricPropertyType))
                {
                    theNodeType = "SymmetricProperty";
                    theSymbol = "<=>";
                }
                else if(prop.canAs(functionalPropertyType == null ? functionalPropertyType=classForName("com.hp.hpl.jena.ontology.FunctionalProperty") : functionalPropertyType))
                {
                    theNodeType = "FunctionalProperty";
                    theSymbol = ">>=";
                }
                if(theSymbol.equals("") == false)
                    theNodeType = theSymbol;
            }
            else if(prop.canAs(datatypePropertyType == null ? datatypePropertyType=classForName("com.hp.hpl.jena.ontology.DatatypeProperty") : datatypePropertyType))
            {
                theNodeType = "DataTypeProperty";
                // A datatype property makes sure the xsd prefix is mapped to the XML Schema
                // namespace in the table, so datatype names shorten to xsd:.
                if(_nameSpaceTable.getMapping("xsd") == null)
                    _nameSpaceTable.addMapping("xsd", "http://www.w3.org/2001/XMLSchema#");
            }
            else if(prop.canAs(annotationPropertyType == null ? annotationPropertyType=classForName("com.hp.hpl.jena.ontology.AnnotationProperty") : annotationPropertyType))
            {
                theNodeType = "AnnotationProperty";
            }
            else if(prop.canAs(damlPropertyType == null ? damlPropertyType=classForName("com.hp.hpl.jena.ontology.daml.DAMLProperty") : damlPropertyType))
            {
                theNodeType = "DAMLProperty";
            }
            else if(prop.canAs(propertyType == null ? propertyType=classForName("com.hp.hpl.jena.rdf.model.Property") : propertyType))
            {
                theNodeType = "Property";
            }
            
            Vector rtn = new Vector(2);
            rtn.addElement(theNodeType);
            rtn.addElement(theSymbol);
            return rtn;
    }

    private void processSameAs(Vertex myNode, Vertex v, Hashtable processedNodes)
    {
        Vertex x;
        x = addGenericLink(myNode, "same as", EQUIV_EDGE_STYLESHEET);
        ((CmapNodeInfo)x.getObject()).put(CommentMod.COMMENT_DISPLAY, "same as");
        addGenericEdge(x, v);
    }

    // links subclass v2 to superclass v1 through an "are" node
    private void addSubclassEdge(Graph g, Vertex v1, Vertex v2)
    {
        // v1 is the superclass and v2 the subclass; the new "are" vertex gets the edges v2 → are →
        // v1 in the subclass style, and neither edge is marked for reversal.
        try
        {
            int id1 = v1.getId();
            int id2 = v2.getId();

            CmapNodeInfo cni = new CmapNodeInfo("are", null, 0, 0);
            cni.put(CommentMod.COMMENT_DISPLAY, "subclass of");
            _tgVnum++;
            g.addVertex(_tgVnum, cni, (byte)1);
            addHalfSubclassEdge(g, id2, _tgVnum, false);
            addHalfSubclassEdge(g, _tgVnum, id1, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // links id1 to id2 through an "are" node whose edges are to be reversed
    private void addSubclassEdgeToBeReversed(Graph g, int id1, int id2)
    {
        // Draws id1 → "are" → id2 with both edges in the hierarchy style and recorded for
        // reversal; addClassHierarchyToTotalGraph passes the superclass copy as id1.
        try
        {
            CmapNodeInfo cni = new CmapNodeInfo("are", null, 0, 0);
            cni.put(CommentMod.COMMENT_DISPLAY, "subclass of");
            _tgVnum++;
            g.addVertex(_tgVnum, cni, (byte)1);
            addHalfSubclassEdge(g, id1, _tgVnum, true);
            addHalfSubclassEdge(g, _tgVnum, id2, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A reversed edge is remembered by the Edge object that getEdge returns, which is what
     * getEdgesToReverse hands out and what mergeOutgoingLinksWithText checks.
     */
    private void addHalfSubclassEdge(Graph g, int id1, int id2, boolean reverse)
    {
        try
        {
            // edges to be reversed use the class hierarchy style and are remembered
            if(reverse == true)
            {
                g.addEdge(id1, id2, new CmapConnInfo(CLHIE_EDGE_STYLESHEET));
                _edgesToReverse.put(g.getEdge(id1, id2), "");
            }
            else
                g.addEdge(id1, id2, new CmapConnInfo(SUBCL_EDGE_STYLESHEET));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For each class vertex, every outgoing "are" link whose target is also a class adds a
     * superclass → subclass edge to _clhgraph, with no edge object. Classes left without any
     * hierarchy edge are then removed.
     */
    private void populateClassHierarchyGraph()
    {
        Vector originalVertices = new Vector();

		// The class vertices are looked up in _tg under the same ids, since the "are" links exist
		// only in _tg.
		for(Vertex v = _clhgraph.getFirstVertex(); v!=null;
                v = v.getNextVertex())
           originalVertices.addElement( _tg.getVertex(v.getId()));
		
        for(int i=0; i<originalVertices.size(); i++)
        {
            Vertex v1 = (Vertex)originalVertices.elementAt(i);
            for(Edge e=v1.getFirstEdgeOut();
	                   e!=null; e=e.getNextOutEdge())
            {
                Vertex vLink = e.getTarget();
				CmapNodeInfo cni = (CmapNodeInfo)vLink.getObject();
	            String srcLabel = cni.getLabel();
	            if(srcLabel.equalsIgnoreCase("are"))
                { // class
                    for(Edge e2=vLink.getFirstEdgeOut();
                        e2!=null; e2=e2.getNextOutEdge())
                    {
	                    Vertex v0 = e2.getTarget();
                        Vertex y = _clhgraph.getVertex(v0.getId());
                        if(y != null)
                        {
                            try
                            {
                                _clhgraph.addEdge(y.getId(), v1.getId(), null);
                            }
                            catch(Exception exc)
                            {
                                msg("Exception populating Class Hierarchy Graph:");
                                exc.printStackTrace();
                            }
						}
                    }
                 }
            }
		}
        // remove from class hierarchy all with zero in- and zero out-
		Vertex nextV = null;
		// The next vertex is read before removal so the walk can go on past a removed vertex.
		for(Vertex v1 = _clhgraph.getFirstVertex(); v1!=null; v1 = nextV)
        {
            nextV = v1.getNextVertex();
            if(v1.getInDegree() == 0 && v1.getOutDegree() == 0)
                _clhgraph.removeVertex(v1.getId());
		}
    }
        
    /**
     * Copies the hierarchy into _tg as a separate tree under fresh ids; each copy shares the
     * original's CmapNodeInfo. For example, with hierarchy vertices 5 and 9, an edge 5 → 9, 5
     * visited first and _tgVnum at 40: the copies get ids 41 and 42, then an "are" vertex 43 gets
     * the edges 41 → 43 → 42, both marked for reversal.
     */
    private void addClassHierarchyToTotalGraph()
    { 
       // hashtable mapping old id (class hierarchy graph) to new id (transformed graph)
        Hashtable idmap = new Hashtable();

        // All vertices are copied before any edge is added, because addSubclassEdgeToBeReversed
        // needs both ends to exist in _tg.
        for(Vertex chV = _clhgraph.getFirstVertex(); chV!=null; chV = chV.getNextVertex())
        {
           _tgVnum++;
           _tg.addVertex(_tgVnum, chV.getObject(), chV.getFlags());
           idmap.put(""+chV.getId(), ""+_tgVnum);
        }
        
        for(Vertex chV = _clhgraph.getFirstVertex(); chV!=null; chV = chV.getNextVertex())
        {
            int old_id2 = chV.getId();
            int new_id2 = java.lang.Integer.parseInt((String)idmap.get(""+old_id2));
            
            // iterate edges of original within _clhgraph
            for(Edge e=chV.getFirstEdgeOut(); e!=null; e=e.getNextOutEdge())
            {
                Vertex chV2 = e.getTarget();
                int old_id1 = chV2.getId();
                int new_id1 = java.lang.Integer.parseInt((String)idmap.get(""+old_id1));
                addSubclassEdgeToBeReversed(_tg, new_id2, new_id1);
            }
        }
    }
    
        
    private String styleSheetToString(StyleSheet p0)
    {
        String rtn = "";
        if(p0 == null)
            return rtn;
        Enumeration en;
        for(en=p0.getAllKeys(); en.hasMoreElements();)
        {
            String property = (String) en.nextElement();
            Object val = p0.get(property);
            rtn = rtn + property + ": " + val.toString() + ";  ";
        }
        return rtn;
    }

    // links sub property vSink to super property vSrc through a "subproperty of" node
    private void addSubpropertyEdge(Vertex vSrc, Vertex vSink)
    {
        // Draws vSink → "subproperty of" → vSrc, where vSink is the subproperty and vSrc the
        // superproperty.
        CmapConnInfo conn_to_subpr = new CmapConnInfo(SUBP1_EDGE_STYLESHEET);
        CmapConnInfo conn_to_pr = new CmapConnInfo(SUBP2_EDGE_STYLESHEET);
        CmapNodeInfo cni = new CmapNodeInfo("subproperty of", null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, cni, (byte)1);
        Vertex vSupProp =  _tg.getVertex(_tgVnum);
        _tg.addEdge(vSink.getId(), vSupProp.getId(), conn_to_subpr);
        _tg.addEdge(vSupProp.getId(), vSrc.getId(), conn_to_pr);
    }

    /**
     * Draws domain → property → range; the property vertex is the linking vertex in the middle.
     */
    private void addPropertyEdges(Vertex domainV,
                                  Vertex residingV,
                                  Vertex rangeV)
    {
        CmapConnInfo conn_to_domain = new CmapConnInfo(PROP1_EDGE_STYLESHEET);
        CmapConnInfo conn_to_range = new CmapConnInfo(PROP2_EDGE_STYLESHEET);
        _tg.addEdge(domainV.getId(), residingV.getId(), conn_to_domain);
        _tg.addEdge(residingV.getId(), rangeV.getId(), conn_to_range);
    }

    /**
     * Plain edge in the style used for edges leaving a linking vertex.
     */
    private void addGenericEdge(Vertex v, Vertex w)
    {
        addGenericEdge(v, w, GENR2_EDGE_STYLESHEET);
    }

    private void addGenericEdge(Vertex v, Vertex w, StyleSheet ss)
    {
        CmapConnInfo cei = new CmapConnInfo(ss);
        _tg.addEdge(v.getId(), w.getId(), cei);
    }
   
    /**
     * Adds a new vertex labelled sLabel with an edge from source in the style for edges entering a
     * link, and returns it so the caller can add edges from it to the targets.
     */
    private Vertex addGenericLink(Vertex source, String sLabel)
    {
        CmapNodeInfo cni = new CmapNodeInfo(sLabel, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, cni, (byte)1);
        Vertex m = _tg.getVertex(_tgVnum);
        addGenericEdge(source, m, GENR1_EDGE_STYLESHEET);
        return m;
    }
    
    /**
     * Same as the other overload, with the edge from source drawn in the given style.
     */
    private Vertex addGenericLink(Vertex source, String sLabel, StyleSheet edgeSS)
    {
        CmapNodeInfo cni = new CmapNodeInfo(sLabel, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, cni, (byte)1);
        Vertex m = _tg.getVertex(_tgVnum);
        addGenericEdge(source, m, edgeSS);
        return m;
    }

    
    /**
     * Adds an unconnected vertex with flags 0, used for placeholders.
     */
    private Vertex addGenericNode(String sLabel)
    {
        CmapNodeInfo cni = new CmapNodeInfo(sLabel, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, cni, (byte)0);
        return _tg.getVertex(_tgVnum);
    }

    /**
     * Values 0 to 9 are read from Constants.TXTDIGITS; any other value, for example 12 or -1, is
     * written with digits as "12" or "-1".
     */
    private static String getDigitText(int i)
    {
        if(i >= 0 && i < 10)       {
            return Constants.TXTDIGITS[i];
        }

        return "" + i;
    }

    /**
     * Drains the iterator into a SortableVector and sorts it; an empty iterator gives an empty
     * vector. The caller still has to close the iterator.
     */
    public static Vector sortIterator(Iterator iter)
    {
        SortableVector sv = new SortableVector();

        while(iter.hasNext())
        {
            java.lang.Object x = iter.next();
            sv.addElement(x);
            }
        sv.sort();

        return sv;
        }
        
    /**
     * Returns one vertex per onProperty value, in statement order, each built through processNode;
     * a statement whose object fails the Resource cast is skipped.
     */
    private Vector getVOnProperties(Restriction Rrtn, 
            String marginx, 
            Hashtable processedNodes,
            String theNodeType)
        {
        Vector rtn = new Vector();
        StmtIterator sIter = Rrtn.listProperties((_om.getProfile()).ON_PROPERTY());
        if(sIter.hasNext())
    {
      while(sIter.hasNext())
      {
        try{
        Statement s = (Statement) sIter.next();
        Resource object = (Resource) s.getObject();
        rtn.addElement(processNode(object, marginx + DMARGIN, processedNodes, theNodeType));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
      }
    }
        sIter.close();
        return rtn;
        
    }
    
    public Graph getTransformedGraph()
    {
        return _tg;
    }

    /**
     * Keys are the edges recorded with reverse set, both those of the hierarchy copy and those
     * carried over by the "are" merge.
     */
    public Enumeration getEdgesToReverse()
    {
        return _edgesToReverse.keys();
    }

    /**
     * Includes the nN prefixes invented during the walk, so callers can resolve the short labels
     * in the graph.
     */
    public NameSpaceTable getNameSpaceTable()
    {
        return _nameSpaceTable;
    }

    
    /**
     * Writes a node's fields through msgnoh; the blank-node id is shown only for blank nodes.
     */
    public static void dumpRDFNode(String m, RDFNode n)
    {
        if(n instanceof Resource)
        {
            Resource r = (Resource) n;
            msgnoh(m + " (Resource):");
            msgnoh("  toString = " + r.toString());
            msgnoh("  URI      = " + r.getURI());
            msgnoh("  Name Spc.= " + r.getNameSpace());
            msgnoh("  Loc.Name = " + r.getLocalName());
            msgnoh("  isAnon?  = " + r.isAnon());
            msgnoh("  Id       = " + (r.isAnon()?r.getId().toString():"<N/A>"));
            msgnoh("  canAsOntology?    = " 
                   + r.canAs(ontologyType==null?ontologyType=classForName("com.hp.hpl.jena.ontology.Ontology"):ontologyType));
            msgnoh("  canAsRestriction? = " 
                + r.canAs(restrictionType==null?restrictionType=classForName("com.hp.hpl.jena.ontology.Restriction"):restrictionType));
        }
        else if(n instanceof Literal)
        {
            Literal r = (Literal) n;
            msgnoh(m + " (Literal):");
            msgnoh("  toString = " + r.toString());
        }            
        msgnoh("");
    }
    

	/**
	 * Each row holds a namespace URI at index 0 and its prefix at index 1; a prefix already
	 * defined in the model keeps its existing mapping.
	 */
	public static void doAddWellKnownNSPrefixes(Model om)
	{
		int wknpl = Constants.WELL_KNOWN_NSPREFIXES.length;
		for(int i=0; i<wknpl; i++)
		{// add known name space prefixes if they are not already defined
			String prefix = Constants.WELL_KNOWN_NSPREFIXES[i][1];
			String theURI = om.getNsPrefixURI(prefix);
			if(theURI == null)				
				om.setNsPrefix(prefix, Constants.WELL_KNOWN_NSPREFIXES[i][0]);
		}
        }
    
  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying the cause, so the
   * lazy lookups inside ternary expressions need no checked handling.
   */
  static Class classForName(String s)
		{
  		 try{
     try
     {
     	return Class.forName(s);
     }
     catch(ClassNotFoundException x)
		    {
     throw (NoClassDefFoundError)
      (new NoClassDefFoundError()).initCause(x);
		    }
    }finally{}
	}	

   static void msg(String m){}
  static void msgnoh(String m){}

   // classes looked up by name on first use
   static Class ontologyType;
   /**
    * Each field starts null and is filled the first time a caller evaluates "field == null ? field
    * = classForName(...) : field", so every class name is resolved at most once per run.
    */
   static Class individualType;
   static Class literalType;
   static Class ontResourceType;
   static Class allDifferentType;
   static Class annotationPropertyType;
   static Class dataRangeType;
   static Class ontClassType;
   static Class complementClassType;
   static Class intersectionClassType;
   static Class unionClassType;
   static Class enumeratedClassType;
   static Class restrictionType;
   static Class allValuesFromRestrictionType;
   static Class someValuesFromRestrictionType;
   static Class hasValueRestrictionType;
   static Class cardinalityRestrictionType;
   static Class maxCardinalityRestrictionType;
   static Class minCardinalityRestrictionType;
   static Class qualifiedRestrictionType;
   static Class cardinalityQRestrictionType;
   static Class maxCardinalityQRestrictionType;
   static Class minCardinalityQRestrictionType;
   static Class resourceType;
   static Class ontPropertyType;
   static Class propertyType;
   static Class damlCommonType;
   static Class damlDatatypeType;
   static Class damlInstanceType;
   static Class damlDataInstanceType;
   static Class damlOntologyType;
   static Class damlPropertyType;
   static Class damlObjectPropertyType;
   static Class damlDatatypePropertyType;
   static Class damlClassType;
   static Class damlRestrictionType;
   static Class objectPropertyType;
   static Class inverseFunctionalPropertyType;
   static Class transitivePropertyType;
   static Class symmetricPropertyType;
   static Class functionalPropertyType;
   static Class datatypePropertyType;
}
