package nlk.code.owlexport;

import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.CODE_Gui_Conventions;

// Methods for reversing the application of GUI conventions 
// to a graph.  The reversal methods resemble the "apply" 
// methods of CODE_Gui_Conventions: they take highly improbable
// pairs of label/more and convert them into the proper structure.
// This includes splitting merged sibling restrictions and adding
// defined-as classes where a concept definition anon class has
// been collapsed into a link.
public class CODE_Gui_ReverseConventions extends CODE_Gui_Conventions {
	
	// method to reverse the processing that CODE_Gui_Conventions hopefully has
	// performed on the graph passed as the argument. Here, we 
	//	(1) split merged restrictions on the same property and insert them as siblings
	//  (2) replace cyclical property refs. as values by anon classes
	//  (3) make restrOnPropArg-typed nodes HasValue, AllValuesFrom, SomeValuesFrom
	protected static void reverseAppliedConventions(Graph htg) {
		// The order matters. The restrictions added by the split are linking restrOnPropArg nodes
		// with in-degree 1, so the later steps also process them.
		msg("\n\nReversing CODE GUI Conventions: ");
		try {
			// (1) split merged sibling restrictions
			splitMergedSiblingRestrictions(htg);
			// (2) replace cyclical property refs. as values by anon classes
			restoreAnonClasses(htg);
			// (3) make restrOnPropArg-typed nodes HasValue, AllValuesFrom, SomeValuesFrom
			fixSomeTypes(htg);
		} catch (Exception e) {
			// Each step catches its own per-node exceptions; an exception reaching this point
			// skips the steps that follow it.
			e.printStackTrace();
		}
		msg("CODE GUI Conventions Reversed.\n");
	}// reverseAppliedConventions
	
	
	// method to reverse the effect of restoreAlias
	// we expect to find things like "is defined as\noneOf(x,y,z)" 
	// which can be translated to
	//		|------------------|
	// (x ) | is defined as    |
	//      |------------------|
	//------	  \     /
	//| p  | <---- restr.   
	//------    anon. class.  
	// when required, also add an "are" link in front of the anon class
	private static void restoreAnonClasses(Graph htg) {
		// Kept so the number of added nodes can be reported at the end.
		int startedWith=htg.getNumVertices();
		// find all linking nodes in the graph
		Vector linkingNodes=new Vector(startedWith);
		// New vertices get ids above the largest existing one, so they never collide with existing
		// ids.
		int lastID=0;
		for (Vertex v=htg.getFirstVertex();v!=null;v=v.getNextVertex()) {
			int id=v.getId();
			if (id>lastID) lastID=id;
			if (v.isLinking()) {
				// actually, I really want to check the following:
				// maxSource<id<minTarget
				// odds are, the construction code uses sequential numbers, so we don't
				// need to do this. 
				linkingNodes.addElement(v);
			}
		}// for vertices
		
		// for each node in the graph that is linking and has restrOnPropArg type, and in degree 1:
		// if it carries a vertically collapsed defined-as text, we add an anon class and connect it
		// to the restrOnProp and the y; otherwise an anon class (and possibly an "are" link) is
		// inserted between y and the restriction
		for (int i=0;i<linkingNodes.size();i++) {
			// The vector can grow during this loop because new link nodes are appended, so size()
			// is checked again on every pass.
			Vertex vertexRestr=(Vertex)linkingNodes.elementAt(i);
			ParsedNode restr=(ParsedNode)vertexRestr.getObject();
			// if it has a red "Restriction on property" type, in degree 1
			if (vertexRestr.isLinking() && (restr.containsType("restrOnPropArg")) && vertexRestr.getInDegree()==1) {
				try {
					// find restr type ...
					String restrType=deriveRestrictionType(restr);
					if (restrType!=null) {
						// get data about its target (y)
						int restrID=vertexRestr.getId();
						// The in-degree check above guarantees this is the only incoming edge.
						Vertex vertexY=vertexRestr.getFirstEdgeIn().getSource();
						int yID=vertexY.getId();
						ParsedNode y=(ParsedNode)vertexY.getObject();
						String yLabel=y._label.trim();
						//... and its sibling defined as thing
						Vector definedAs=parseVerticallyCollapsedDefinedAs(restr);
						if (definedAs!=null) {
							// p, prop more, class combination text, restriction type, anon class type
							String prop=(String)definedAs.elementAt(0);
							String propMore=(String)definedAs.elementAt(1);
							String definedAsText=(String)definedAs.elementAt(2);
							String restrTypeNode=(String)definedAs.elementAt(3);
							String anonClassType=(String)definedAs.elementAt(4);
							if (!restrType.equals(restrTypeNode)) msg("   Warning: restr types differ: "+restrType+" vs. "+restrTypeNode);
							// color is a property of the type, which we can't set at 
							// the moment; just leave it and assume it'll be anon
							//
							// set restr as definedAs text
							restr._label="is defined as\n"+definedAsText;
							// add the type to keep the color
							restr.addType("is defined as");
							// make a new added anon thing
							int newNodeID=lastID+1;
							lastID=newNodeID;
							int anonID=newNodeID;
							addAnonymousClass(htg,newNodeID,anonClassType,restr._n);
							//
							// add a link property thing
							newNodeID++;
							lastID=newNodeID;
							int linkID=newNodeID;
							ParsedNode linkObj=new ParsedNode();
							htg.addVertex(newNodeID,linkObj,(byte)1); // linking vertex
							linkObj.addType("restrOnPropArg");
							linkObj._label=prop;
							linkObj._uri=prop; // I guess
							linkObj._more=propMore;
							linkObj._n=restr._n;
							linkObj._v=htg.getVertex(linkID);
							//
							// y -> link -> anon -> restr, replacing y -> restr
							htg.addEdge(yID,linkID,null);
							// from link thing to new class
							htg.addEdge(linkID,anonID,null);
							// add edge from added node to restr.
							htg.addEdge(anonID,restrID,null);
							htg.removeEdge(yID,restrID);
							//... and add to the list for further editing
							linkingNodes.addElement(linkObj._v);
						}// there is a defining defined-as node
						else {
							// there is no "defined as", but we can have a naked subclass relation.
							// we have that if y has a red "defined as" type.
							if (yLabel.toLowerCase().startsWith("is defined as".toLowerCase())) {
								lastID=lastID+1;
								addAnonymousClass(htg,lastID,restrType,restr._n);
								//------	  \     /
								//|    |     -
								//------    anon. class.  
								//   y      restr.   
								htg.addEdge(yID,lastID,null);
								htg.addEdge(lastID,restrID,null);
								htg.removeEdge(yID,restrID);
								// color is a property of the type, so there could be a 
								// discrepancy between the added class and the derived restr type
								// of y.
							}// y is itself defined as
							else {
								// y is not anonymous: the relation has presumably lost its "are",
								// so add an anon class and an "are" link
								if (!y._isAnon) {
									lastID=lastID+1;
									addAnonymousClass(htg,lastID,restrType,restr._n);
									// With lastID 40, the anon class gets 41 and the "are" link
									// gets 42; lastID is moved to 42 at the end of this block.
									int linkID=lastID+1;
									ParsedNode linkObj=new ParsedNode();
									linkObj._label="are"; // color should be automatic
									//  since it's
									linkObj.addType("simplePredicate");
									htg.addVertex(linkID,linkObj,(byte)1); // linking vertex
									linkObj._v=htg.getVertex(linkID);
									linkObj._n=restr._n;
									//------	  \     /
									//| y  | <---- R
									//------    class.(id)
									//lastID+1
									//                    ------------------
									//                   |         are      |
									//                    ------------------
									htg.addEdge(yID,linkID,null);
									htg.addEdge(linkID,lastID,null);
									htg.addEdge(lastID,restrID,null);
									htg.removeEdge(yID,restrID);
									lastID=lastID+1;
								}
							}// y is not defined as 
						}// symbol usage "are"
					}// there is a restr type
				}// try
				catch (Exception e) {
					// handle it, somehow
					e.printStackTrace();
				}
			}// linking with restrOnPropArg-type
		}// for all linking ones
		msg("    "+(htg.getNumVertices()-startedWith)+" anonymous/auxiliary nodes added");
	}// restoreAnonClasses
	
