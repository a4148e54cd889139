package nlk.code;

/**
 * Vocabulary shared by the import and the export of ontologies: the texts of the links that
 * stand for OWL/RDF properties, the restriction phrases, the literal types and the well known
 * name spaces.
 */
public class Constants
{
    /** Link labels that stand for one OWL/RDF property each (see CodeCmapParser.handleSimpleProperty). */
    public static final String[] SIMPLE_PROPERTIES = {
        "are", "is a", "same as", "same class as", "subproperty of", "same property as",
        "exact opposite of", "inverse of", "different from", "cannot be" };

    /** Beginnings of the lines of a restriction on a property that give its values. */
    public static final String[] NONCARDRESTR_ON_PROPERTIES = { "must be exactly", "must be", "can be" };

    /** Beginnings of the lines of a restriction on a property that give its cardinality. */
    public static final String[] CARDRESTR_ON_PROPERTIES = { "exactly", "at least", "at most" };

    /** Node types that are literals. */
    public static final String[] LITERAL_TYPES = { "literal", "rdfs:Literal", "string", "integer",
        "int", "float", "double", "boolean", "decimal", "date", "dateTime", "anyURI" };

    /** Cardinalities 0 to 9 as words. */
    public static final String[] TXTDIGITS = { "zero", "one", "two", "three", "four", "five",
        "six", "seven", "eight", "nine" };

    /** Well known name spaces: { uri, prefix }. */
    public static final String[][] WELL_KNOWN_NSPREFIXES = {
        { "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf" },
        { "http://www.w3.org/2000/01/rdf-schema#", "rdfs" },
        { "http://www.w3.org/2002/07/owl#", "owl" },
        { "http://www.w3.org/2001/XMLSchema#", "xsd" } };
}
