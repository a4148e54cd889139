package nlk.code.owlimport;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.Constants;

// The GUI conventions of the ontology maps, applied to the graph of an imported
// ontology so that its maps read like sentences:
//	(1) an anonymous restriction class between a named class and its restriction
//	    ("C -> are -> Things which -> p must be -> Y") is collapsed into the link
//	    "C -> p must be -> Y"; so is one that is the member of an "is defined as"
//	(2) an anonymous class defined as any of/all of/one of that is the value of a
//	    restriction is collapsed vertically into the restriction's text
//	    ("p\nmust be\nany of" pointing at the members)
//	(3) cardinality restrictions on the same property as a sibling value restriction
//	    are merged into that restriction's text ("p\ncan be\nat least one")
// nlk.code.owlexport.CODE_Gui_ReverseConventions undoes each of them before export.
public class CODE_Gui_Conventions {

	protected static final String ANON_LABEL="Things\nwhich";

	public static void applyConventions(RDFTransformedGraphWrapper w) {
		msg("\n\nApplying CODE GUI Conventions: ");
		try {
			collapseAnonClasses(w._tg);
			mergeSiblingRestrictions(w._tg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg("CODE GUI Conventions Applied.\n");
	}// applyConventions

	// the restriction link below an anonymous restriction class (out degree 1), or null
	private static Vertex restrictionLinkOf(Vertex anon) {
		if (anon.isLinking() || anon.getInDegree()!=1 || anon.getOutDegree()!=1) return null;
		CmapNodeInfo cni=(CmapNodeInfo)anon.getObject();
		String type=(String)cni.get("node_type");
		if (!cni.getLabel().startsWith(ANON_LABEL) || type==null || !type.endsWith("Restr")) return null;
		Vertex link=anon.getFirstEdgeOut().getTarget();
		if (!link.isLinking() || link.getInDegree()!=1 || restrictionText(label(link))==null) return null;
		return link;
	}

	// (1) and (2)
	private static void collapseAnonClasses(Graph g) {
		int collapsed=0;
		Vector vertices=new Vector();
		for (Vertex v=g.getFirstVertex();v!=null;v=v.getNextVertex()) vertices.addElement(v);
		for (int i=0;i<vertices.size();i++) {
			Vertex anon=(Vertex)vertices.elementAt(i);
			if (g.getVertex(anon.getId())!=anon) continue; // removed meanwhile
			Vertex link=restrictionLinkOf(anon);
			if (link==null) continue;
			Edge in=anon.getFirstEdgeIn();
			Vertex above=in.getSource();
			String aboveLabel=label(above).trim().toLowerCase();
			if (above.isLinking() && aboveLabel.equals("are") && above.getInDegree()==1 && above.getOutDegree()==1) {
				// C -> are -> anon -> link  becomes  C -> link
				Edge top=above.getFirstEdgeIn();
				g.addEdge(top.getSource().getId(),link.getId(),top.getEdgeObject());
				g.removeVertex(above.getId());
				g.removeVertex(anon.getId());
				collapsed++;
			} else if (above.isLinking() && aboveLabel.startsWith("is defined as")) {
				// is defined as -> anon -> link  becomes  is defined as -> link
				g.addEdge(above.getId(),link.getId(),in.getEdgeObject());
				g.removeVertex(anon.getId());
				collapsed++;
			}
		}
		// (2) link -> anon class -> is defined as\nX -> members  becomes  link "..\nX" -> members
		for (Vertex link=g.getFirstVertex();link!=null;link=link.getNextVertex()) {
			if (!link.isLinking() || link.getOutDegree()!=1 || restrictionText(label(link))==null) continue;
			if (new StringTokenizer(label(link),"\n\r").countTokens()!=2) continue;
			Vertex anon=link.getFirstEdgeOut().getTarget();
			if (anon.isLinking() || anon.getInDegree()!=1 || anon.getOutDegree()!=1 || !label(anon).startsWith(ANON_LABEL)) continue;
			Vertex definedAs=anon.getFirstEdgeOut().getTarget();
			String d=label(definedAs);
			if (!definedAs.isLinking() || definedAs.getInDegree()!=1 || !d.startsWith("is defined as\n")) continue;
			((CmapNodeInfo)link.getObject()).setLabel(label(link)+"\n"+new StringTokenizer(d.substring("is defined as\n".length()),"\n\r").nextToken());
			for (Edge e=definedAs.getFirstEdgeOut();e!=null;e=e.getNextOutEdge())
				g.addEdge(link.getId(),e.getTarget().getId(),e.getEdgeObject());
			g.removeVertex(definedAs.getId());
			g.removeVertex(anon.getId());
			collapsed++;
		}
		msg("    "+collapsed+" anonymous classes collapsed");
	}// collapseAnonClasses

	// (3) under each node, a value restriction on p and cardinality restrictions on p
	// become one link whose text lists them all; the cardinalities' "????" nodes go
	private static void mergeSiblingRestrictions(Graph g) {
		int merged=0;
		for (Vertex father=g.getFirstVertex();father!=null;father=father.getNextVertex()) {
			Hashtable valueRestr=new Hashtable();
			Vector cardRestr=new Vector();
			for (Edge e=father.getFirstEdgeOut();e!=null;e=e.getNextOutEdge()) {
				Vertex link=e.getTarget();
				String text=restrictionText(label(link));
				if (!link.isLinking() || link.getInDegree()!=1 || text==null) continue;
				String property=new StringTokenizer(label(link),"\n\r").nextToken();
				if (isCardinality(text)) cardRestr.addElement(link);
				else if (valueRestr.get(property)==null) valueRestr.put(property,link);
			}
			for (int i=0;i<cardRestr.size();i++) {
				Vertex card=(Vertex)cardRestr.elementAt(i);
				Vertex value=(Vertex)valueRestr.get(new StringTokenizer(label(card),"\n\r").nextToken());
				if (value==null) continue;
				((CmapNodeInfo)value.getObject()).setLabel(label(value)+"\n"+restrictionText(label(card)));
				for (Edge e=card.getFirstEdgeOut();e!=null;e=e.getNextOutEdge()) {
					Vertex undetermined=e.getTarget();
					if (undetermined.getInDegree()==1 && undetermined.getOutDegree()==0
						&& RDFTransformedGraphWrapper.UNDETERMINED_NODELABEL.equals(label(undetermined)))
						g.removeVertex(undetermined.getId());
				}
				g.removeVertex(card.getId());
				merged++;
			}
		}
		msg("    "+merged+" sibling restrictions merged");
	}// mergeSiblingRestrictions

	// the second line of a restriction link's text ("must be", "at least two", ...), or null
	protected static String restrictionText(String label) {
		StringTokenizer st=new StringTokenizer(label,"\n\r");
		if (st.countTokens()<2) return null;
		st.nextToken();
		String line=st.nextToken().trim();
		return isCardinality(line) || startsWithAny(line,Constants.NONCARDRESTR_ON_PROPERTIES) ? line : null;
	}

	protected static boolean isCardinality(String line) {
		return startsWithAny(line,Constants.CARDRESTR_ON_PROPERTIES);
	}

	private static boolean startsWithAny(String line,String[] starts) {
		for (int i=0;i<starts.length;i++) if (line.startsWith(starts[i])) return true;
		return false;
	}

	private static String label(Vertex v) {
		return ((CmapNodeInfo)v.getObject()).getLabel();
	}

	protected static void msg(String m) {
		System.out.println(m);
	}
}// CODE_Gui_Conventions