	// translate restriction on property text into restriction type,
	// judging by the start of the node's "more" text
	private static String deriveRestrictionType(ParsedNode p) {
		String retval=null;
		String label=p._label;
		String more=p._more;
		// "must be exactly" must be tested before "must be", because the latter is a prefix of the
		// former. The label is not consulted, and a null _more throws, which the callers catch.
		if (more.startsWith("must be exactly")) retval="HasValueRestr";
		else
		if (more.startsWith("must be")) retval="AllValuesFromRestr";
		else
		if (more.startsWith("can be")) retval="SomeValuesFromRestr";
		else
		if (more.startsWith("exactly")) retval="CardinalityRestr";
		else
		if (more.startsWith("at least")) retval="MinCardinalityRestr";
		else
		if (more.startsWith("at most")) retval="MaxCardinalityRestr";
		else {
			msg("\n"+
				"Can't derive restr. type from restriction on property");
			msg(""+p);
		}
		return retval;
	}// deriveRestrictionType
	
	
	// method to turn restrOnPropArg-typed things into a type
	// that I should derive from their labels (I suppose).
	// we can derive the restriction type from the label alone,
	// and if there's a defined as thing then the additions
	// can specify the type, though they really don't make any
	// difference
	private static void fixSomeTypes(Graph htg) {
		Vertex minorVertex=htg.getFirstVertex();
		while (minorVertex!=null) {
			// The next vertex is read before any change, so the walk does not depend on what
			// happens to the current node.
			Vertex nextVertex=minorVertex.getNextVertex();
			ParsedNode minor=(ParsedNode)minorVertex.getObject();
			// ..if it has any particular type in mind
			try {
				if (minorVertex.isLinking() && minor.containsType("restrOnPropArg") && minorVertex.getInDegree()==1) {
					String restrType=deriveRestrictionType(minor);
					ParsedNode master=(ParsedNode)minorVertex.getFirstEdgeIn().getSource().getObject();
					// change restr on prop label text into actual 
					// if there is a restr type and the master
					// doesn't have that type
					if (restrType!=null && !master.containsType(restrType)) {
						msg("Assigned type "+restrType+" to\n\t"+minor+"\n\t"+
							"because of child restr. on property");
						master.remType("restrOnPropArg");
						master.addType(restrType);
					}
				}// if it looks like a restr. on prop. (hey, that's elegant)
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			minorVertex=nextVertex;
		}// while minor
	}
	
	
	
	
	// add anon class at given ID, NOT linked to other node
	private static ParsedNode addAnonymousClass(Graph htg, int newNodeID, String type, Node node) {
		// Every added anonymous class gets this fixed two-line label.
		String label="Things\nwhich";
		ParsedNode anonClassObj=new ParsedNode();
		anonClassObj._isAnon=true;
		anonClassObj._label=label;
		anonClassObj.addType(type);
		// Byte 0 marks a normal vertex; linking vertices use 1.
		htg.addVertex(newNodeID,anonClassObj,(byte)0); // normal vertex
		anonClassObj._v=htg.getVertex(newNodeID);
		anonClassObj._n=node;
		return anonClassObj;
	}
	
	
	// parse a restriction node with outgoing edges whose text has exactly three lines
	//   property label
	//   restriction text ("must be exactly", "must be", "can be")
	//   class combination ("any of", "all of", "one of")
	// into { property label, restriction text, class combination, restriction type, anon class type }
	// returns null if the text doesn't fit
	private static Vector parseVerticallyCollapsedDefinedAs(ParsedNode restr) {
		Vector retval=null;
		if (restr==null) return null;
		Vertex vertexDefinedAs=restr._v;
		if (vertexDefinedAs==null) return null;
		int oDegree=vertexDefinedAs.getOutDegree();
		// A restriction with no outgoing edges is never treated as collapsed.
		if (oDegree>=1) {
			retval=new Vector();
			String p=restr._label;
			String co=restr._more;
			String prop=p+"\n"+co;
			// Label and more are joined and split on line breaks, and blank lines are not counted
			// as tokens.
			StringTokenizer st=new StringTokenizer(prop,"\n\r");
			// For example, label "hasPart" with more "must be\nany of" gives three tokens and the
			// result { hasPart, must be, any of, AllValuesFromRestr, AnyOfClass }.
			if (st.countTokens()==3) {
				String propertyLabel=st.nextToken().trim();
				String restrType=st.nextToken().trim();
				String class_combination=st.nextToken().trim();
				retval.addElement(propertyLabel);
				retval.addElement(restrType);
				retval.addElement(class_combination);
				if (restrType.equalsIgnoreCase("must be exactly")) retval.addElement("HasValueRestr");
				else
					if (restrType.equalsIgnoreCase("must be")) retval.addElement("AllValuesFromRestr");
				else
					if (restrType.equalsIgnoreCase("can be")) retval.addElement("SomeValuesFromRestr");
				// add the anon class type
				if (retval.size()!=4) return null;
				if (class_combination.equalsIgnoreCase("any of")) retval.addElement("AnyOfClass");
				else
					if (class_combination.equalsIgnoreCase("all of")) retval.addElement("AllOfClass");
				else
					if (class_combination.equalsIgnoreCase("one of")) retval.addElement("OneOfClass");
				// Five elements only if the third line was also a recognised class combination.
				if (retval.size()==5) return retval;
			}// it contains three lines of text as probably constructed
		}// the thing has stuff under it
		return null;
	}// parseVerticallyCollapsedDefinedAs
	
	// same special flattening that occurs in processMergedSiblingRestrictions
	// without the flattening for now -- since we expect applied conventions,
	// things are definitely many lines
	private static void splitMergedSiblingRestrictions(Graph htg) {
		msg("  Splitting merged restrictions on same property:");
		// find all linking nodes in the graph
		Vector linkingNodes=new Vector(htg.getNumVertices());
		// Largest vertex id, so the new sibling ids start above it.
		int lastID=0;
		for (Vertex v=htg.getFirstVertex();v!=null;v=v.getNextVertex()) {
			int id=v.getId();
			if (id>lastID) lastID=id;
			if (v.isLinking()) {
				// actually, I really want to check the following:
				// maxSource<id<minTarget
				// odds are, the construction code uses sequential numbers, so we don't
				// need to do this. 
				linkingNodes.addElement(v);
			}
		}// for vertices

		// for each node in the graph that is linking and has restrOnPropArg type, and in degree 1:
		// if its text holds merged restrictions, keep the first non-cardinality one in the node
		// and add a sibling node under the same father for each cardinality restriction
		int hmSplit=0;
		// New siblings are not added to this vector, so they are not split again in this pass.
		for (int i=0;i<linkingNodes.size();i++) {
			Vertex vertexRestr=(Vertex)linkingNodes.elementAt(i);
			ParsedNode restr=(ParsedNode)vertexRestr.getObject();
			// if it has a red restrOnPropArg type, in degree 1
			if (vertexRestr.isLinking() && (restr.containsType("restrOnPropArg")) && vertexRestr.getInDegree()==1) {
				try {
					// check whether it has a flat structure, 
					Vector collapsedRestrictions=parseMergedSiblingRestrictions(vertexRestr);
					if (collapsedRestrictions!=null) {
						hmSplit++;
						String firstLine=(String)collapsedRestrictions.elementAt(0);
						String propertyThing=(String)((Vector)collapsedRestrictions.elementAt(1)).elementAt(0);
						// Only the first non-cardinality line stays in _more; the label keeps the
						// property text.
						restr._more=propertyThing;
						
						// the father: what I have from the vertical restriction as well as what is parsable from it
						Vertex fatherV=vertexRestr.getFirstEdgeIn().getSource();
						Vector cardRestrictions=(Vector)collapsedRestrictions.elementAt(2);
						// Each cardinality line becomes a separate linking sibling under the same
						// father, copying label, uri, type, anon flag and node from the original.
						for (int r=0;r<cardRestrictions.size();r++) {
							String aRestrictionString=(String)cardRestrictions.elementAt(r);
							int newID=lastID+1;
							lastID=newID;
							// traits to copy
							// appearance/type(s), _label, _uri, _more, n, v
							// color we can't change :-/ and we'd like to have varied colors so that's ok
							ParsedNode parsednode=new ParsedNode();
							htg.addVertex(newID,parsednode,(byte)1); // linking vertex
							Vertex v=htg.getVertex(newID);
							// copy appearance data
							parsednode._label=restr._label;
							parsednode._more=aRestrictionString;
							parsednode._uri=restr._uri;
							parsednode.setType(restr.getType());
							parsednode._isAnon=restr._isAnon;
							parsednode._n=restr._n;
							parsednode._v=v;
							htg.addEdge(fatherV.getId(),newID,null);
						}// for representations of new restrictions on this property
					}// there is something to be split up
				}// try
				catch(Exception e){
					e.printStackTrace();
				}
			}// linking with restOnPropArg type
		}// for all linking ones
		msg("    "+hmSplit+" merged sibling restrictions split.");
	}// splitMergedSiblingRestrictions()
	
	// parse (flattened) merged sibling restrictions on a property
	// into { first line, non-cardinality restriction lines, cardinality restriction lines }
	// returns null unless both kinds of restrictions are present
	protected static Vector parseMergedSiblingRestrictions(Vertex restrOnPropArgV) {
		Vector retval=new Vector();
		Vector nonCardRestrictions=new Vector();
		Vector cardRestrictions=new Vector();
		try {
			ParsedNode p=(ParsedNode)restrOnPropArgV.getObject();
			// Null label or more is treated as empty text.
			String label=p._label==null?"":p._label;
			String more=p._more==null?"":p._more;
			String txt=label+"\n"+more;
			StringTokenizer st=new StringTokenizer(txt,"\n\r");
			// the first line is kept as is; the rest is sorted by restriction kind
			retval.addElement(st.nextToken());
			int cardMan=0;
			int nonCardMan=0;
			nextLine:
			while (st.hasMoreTokens()) {
				String line=st.nextToken();
				// Non-cardinality prefixes are checked first, so a line that matches both lists
				// counts as non-cardinality. Lines that match neither list are dropped.
				for (String tryMe : Constants.NONCARDRESTR_ON_PROPERTIES) {
					if (line.startsWith(tryMe)) {
						nonCardRestrictions.addElement(line);
						continue nextLine;
					}
				}
				for (String tryMe : Constants.CARDRESTR_ON_PROPERTIES) {
					if (line.startsWith(tryMe)) {
						cardRestrictions.addElement(line);
						break;
					}
				}
			}
			// if things were found, we take it...
			if (nonCardRestrictions.size()>0) {
				// and if things were not found, then we return null
				if (cardRestrictions.size()>0) {
					retval.addElement(nonCardRestrictions);
					retval.addElement(cardRestrictions);
					return retval;
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}// parseMergedSiblingRestrictions
}// CODE_Gui_ReverseConventions
