package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.ontology.impl.OntClassImpl;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.RDFTransformedGraphWrapper;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.xml.CXLExporter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/*   Code to convert Concept Map to JENA model of OWL document   */


public class CodeCmapParser {

	// A lot of the statics could be in some other class like Constants or the like!!
	public final static String xsdURL = "http://www.w3.org/2001/XMLSchema#";
	public final static String rdfsURL = "http://www.w3.org/2000/01/rdf-schema#";
	
	ConceptMap _cmap;
	GraphicalConceptMap _gcmap;
	CMapComponent _cmc;
	GraphsFromCmap _graphs;

	Hashtable _visitedNode = null;
	Hashtable _exceptions = null;

	NameSpaceTable _nstable = null;//constructor parameter

	OntModel _om = null;//belongs in another class
	
	/**
	 * Added once per level of recursion to indent the console log.
	 */
	static final String MARGIN = "    ";
	static final String TRUE = "TRUE";
	
	/**
	 * Overwritten by every constructor call, so it refers to the most recently built parser.
	 */
	static CodeCmapParser _this = null;

	// basic constructor, works on an existing model
	public CodeCmapParser(ConceptMap gcmap, NameSpaceTable ns, OntModel om, Hashtable exceps) {
		_this = this;
		_cmap = gcmap;
		_om = om;
		_exceptions = exceps;
		_gcmap = (GraphicalConceptMap) _cmap.getSelectedGraphicalRepRef();
		_cmc = new CMapComponent(_gcmap);
		_nstable = ns;
		_nstable.dump();
		_graphs = new GraphsFromCmap(_gcmap, _cmc);
		// Duplicates must be merged and unparsable vertices removed before the conventions are
		// reversed and the nodes are added. _visitedNode must exist before addParsedNodesToModel
		// runs, since processParsedNode reads it.
		parseNodesAndDecloneGraph();
		//  Reverse the conventions applied to the graph
		CODE_Gui_ReverseConventions.reverseAppliedConventions(_graphs.getGraph());
		_visitedNode = new Hashtable();
		addParsedNodesToModel();
	}

	// Writing the appearance data is controlled by the system property
	// "nlk.code.owlexport.savePositionInfo"
	public CodeCmapParser(CMapComponent cmc, OutputStream os, String language) {
		// Boolean.parseBoolean returns false for an unset property, so appearance data is only
		// written when the property is set to "true".
		this(cmc, os, language, Boolean.parseBoolean(System.getProperty("nlk.code.owlexport.savePositionInfo")));
	}

	// Builds a new model from the cmap and writes it to the stream
	public CodeCmapParser(CMapComponent cmc, OutputStream os, String language, boolean writeAppearanceToFile) {		
		_this = this;
		_cmc = cmc;
		_gcmap = _cmc.getGraphicalConceptMapRef();
		_cmap = _gcmap.getConceptMapRef();
		_nstable = NameSpaceTable.getMappingsFromCmap(_cmap);
		_nstable.addWellKnownMappings();
		_nstable.dump();
		_graphs = new GraphsFromCmap(_gcmap, _cmc);
		_exceptions = new Hashtable();
		parseNodesAndDecloneGraph();
		//  Reverse the conventions applied to the graph
		CODE_Gui_ReverseConventions.reverseAppliedConventions(_graphs.getGraph());
		_visitedNode = new Hashtable();
		// A fresh in-memory OWL model is created. Prefixes are registered on it before any node is
		// added or the model is written.
		_om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		addNameSpacesToModel(_om, _nstable);
		addParsedNodesToModel();
		try {
			// The model is written to the stream first. Appearance data can only be appended after
			// it, and the stream is closed last.
			_om.write(os,language);
			// The print of the _om out also logs it off to the console
			_om.write(System.out, language);
			msg("============================");
			msg("Export to file successful!!! ");
			msg("============================");
			
	    	// The following appends the appearance data as an XML comment to the export.
	    	// Note that appending to any XML document after is likely to corrupt
	    	// the saved file.
			if (writeAppearanceToFile) {
				writePositionData(os);
			}	    	
	    	
			os.close();
			msgnoh("");
		}
		catch (Exception e) {
			msg("Exception exporting:");
			e.printStackTrace();
			// Failures are recorded in _exceptions using the output stream as the key.
			addExceptionMsg(os, e.getMessage());
		}
		catch (Error e) {
			msg("Error exporting:");
			e.printStackTrace();
			addExceptionMsg(os, e.getMessage());
		}
	}// End CodeCmapParser constructor


//  This method is static so that CodeCmapParser.addNameSpacesToModel(...) can
//  be called from unrelated classes without messing with visibility (packages)
	/**
	 * Adds the well known namespace prefixes to the model, then registers all
	 * namespaces from the nsTable passed in.
	 * @param model
	 * @param nsTable
	 */
	public static void addNameSpacesToModel(OntModel model,
			NameSpaceTable nsTable) {
		addNameSpacesToModel(model, nsTable, true);
	}

	/**
	 * Conditionally adds the well known namespace prefixes to the model,
	 * then registers all namespaces from the nsTable passed in (if not null).
	 * @param model
	 * @param nsTable
	 * @param forExecute true to add the well known prefixes
	 */
	public static void addNameSpacesToModel(OntModel model, NameSpaceTable nsTable, boolean forExecute) {
		// Passing false skips the well-known prefixes. A null table only skips registering the
		// table's mappings.
		if (forExecute) {
			RDFTransformedGraphWrapper.doAddWellKnownNSPrefixes(model);
		}
		if (nsTable!=null){
			NameSpaceTable.addMappingsToModel(nsTable, model);
		}
	}

