package nlk.code;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;

/**
 * Helpers of the ontology add-on's modules.
 */
public class Util
{
    /**
     * The ontology types of a concept: its "node_type" (a type or a vector of types, as an
     * imported ontology gives them). A concept without one is typed by its links: one that
     * "is a" something is an "individual"; what something "is a", and what "are" joins, a "Class".
     */
    public static ExtVector determineNodeType(GraphicalConcept node)
    {
        Concept c = node.getConceptRef();
        Object type = c.get("node_type");
        ExtVector types = new ExtVector();
        if (type instanceof ExtVector)
            types.addAll((ExtVector)type);
        else if (type != null)
            types.addElement(type);
        if (!types.isEmpty())
            return types;
        for (Enumeration e = c.getOutgoingConnectionRefs(); e.hasMoreElements();)
        {
            String link = ((Connection)e.nextElement()).getSecondNodeRef().getLabel().trim();
            if (link.equals("is a") && !types.contains("individual"))
                types.addElement("individual");
            else if (link.equals("are") && !types.contains("Class"))
                types.addElement("Class");
        }
        for (Enumeration e = c.getIncomingConnectionRefs(); e.hasMoreElements();)
        {
            String link = ((Connection)e.nextElement()).getFirstNodeRef().getLabel().trim();
            if ((link.equals("is a") || link.equals("are")) && !types.contains("Class"))
                types.addElement("Class");
        }
        return types;
    }
}
