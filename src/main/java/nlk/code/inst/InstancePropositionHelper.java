package nlk.code.inst;

import core.base.Core;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.CodeStyles;
import nlk.comment.CommentMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;

/**
 * Writes the statements of an individual into a map as propositions: subject, a linking phrase
 * for the property, value. A resource that the map shows already (by its URI, kept as the
 * node's comment, or by its name) is not added again, nor is a proposition the map holds; each
 * literal value gets a concept of its own. Names are the local names of the URIs and the values
 * of the literals.
 */
public class InstancePropositionHelper
{
    private CMapComponent _cmc;
    private Core _core;

    public InstancePropositionHelper(CMapComponent cmc, Core core)
    {
        _cmc = cmc;
        _core = core;
    }

    /**
     * @param kind "literal" for a literal value, "class" for a class, else a resource
     */
    public void insertProposition(String subject, String predicate, String value, String kind)
    {
        try
        {
            boolean literal = "literal".equals(kind);
            GraphicalNode s = findOrAddConcept(subject, "individual");
            GraphicalNode v = literal ? null : findNode(value);
            if (v != null && isLinked(s.getNodeRef(), name(predicate), v.getNodeRef()))
                return;
            if (v == null)
                v = addNode(new GraphicalConcept(new Concept(name(value))), literal ? null : value,
                            literal ? "literal" : "class".equals(kind) ? "Class" : "individual");
            GraphicalNode p = addNode(new GraphicalLinkingPhrase(new LinkingPhrase(name(predicate))), predicate, null);
            add(new CMapAddConnectionEvt(), CMapComponent.connect(s, p));
            add(new CMapAddConnectionEvt(), CMapComponent.connect(p, v));
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    private GraphicalNode findOrAddConcept(String uri, String type) throws Exception
    {
        GraphicalNode gn = findNode(uri);
        return gn != null ? gn : addNode(new GraphicalConcept(new Concept(name(uri))), uri, type);
    }

    /** The concept with the URI as comment or, failing that, as its name. */
    private GraphicalNode findNode(String uri) throws Exception
    {
        ConceptMap cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
        Node byName = null;
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
        {
            Node n = (Node)e.nextElement();
            if (uri.equals(n.get(CommentMod.COMMENT_DISPLAY)))
                return (GraphicalNode)n.getGraphicalRepRef(_cmc.getGraphicalConceptMapRef().getId());
            if (byName == null && n.getLabel().equals(name(uri)))
                byName = n;
        }
        return byName == null ? null : (GraphicalNode)byName.getGraphicalRepRef(_cmc.getGraphicalConceptMapRef().getId());
    }

    private boolean isLinked(Node s, String property, Node v)
    {
        for (Enumeration e = s.getOutgoingConnectionRefs(); e.hasMoreElements();)
        {
            Node p = ((Connection)e.nextElement()).getSecondNodeRef();
            if (!p.getLabel().equals(property))
                continue;
            for (Enumeration f = p.getOutgoingConnectionRefs(); f.hasMoreElements();)
                if (((Connection)f.nextElement()).getSecondNodeRef() == v)
                    return true;
        }
        return false;
    }

    private GraphicalNode addNode(GraphicalNode gn, String uri, String type) throws Exception
    {
        int n = _cmc.getGraphicalConceptMapRef().getConceptMapRef().getNumConcepts();
        gn.setX(60 + 160 * (n % 5));
        gn.setY(40 + 90 * (n / 5));
        if (uri != null)
            gn.getNodeRef().put(CommentMod.COMMENT_DISPLAY, uri);
        if (type != null)
        {
            gn.getNodeRef().put("node_type", type);
            gn.setStyleSheet(type.equals("literal") ? CodeStyles.getLiteralNodeStyles()
                             : type.equals("Class") ? CodeStyles.getClassNodeStyles()
                             : CodeStyles.getIndividualNodeStyles());
        }
        add(gn instanceof GraphicalConcept ? (CMapEvt)new CMapAddConceptEvt() : new CMapAddLinkingPhraseEvt(), gn);
        return gn;
    }

    private void add(CMapEvt evt, nlk.base.GraphicalEntity ge) throws Exception
    {
        evt._ge = ge;
        evt._cmapComp = _cmc;
        _core.postModuleEvt(evt);
    }

    /** The local name of a URI, or the value of a literal ("42^^xsd:int", "text@en"). */
    static String name(String s)
    {
        s = s.replace("\n", "");
        int i = s.indexOf("^^") >= 0 ? s.indexOf("^^") : s.indexOf("@");
        if (i >= 0)
            return s.substring(0, i);
        return s.substring(s.lastIndexOf('#') + 1);
    }
}