	// Code to write out a sax document with all appearance information
	// inside an XML comment
	private void writePositionData( OutputStream os)  throws Exception {
		// The comment opener is flushed before the serializer writes directly to os. Without the
		// flush it could land after the XML it is meant to enclose.
		BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(os));
		fout.write("<!-- Cmap Appearance Data");
		fout.newLine();
		fout.flush();
    	
    	OutputFormat formatPretty = new OutputFormat("XML","UTF-8",true);
    	formatPretty.setIndent(1);
    	formatPretty.setIndenting(true);
    	formatPretty.setLineSeparator("\r\n");
    	formatPretty.setLineWidth(256); 

        // Create the serializer
    	XMLSerializer serializer = new XMLSerializer(os, formatPretty);

        // Now create a bogus attribute collection that we will reuse.
        AttributesImpl attrs = new AttributesImpl();
        Hashtable storedObjLocations = null;
        ContentHandler handler = serializer.asContentHandler();
        Vector concepts = new Vector(11);
        Vector linkingPhrases = new Vector(11);
        Vector resGrps = new Vector(11);
        Vector resLinks = new Vector(11);
        Vector gcons = new Vector(11);
        Vector gresGrps = new Vector(11);
        Vector gresLinks = new Vector(11);
        Vector styleGroups = new Vector(5);
        Vector styleSheets = new Vector(11);
        Hashtable localstyles = new Hashtable(11);
        Hashtable images = new Hashtable(5);
        Hashtable extraProperties = new Hashtable(11);
        Hashtable oddMappers = new Hashtable(6);
        oddMappers.put("ResGrps",resGrps);
        oddMappers.put("ResLinks",resLinks);
        oddMappers.put("GCs",concepts);
        oddMappers.put("GLFs",linkingPhrases);
        oddMappers.put("GCons",gcons);
        oddMappers.put("GResGrps",gresGrps);
        oddMappers.put("GResLinks",gresLinks);
        oddMappers.put("StyleGroups",styleGroups);
        oddMappers.put("StyleSheets",styleSheets);
        oddMappers.put("LocalStyles",localstyles);
        oddMappers.put("Images",images);
        oddMappers.put("ExtraProperties",extraProperties);
        handler.startDocument();
        handler.startElement("", "cmap", "", attrs);
        handler.startElement("", "map", "", attrs);
        // the concepts of the map
        CXLExporter.writeNodeList(handler,attrs,"concept",_gcmap,_cmap.getConceptRefs(),oddMappers,concepts);
        // then the linkingPhrases of the map
        CXLExporter.writeNodeList(handler,attrs,"linking-phrase",_gcmap,_cmap.getLinkingPhraseRefs(),oddMappers,linkingPhrases);
        // then the connections of the map
        CXLExporter.writeConnectionList(handler,attrs,_gcmap,_cmap.getConnectionRefs(),oddMappers);
        // Write graphical nodes to handler out.		        
        CXLExporter.writeGraphicalNodeList(handler,attrs,"concept",concepts.elements(),oddMappers);
        CXLExporter.writeGraphicalNodeList(handler,attrs,"linking-phrase",linkingPhrases.elements(),oddMappers);		    		
        handler.endElement("", "map", "");
        handler.endElement("", "cmap", "");
        handler.endDocument();
		// Closes the XML comment opened above and closes the writer with its underlying stream.
		fout.write("-->");
		fout.newLine();
		fout.close();
	}
	
	
	// Parses every vertex and merges non-linking, non-anonymous vertices that share a label
	private void parseNodesAndDecloneGraph() {
		Graph graph = _graphs.getGraph();
		Hashtable mLabelToParsedNode = new Hashtable();
		Vertex v = graph.getFirstVertex();
		while (v != null) {
			Vertex currentV = v;
			// The next vertex is fetched before currentV is handled, because currentV may be
			// removed from the graph in this same pass. Reading its successor afterwards would
			// walk from a removed vertex.
			v = v.getNextVertex(); // always finish w/o problems
			Node n = (Node) ((hvInfo) currentV.getObject()).getObject();
			try {
				ParsedNode pn = new ParsedNode(n, _nstable);

				String label = GeneralUtils.normalizeString(pn._label,true);
				ParsedNode lookedup = (ParsedNode) mLabelToParsedNode.get(label);
				// Only a later, non-linking, named node with a label already seen is merged into
				// the first such vertex with that label. Linking phrases and anonymous nodes always
				// keep their own vertex, even when labels repeat, and are never merged into.
				if (lookedup != null && !currentV.isLinking() && !pn._isAnon) {
					// Combine Graphs
					int topid = lookedup._v.getId();
					int botid = currentV.getId();
					// Get all edges incoming to currentV
					Edge es = currentV.getFirstEdgeIn();
					while (es != null) {
						Vertex otherV = es.getSource();
						try {
							// Edges of the duplicate are re-pointed to the first vertex with the
							// same edge object. If addEdge throws, for example because that edge
							// already exists, only a warning is printed and the loop moves on.
							graph.addEdge(otherV.getId(),topid,es.getEdgeObject());
						}
						catch (Exception ex) {
							msgnoh("Warning: incoming edge overlap when decloning for vertex "+label);
						}
						es = es.getNextInEdge();
					} // END Remap all incoming links
					// Now remap all outgoing links
					es = currentV.getFirstEdgeOut();
					while (es != null) {
						Vertex otherV = es.getTarget();
						try {
							graph.addEdge(topid,otherV.getId(),es.getEdgeObject());
						}
						catch (Exception ex) {
							msgnoh("Warning: outgoing edge overlap when decloning for vertex "+label);
						}
						es = es.getNextOutEdge();
					} // END Remap all outgoing links
					// Now delete old node and related links
					graph.removeVertex(botid);
				}
				else {
					// Hey we've haven't seen this one before!
					currentV.setObject(pn);
					pn._v = currentV;
					if (!currentV.isLinking() && !pn._isAnon) mLabelToParsedNode.put(label,pn);
				}
			} // Ending try w/ valid label (parsed node does not throw exception)
			catch (Exception ex) {
				ex.printStackTrace();
				// Labels that trim to "????" are still removed, but no exception entry is recorded
				// for them.
				if (!"????".equals(n.getLabel().trim())) {
		  		  addExceptionMsg(n, ex.getMessage());
				}
				// A node that cannot be parsed is dropped from the graph. Every vertex that
				// survives this method therefore holds a ParsedNode whose _v is that vertex, which
				// the three passes in addParsedNodesToModel rely on when they cast.
				graph.removeVertex(currentV.getId());
			} // END ParseNodeException catch
		} // END Cycling throug all vertices!!
	} // END parseNodesAndDecloneGraph


	/**
	 * Three passes over all vertices. First come named nodes with a type ending in "Class", then
	 * all non-linking nodes, then linking phrases. Nodes already handled in an earlier pass return
	 * their cached result from _visitedNode, so each node is turned into model resources once.
	 */
	private void addParsedNodesToModel() {
		Graph graph = _graphs.getGraph();
		// This is a real quick n dirty way to get all the classes to the beginning to cuz
		// they'll mess up anonymous definitions of say propertyForClass when it hasn't been
		// registered yet
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
			ParsedNode pn = (ParsedNode) v.getObject();
			if (pn._uri != null &&
				null != pn.typeEndsWith("Class"))
			{
				processParsedNode(pn,"");
			}
		}
		// Then all the nonlinking phrases
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
			ParsedNode pn = (ParsedNode) v.getObject();
			if (!pn._v.isLinking()) {
				processParsedNode(pn,"");
			}
		}
		// Then all the linking phrases
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
			ParsedNode pn = (ParsedNode) v.getObject();
			if (pn._v.isLinking()) {
				processParsedNode(pn,"");
			}
		}
	}


	// Can return an object of any type.  From passed in value cast it to expected value
	private Object processParsedNode(ParsedNode pn, String margin) {	
		Object retval = null; // value to be returned
		
		if (pn == null) {
			throw new NullPointerException("Null parsedNode");
		} // end Save Error Condition

		// Already processed nodes keep their result in _visitedNode
		if (isVisitedNode(pn))  {
			msgnoh(margin+"^ ["+GeneralUtils.noLongerThan(GeneralUtils.normalizeString(pn._label,false),30)+"]");
			return _visitedNode.get(pn);
		
		} // end Node exists in Model guard

		//this Parsed Node hasn't been visited, so we can visit it now.
		Vector type = pn.getType(); // Just write this here, cuz sometimes I want to add an element
		String ln = null;
		Object linkedTo = null;
		boolean doneWithNode = false; // Set for node kinds whose remaining types are not processed again

		// Following code checks for the LinkingPhrases first (b4 it checks for concepts!)
		// Cuz proposition nodes (where owl transformed classes from xsd live) can end with the word class too
		try {
			if (pn.containsType("simplePredicate")) {
				retval = handleSimpleProperty(pn, margin);
				pn.remType("simplePredicate");
			} else if (pn.containsType("is defined as")) {
				// Don't need to do anything cuz child restrictions are processed!
				retval = null;
				pn.remType("is defined as");
			} else if (pn.containsType("AllDifferentClass")) {
				retval = handleAllDifferent(pn, margin);
				pn.remType("AllDifferentClass");
			} else if (pn.containsType("AllOfClass")) {
				retval = handleAllOfClass(pn, margin);
				pn.remType("AllOfClass");
			} else if (pn.containsType("AnyOfClass")) {
				retval = handleAnyOfClass(pn, margin);
				pn.remType("AnyOfClass");
			} else if (pn.containsType("OneOfClass")) {
				retval = handleOneOfClass(pn, margin);
				pn.remType("OneOfClass");
			} else if (null != (ln = pn.typeEndsWith("Class"))) {				
				retval = handleOWLClass(pn, margin);
				pn.remType(ln);
			} else if (null != (ln = pn.typeEndsWith("Property")) ||
						null != (ln = pn.containsSymbolPropertyType())) {
				retval = handleProperty(pn, margin);
				pn.remType(ln);
			} else if (pn.containsType("individual")) {
				if (pn._n instanceof LinkingPhrase) {
					retval = handleIndividualLinkingPhrase(pn, margin);				
				}
				else {
					retval = handleIndividual(pn, margin);
				}
				pn.remType("individual");
			} else if (pn.containsType("literal")) {
				// Literals, restriction arguments, restrictions and types not yet exported set
				// doneWithNode. Any remaining types are not processed, and the node is marked
				// visited with this result at once.
				retval = handleLiteral(pn, margin);
				doneWithNode = true;
			} else if (null != (ln = pn.containsLiteralType()) ||
						null != (ln = pn.typeStartsWith("xsd:"))) {
				retval = handleLiteral(pn, margin);
				doneWithNode = true;
			} else if (pn.containsType("restrOnPropArg")) {
				retval = handleProperty2(pn, margin);
				doneWithNode = true;
			} else if (null != (ln = pn.typeEndsWith("Restr"))) { // Hey, if I see a property restr, it's gone to another branch
				retval = handleRestriction(pn, margin);
				doneWithNode = true;
			} else if (pn.containsType("root")) {
				retval = handleRootNode(pn, margin);
				pn.remType("root");
			} else {
				retval = handleOtherCases(pn, margin);
				doneWithNode = true;
			}
		// Handle any other conversion errors HERE!!
		} catch (Exception ex) {
  		  // A handler exception is recorded against the node, and the node's remaining types are
  		  // not processed, since the type that threw was never removed. retval keeps whatever it
  		  // held before the throw, usually null.
  		  msg("Exception on: ["+pn+"]");
		  addExceptionMsg(pn, ex.getMessage());
		  doneWithNode = true;
		} // END catch


		// NOW process more than one instance of a node!
		if (pn.hasMoreTypes() && !doneWithNode) {
			if (pn._isAnon) {
				if (retval instanceof OntClassImpl) {
					// An anonymous node whose first type produced a class takes that class's
					// anonymous id as its label and becomes named. handleRestriction2 then uses
					// myRDFNode as the range when a restriction type on the same node is handled
					// next.
					pn._label = ((OntClassImpl)retval).getId().toString();
					pn._isAnon = false;
					pn.myRDFNode = (RDFNode)retval;
				} else {
				System.out.println("Parsed Node "+pn._label+" is Anon but result is not an OntClassImpl");
				}
			} else {
				if (retval instanceof OntClassImpl) {
					OntClassImpl toCompare = (OntClassImpl)retval;
					if (pn._label.equals(toCompare.getId().toString())) {
						System.out.println("Labels are equal");
					} else {
						System.out.println("Labels are not equal");
					}
				}
				else {
				System.out.println("Parsed Node "+pn._label+" is NOT Anon but result is not an OntClassImpl");
				}
			}
			
			retval = processParsedNode(pn, margin);
		} else {					
			setVisitedNode(pn, retval);
			msgnoh(margin+"["+pn+"] visited!");
		}
		return retval;
	} // END processParsedNode
	
	private boolean isVisitedNode(ParsedNode pn) {
		if (pn == null) return false; // can't have visited it if it's null
		Object o = _visitedNode.get(pn);
		return (o != null); // If its not null, it is true that it's been visited!!!
	}
	
	private void setVisitedNode(ParsedNode pn, Object obj) {
		if (pn == null) return;
		// A real resource already stored is only replaced by another real resource
		Object oldObj = _visitedNode.get(pn);
		// Once a real resource is stored, it is only replaced by another real resource. A later
		// null or String result leaves it in place and only logs a warning.
		if (oldObj != null && !(oldObj instanceof String)) {
			if (obj != null && !(obj instanceof String)) {
				_visitedNode.put(pn, obj);
			} else {
				msg("Warning got error after resource in the model exists for parsed node: "+pn);
			}
		} else {
			// Hashtable cannot store a null value, so a null result is kept as the String "null".
			// The node then still counts as visited, and callers get that String back instead of a
			// resource.
			_visitedNode.put(pn, obj == null ? "null" : obj);
		}
	}

	// Now handle all the ways to use the processParsedNode Method

	private Object handleOWLClass(ParsedNode inpn, String margin) {
		String classUri = inpn._uri;
		return _om.createClass(classUri);
	}

	private Object handleIndividual(ParsedNode inpn, String margin) {
		String uri = inpn._uri;
		Resource retval = null;
		retval = _om.createResource(uri);
		return retval;
	}

	// Handles LinkingPhrase nodes that are individuals: the individual is used as a
	// property between every node to the left and every node to the right.
	// This handler will return the individual as a Property.
	private Object handleIndividualLinkingPhrase(ParsedNode inpn, String margin)  throws Exception {
		Resource resource = (Resource) handleIndividual(inpn, margin);
		// The individual's resource is viewed as a Property so that it can be used as a predicate.
		// propertyClass is looked up once and then cached.
		Property p = (Property) resource.as(propertyClass==null?(propertyClass=classForName("com.hp.hpl.jena.rdf.model.Property")):propertyClass);
		
		Vertex v = inpn._v;
		for (Edge inE = v.getFirstEdgeIn(); inE != null; inE = inE.getNextInEdge()) {
			// Each subject on the left is linked through this property to every object on the
			// right. Subjects whose result is a String are only printed and get no statements.
			Object subject = processParsedNode((ParsedNode) inE.getSource().getObject(),margin);
			if (subject instanceof String) {
				System.out.println("processParsedNode returned "+subject);
			} else if (subject instanceof Resource) {
				Resource res = (Resource) subject;
				for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
					RDFNode objNode = (RDFNode) processParsedNode((ParsedNode) e.getTarget().getObject(),margin);
					_om.add(res, p, objNode);
				}
			}
		} // END loop thru each subject
		return p;
	}

	// The following (allOf, anyOf, oneOf) based classes are specified by builtin linking phrases
	// which use the "is defined as" relation to their defining children.
	// The defining children are collected into an RDFList from which the class is created.
	private Object handleAnyOfClass(ParsedNode inpn, String margin)  throws Exception {
		String classUri = inpn._uri;
		UnionClass retval = null;
		try {
			// defining children is responsible for calling processParsedNode 'recursively'
			RDFNode[] rdfNodes = getDefiningChildren(inpn, margin);
			RDFList rlist = _om.createList(rdfNodes);
			retval = _om.createUnionClass(classUri, rlist);
		}
		catch (Exception ex) {
			addExceptionMsg(inpn, "Xcp creating AnyOf class: "+ex.getMessage());
		}
		return retval;
	}//END anyOfClassCreation code
	
	// The following handles owl:intersectionOf
	private Object handleAllOfClass(ParsedNode inpn, String margin) throws Exception  {
		String classUri = inpn._uri;
		IntersectionClass retval = null;
		try {
			// defining children is responsible for calling processParsedNode 'recursively'
			RDFNode[] rdfNodes = getDefiningChildren(inpn, margin);
			RDFList rlist = _om.createList(rdfNodes);
			retval = _om.createIntersectionClass(classUri, rlist);
		}
		catch (Exception ex) {
			addExceptionMsg(inpn, "Xcp creating AllOf class: "+ex.getMessage());
			ex.printStackTrace();
		}
		return retval;
	}//END allOfClassCreation code

	// The following handles owl:oneOf
	private Object handleOneOfClass(ParsedNode inpn, String margin) throws Exception  {
		String classUri = inpn._uri;
		EnumeratedClass retval = null;
		try {
			// defining children is responsible for calling processParsedNode 'recursively'
			RDFNode[] rdfNodes = getDefiningChildren(inpn, margin);
			RDFList rlist = _om.createList(rdfNodes);
			retval = _om.createEnumeratedClass(classUri, rlist);
		}
		catch (Exception ex) {
			addExceptionMsg(inpn, "Xcp creating OneOf class: "+ex.getMessage());
			msg("classUri: "+classUri);
			ex.printStackTrace();
		}
		return retval;
	}//END oneOfClassCreation code

	// The following handles owl:AllDifferent
	private Object handleAllDifferent(ParsedNode inpn, String margin) throws Exception  {
		AllDifferent retval = null;
		try {
			// direct children is responsible for calling processParsedNode 'recursively'
			RDFNode[] rdfNodes = getDirectChildren(inpn, margin);
			RDFList rlist = _om.createList(rdfNodes);
			retval = _om.createAllDifferent(rlist);
			// record the result right away
			setVisitedNode(inpn,retval);
		}
		catch (Exception ex) {
			addExceptionMsg(inpn, "Xcp creating AllDifferent "+ex.getMessage());
		}
		return retval;
	}//END allDifferent creation code

	// Get the resources of the non-linking nodes directly below inpn
	private RDFNode[] getDirectChildren(ParsedNode inpn, String margin) {
		Vector directChildren = new Vector();
		for (Edge e = inpn._v.getFirstEdgeOut();
			e != null;
			e = e.getNextOutEdge())
		{
			Vertex v = e.getTarget();
			// Linking-phrase targets are skipped, so only non-linking nodes directly below become
			// members.
			if (!v.isLinking()) {
				ParsedNode defChild = (ParsedNode) v.getObject();
				try {
					Resource resc = (Resource) processParsedNode(defChild,margin+MARGIN);
					if (resc != null) directChildren.add(resc);
				}
				catch (Exception ex) {
					addExceptionMsg(defChild, "Xcp on direct child "+defChild._label+" of "+inpn._label+": "+ex.getMessage());
				}
			} // Not allowing further linking phrases to be added as children
		}
		// now convert to nodes array
		int resultSize = directChildren.size();
		RDFNode[] retvalz = new RDFNode[resultSize];
		for (int counter = 0; counter < resultSize; counter++) {
			retvalz[counter] = (RDFNode) directChildren.elementAt(counter);
		}
		return retvalz;
	} // END getDirectChildren

	// Returns the first outgoing linking phrase whose lower-cased label starts with linkText,
	// or null if there is none (no exception is recorded for the lack of one)
	private ParsedNode findOutgoingLinkWithText(ParsedNode pn, String linkText) {
		if (linkText == null) return null;
		for (Edge e = pn._v.getFirstEdgeOut();
			e != null;
			e = e.getNextOutEdge())
		{
			Vertex targ = e.getTarget();
			if (targ.isLinking()) {
				ParsedNode tpn = (ParsedNode) targ.getObject();
				if (tpn != null && tpn._label != null) {
					// Matching is by prefix on the lower-cased label, so linkText must be given in
					// lower case. "Is Defined As" matches "is defined as", and so does any longer
					// label that starts with it.
					if (tpn._label.toLowerCase().startsWith(linkText)) {
						return tpn;
					}
				} // end Validity checks
			} // moving on
		}// end cycling through outgoing links
		return null;
	} // END findOutgoingLinkWithText


	// The defining children are the nodes below the outgoing "is defined as" linking phrase
	private RDFNode[] getDefiningChildren(ParsedNode pn, String margin) {
		// Returns null rather than an empty array when no outgoing "is defined as" phrase exists.
		// The exception is recorded against pn.
		Vector directChildren = new Vector();
		ParsedNode isDefNode = findOutgoingLinkWithText(pn,"is defined as");
		if (isDefNode == null) {
			addExceptionMsg(pn,"Trying to get defining children for node without \"is defined as\" child property");
			return null;
		}
		for (Edge e = isDefNode._v.getFirstEdgeOut();
			e != null;
			e = e.getNextOutEdge())
		{
			ParsedNode defChild = (ParsedNode) e.getTarget().getObject();
			try {
				// A child whose result is the String "null" fails this cast. The failure is
				// recorded against that child and the child is left out of the list.
				Resource resc = (Resource) processParsedNode(defChild,margin+MARGIN);
				if (resc != null) directChildren.add(resc);
			}
			catch (Exception ex) {
			  addExceptionMsg(defChild, "Xcp on defining child "+defChild._label+" of "+pn._label+": "+ex.getMessage());
			}
		}
		// now convert to nodes array
		int resultSize = directChildren.size();
		RDFNode[] retvalz = new RDFNode[resultSize];
		for (int counter = 0; counter < resultSize; counter++) {
			retvalz[counter] = (RDFNode) directChildren.elementAt(counter);
		}
		return retvalz;
	} // END getDefiningChildrenMethod
	
	// A restriction in the cmap will have a property (with the restrOnPropArg type) and then a
	// resource.  The resource can either be another restriction!!! or a class/individual
	private Object handleRestriction(ParsedNode pn, String margin) {
		// Only the first outgoing edge to a "restrOnPropArg" node is used, since maxRelated is 1.
		// Edges to other kinds of nodes are skipped and do not count toward that limit.
		Restriction retval = null;
		int arrayIndex = 0;		
		int maxRelated = 1;// Only 1 predicate allowed
		for (Edge e = pn._v.getFirstEdgeOut();
			(e != null && arrayIndex < maxRelated);
			e = e.getNextOutEdge()) 
		{
			try {
				Vertex targ = e.getTarget();
				ParsedNode tpn = (ParsedNode) targ.getObject();
				// Process the restriction on property argument
				if (tpn.containsType("restrOnPropArg")) {
					arrayIndex++;
					Property prop = (Property) ((Resource)processParsedNode(tpn,margin+MARGIN)).as(propertyClass==null?(propertyClass=classForName("com.hp.hpl.jena.rdf.model.Property")):propertyClass);
					RDFNode secondArg = null;
					try {
						// The first node below the property should be a class, restriction or individual
						secondArg = (RDFNode) processParsedNode((ParsedNode) targ.getFirstEdgeOut().getTarget().getObject(),margin+MARGIN);	
					} catch (Exception ex) {
						msgnoh(margin+"Couldn't process 3rd argument of restriction: "+pn);
					}
					if (secondArg instanceof Restriction) {
						retval = (Restriction) secondArg;
					} else {
						retval = handleRestriction2(pn, prop,tpn,secondArg);	
					}
				} //end restriction on prop code
			} catch (Exception ex) {
				addExceptionMsg(pn, "Xcp handling restriction: "+ex.getMessage());
				ex.printStackTrace();
				msg("ParsedNode: "+pn);
			}
		} // End cycling thru edges
		return retval;

	} // end handleRestriction		
	

	private Restriction handleRestriction2(ParsedNode pn, Property prop, ParsedNode restrOnPropParsedNode , RDFNode range) throws Exception {
		Vector pntype = pn.getType();
		String resourceName = pn._uri; // This is only for class-based restrictions
		Restriction retval = null;
		
		// For a named node, myRDFNode replaces the range that was passed in. resourceName is the
		// node's uri and is used as the restriction's name.
		if (!pn._isAnon) range = pn.myRDFNode;
		
		// And handle creation based on type
		if (pn.containsType("AllValuesFromRestr")) {  // careful of reverting to Class here!!!!
			retval = _om.createAllValuesFromRestriction(resourceName, prop, (Resource) range);
			pn.remType("AllValuesFromRestr");
		} else if (pn.containsType("HasValueRestr")) {  // careful of reverting to Class here!!!!
			retval = _om.createHasValueRestriction(resourceName, prop, range);
			pn.remType("HasValueRestr");
		} else if (pn.containsType("SomeValuesFromRestr")) {  // careful of reverting to Class here!!!!
			retval = _om.createSomeValuesFromRestriction(resourceName, prop, (Resource) range);
			pn.remType("SomeValuesFromRestr");
		} else if (pn.containsType("MinCardinalityRestr")) {  // careful of reverting to Class here!!!!
			// The number comes from the property node's _more text after the keyword. For example,
			// "At least 2" gives "2" and a minimum cardinality of 2.
			String textInf = CodeCmapParser.parseCardinalityText(restrOnPropParsedNode._more,"at least");
			int val = CodeCmapParser.getCardinalityValue(textInf);
			retval = _om.createMinCardinalityRestriction(resourceName, prop, val);
			pn.remType("MinCardinalityRestr");
		} else if (pn.containsType("MaxCardinalityRestr")) {  // careful of reverting to Class here!!!!
			String textInf = CodeCmapParser.parseCardinalityText(restrOnPropParsedNode._more,"at most");
			int val = CodeCmapParser.getCardinalityValue(textInf);
			retval = _om.createMaxCardinalityRestriction(resourceName, prop, val);
			pn.remType("MaxCardinalityRestr");
		} else if (pn.containsType("CardinalityRestr")) {  // careful of reverting to Class here!!!!
			String textInf = CodeCmapParser.parseCardinalityText(restrOnPropParsedNode._more,"exactly");
			int val = CodeCmapParser.getCardinalityValue(textInf);
			retval = _om.createCardinalityRestriction(resourceName, prop, val);
			pn.remType("CardinalityRestr");
		} else {
			addExceptionMsg(pn,"Type "+pn.getType()+" not yet exported");
		}

		if (retval != null) {
			setVisitedNode(pn, retval);
		}
		return retval;
	} // END handleRestriction2 method

	/**
	 * The text is trimmed and lower-cased before the search. For example, (" Exactly 3 ",
	 * "exactly") gives "3". A null selectFromText returns the whole text, and a missing keyword
	 * returns null.
	 */
	public static String parseCardinalityText(String propRestrText, String selectFromText) {
		if (propRestrText == null) return null;
		propRestrText = propRestrText.trim().toLowerCase();
		if (selectFromText == null) return propRestrText;
		// Else you DO have the select from text, so use it
		selectFromText = selectFromText.trim().toLowerCase();
		int fix = propRestrText.indexOf(selectFromText);
		if (fix < 0) return null; // NO GOOD, won't select any cardinality text
		return propRestrText.substring(fix+selectFromText.length()).trim();
	}
	
	public static int getCardinalityValue(String textVal) {
		// Null or empty text counts as 0. A missing cardinality keyword therefore gives a
		// restriction with value 0 rather than an error.
		if (textVal == null) return 0;
		textVal = textVal.trim();
		if (textVal.length() == 0) return 0; // return null (as 0)
		char firstChar = textVal.charAt(0);
		// Any first character at or below '9' goes to parseInt, including '-' and '+'. So "-1"
		// gives -1, and "(2)" throws NumberFormatException.
		if (firstChar <= '9') {
			return Integer.parseInt(textVal);
		} else { // else we default to spelled out like "one"
			int digVal;
			// A spelled-out number gives its index in TXTDIGITS. Text that is neither a number nor
			// in that table throws IllegalArgumentException.
			for (digVal = 0; digVal < Constants.TXTDIGITS.length; digVal++) {
				if (Constants.TXTDIGITS[digVal].equalsIgnoreCase(textVal)) {
					return digVal;
				}
			} // END loop over all symbols
		}
		// Valid labels must be numbers or one of the TXTDIGIT values
		throw new IllegalArgumentException("Can't recognize integer from ["+textVal+"]");
	}
	
	
	/**
	 * Recognises the same four symbol forms that handleProperty accepts as property types.
	 */
	public static boolean isSymbolPropertyTypeXXX(String propName) {
		if (propName == null) return false;
		propName = propName.trim();
		if (">>=".equalsIgnoreCase(propName)) return true;
		if ("=<<".equalsIgnoreCase(propName)) return true;
		if ("=>=>".equalsIgnoreCase(propName)) return true;
		if ("<=>".equalsIgnoreCase(propName)) return true;
		return false;
	}

	// Handles the links between concepts w/ a simplePredicate phrase by adding the matching
	// OWL/RDF property between every node to the left and every node to the right
	private Object handleSimpleProperty(ParsedNode pn, String margin) throws Exception {
		Object retval = null; // value to be returned
		Property property = null;
		// The trimmed label is matched ignoring case. "are" maps to subClassOf and "is a" to
		// rdf:type. Any other label throws, and processParsedNode records the exception.
		String domainName = pn._label.trim();
		if (domainName.equalsIgnoreCase("are")) {			
			property = _om.getProfile().SUB_CLASS_OF();
		}
		else if (domainName.equalsIgnoreCase("is a")) {
			property = RDF.type;
		}
		else if (domainName.equalsIgnoreCase("same as")) {
			property = _om.getProfile().SAME_AS();
		}
		else if (domainName.equalsIgnoreCase("same class as")) {
			property = _om.getProfile().EQUIVALENT_CLASS();
		}
		else if (domainName.equalsIgnoreCase("subproperty of")) {
			property = _om.getProfile().SUB_PROPERTY_OF();
		}
		else if (domainName.equalsIgnoreCase("same property as")) {
			property = _om.getProfile().EQUIVALENT_PROPERTY();
		}
		// This is CLASS complement
		else if (domainName.equalsIgnoreCase("exact opposite of")) {
			property = _om.getProfile().COMPLEMENT_OF();
		}
		else if (domainName.equalsIgnoreCase("inverse of")) {
			property = _om.getProfile().INVERSE_OF();
		}
		else if (domainName.equalsIgnoreCase("different from")) {
			property = _om.getProfile().DIFFERENT_FROM();
		}
		else if (domainName.equalsIgnoreCase("cannot be")) {
			property = _om.getProfile().DISJOINT_WITH();
		} else {
			throw new IllegalArgumentException("Non-recognized simple predicate: "+pn);
		}
		
		Vertex v = pn._v;
		for (Edge inE = v.getFirstEdgeIn(); inE!= null; inE = inE.getNextInEdge()) {
			Vertex left = inE.getSource();
			ParsedNode subjectNode = (ParsedNode) left.getObject();
			try {
				// Every left node gets one statement per right node. A failure on one pair or one
				// subject is recorded against the predicate node, and the remaining pairs are
				// still added.
				Resource subject = (Resource) processParsedNode(subjectNode,margin+MARGIN);
				for (Edge outE = v.getFirstEdgeOut(); outE != null; outE = outE.getNextOutEdge()) {
					Vertex right = outE.getTarget();
					ParsedNode objectNode = (ParsedNode) right.getObject();
					try {
						subject.addProperty(property, (Resource) processParsedNode(objectNode,margin+MARGIN));						
					}
					catch (Exception ex) {
						addExceptionMsg(pn, ex.getMessage());
					}
				} // Else skip object piece, caught exception
			}
			catch (Exception ex) {
				addExceptionMsg(pn, ex.getMessage());
			}
		}

		return property;
	} // END handleSimplePredicate method
	


	
	// Creates the property, then sets its domain from the concepts to the left and
	// its range from the concepts to the right of the linking phrase
	private Object handleProperty(ParsedNode pn, String margin) throws Exception {
		Vector pntype = pn.getType();
		Object retval = null;
		try {
			if (pn.containsType("AnnotationProperty")) {
				retval = _om.createAnnotationProperty(pn._uri);
			} else {  // Ontological or datatype property
				if (pn._uri == null) {
					msgnoh("**** Warning, creating property using null uri");
				}
				// A plain OntProperty is created first and kept for a "generic" property. The more
				// specific types below replace retval with the typed property for the same uri.
				retval = _om.createOntProperty(pn._uri);
				if (pn.containsType("ObjectProperty")) {
					retval = _om.createObjectProperty(pn._uri);
				} else if (pn.containsType("DataTypeProperty")) {
					retval = _om.createDatatypeProperty(pn._uri);
				} else if (pn.containsType("FunctionalProperty") ||
						   pn.containsType(">>=")) {
					// A Functional property, or the ">>=" symbol, is created as an object property
					// flagged functional.
					retval = _om.createObjectProperty(pn._uri, true);
				} else if (pn.containsType("InverseFunctionalProperty") ||
						   pn.containsType("=<<")) {
					_om.createObjectProperty(pn._uri);
					retval = _om.createInverseFunctionalProperty(pn._uri);
				} else if (pn.containsType("SymmetricProperty") ||
						   pn.containsType("<=>")) {
					_om.createObjectProperty(pn._uri);
					retval = _om.createSymmetricProperty(pn._uri);
				} else if (pn.containsType("TransitiveProperty") ||
						   pn.containsType("=>=>")) {
					_om.createObjectProperty(pn._uri);
					retval = _om.createTransitiveProperty(pn._uri);
				} else {
					msgnoh("Warning: generic property? "+pn);
				}
			}
			// The property is recorded as visited before its neighbours are processed. A neighbour
			// that leads back to this linking phrase then gets the property from _visitedNode
			// instead of handling it again.
			setVisitedNode(pn, retval);
			// Process all concepts to the left of a linking phrase to find potential domain!!!
			Vertex v = pn._v;
			for (Edge e = v.getFirstEdgeIn(); e!= null; e = e.getNextInEdge()) {
				Vertex left = e.getSource();
				ParsedNode leftPN = (ParsedNode) left.getObject();
				// Only Concept nodes give domain or range. setDomain and setRange replace any
				// earlier value, so with several concepts on one side, the last one processed
				// remains.
				if (leftPN._n instanceof Concept) {
					// Only setDomain if everything works out
					try {
						Resource left2 = (Resource) processParsedNode(leftPN,margin+MARGIN);
						((OntProperty)((Property)retval).as(ontPropertyClass==null?(ontPropertyClass=classForName("com.hp.hpl.jena.ontology.OntProperty")):ontPropertyClass)).setDomain(left2);
					}
					catch (Exception ex) {
						addExceptionMsg(pn, "Xcp on domain ["+leftPN._label+"] of property "+pn._uri+": "+ex.getMessage());
					}
				}
			}
			// Process all concepts to the right to set range
			for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
				Vertex right = e.getTarget();
				ParsedNode rightPN = (ParsedNode) right.getObject();
				if (rightPN._n instanceof Concept) {
					try {
						Resource right2 = (Resource) processParsedNode(rightPN,margin+MARGIN);
						((OntProperty)((Property)retval).as(ontPropertyClass==null?(ontPropertyClass=classForName("com.hp.hpl.jena.ontology.OntProperty")):ontPropertyClass)).setRange(right2);
					}
					catch (Exception ex) {
						addExceptionMsg(pn, "Xcp on range ["+rightPN._label+"] of property "+pn._uri+": "+ex.getMessage());
					}
				}
			}
		}
		catch (Exception ex) {
			addExceptionMsg(pn, "Xcp creating property: "+ex.getMessage());
			ex.printStackTrace();
		}
		return retval;
	} // handleProperty method

	// This is for a linking phrase identifying a restriction with "restrOnPropArg" type:
	// the "restrOnPropArg" is the property of the restriction
	private Object handleProperty2(ParsedNode pn, String margin) {
		Property retval = null;
		try {
			retval = _om.createProperty(pn._uri);
		}
		catch (Exception ex) {
			addExceptionMsg(pn, "Xcp creating property2: "+ex.getMessage());
			ex.printStackTrace();
			msg("ParsedNode: "+pn);
		}
		return retval;
	} // END handleProperty2

	// Creates a literal, typed when the node has an "xsd:" or "rdfs:" type
	private Object handleLiteral(ParsedNode pn, String margin) throws Exception {
		Literal retval = null;
		Property prop = null;
		try {
			String prefix;
			if (null != (prefix = pn.typeStartsWith("xsd:"))) {
				// Add changed type
				pn.addType(xsdURL+prefix.substring(4));
				retval = _om.createTypedLiteral(pn._label,xsdURL+prefix.substring(4));
			}
			else if (null != (prefix = pn.typeStartsWith("rdfs:"))) {
				// substring(5) removes the "rdfs:" part in the same way.
				pn.addType(rdfsURL+prefix.substring(5));
				retval = _om.createTypedLiteral(pn._label,rdfsURL+prefix.substring(5));
			}
			else {
				retval = _om.createLiteral(pn._label);
			}
		} catch (Exception ex) {
			addExceptionMsg(pn, "Couldn't create literal from "+pn.getType());
		}
		return retval;
	} // END handleLiteral


	// Future guard
	private Object handleOtherCases(ParsedNode pn, String margin) throws Exception {
		addExceptionMsg(pn, "This case ("+pn.getType()+") not yet exported");
		Object retval = null;
		return retval;
	}


	// handle Root is here as a 'guard to catch it!
	private Object handleRootNode(ParsedNode pn, String margin) {
		Object retval = null;
		return retval;
	}


	// This is the central adding of exception point
	private void addExceptionMsg(Object rdfnode, String errMsg) {
		// Messages accumulate per key in the order they were added. Keys may be ParsedNodes, Nodes
		// or the output stream.
		Vector allExcps = (Vector) _exceptions.get(rdfnode);
		if (allExcps == null) allExcps = new Vector();
		allExcps.add(errMsg);
		_exceptions.put(rdfnode,allExcps);
		msgnoh("*** "+errMsg+":");
	} // END addExceptionMsg


	public Hashtable getExceptions() {
		return _exceptions;
	}

	// Printing methods
	private void msg(String s) {
		msgnoh("CodeCmapParser: "+s);
	}
	private void msgnoh(String s) {
		System.out.println(s);
	}

	// Cached class objects used with as(...)
	static Class propertyClass;
	static Class ontPropertyClass;	

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error with the original exception as its
			// cause, so the lazy caches can be filled inline.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
