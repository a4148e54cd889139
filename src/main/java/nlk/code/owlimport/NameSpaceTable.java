package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.OntModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.code.Constants;

/** Class to maintain a hashtable mapping name space prefixes to the
 *  corresponding URIs
 */
public class NameSpaceTable {
    /**
     * nspace maps prefix to uri and pspace maps uri to prefix. When two prefixes share a uri,
     * pspace keeps the one added last.
     */
    Hashtable nspace = new Hashtable(), pspace = new Hashtable();

    /** Enters the mapping prefix/uri into our table of namespaces
     */
    public void addMapping(String prefix, String uri) {
	if (prefix == null || uri == null)
	    throw new IllegalArgumentException("Null parameter(s)");

        if (uri.indexOf(" ") >= 0)
            uri = uri.replaceAll(" ","");

	nspace.put(prefix, uri); pspace.put(uri, prefix);
        
    }

    /** Adds the well-known namespace prefixes to our NameSpaceTable */
    public void addWellKnownMappings() {

      for (int i=0; i < Constants.WELL_KNOWN_NSPREFIXES.length; i++) {
        // Each row holds the uri at index 0 and the prefix at index 1.
        String url = Constants.WELL_KNOWN_NSPREFIXES[i][0];
        String prefix = Constants.WELL_KNOWN_NSPREFIXES[i][1];

        // Non-empty prefixes are always (re)added. The empty default prefix is added only when
        // none is set yet.
        if (!prefix.equals("") || (getMapping(prefix) == null))
          addMapping(prefix, url);
      }

    }

    /** removes the mapping corresponding to prefix from our
     *  name space table
     */
    public String removeMapping(String prefix) {
	String ret = (String) nspace.remove(prefix);
	if (ret != null)
	    pspace.remove(ret);
        
	return ret;
    }

    /** returns the uri corresponding to the name space prefix prefix
     */
    public String getMapping(String prefix) {
	return (String) nspace.get(prefix);
    }

    /** returns the prefix corresponding to uri
     */
    public String getPrefix(String uri) {
	return (String) pspace.get(uri);
    }

    /** returns an enumeration of the stored prefixes
     */
    public Enumeration getKeys() {
	return nspace.keys();
    }

    /** returns an enumeration of the stored uris
     */
    public Enumeration getValues() {
	return nspace.elements();
    }

    /** stores the mappings in t as the name space mappings of our cmap c
     */
    public static void addMappingsToCmap(NameSpaceTable t, ConceptMap c) {
	if (t == null || c == null)
	    throw new IllegalArgumentException("Null parameter(s)");

	// Fresh tables replace whatever the cmap held under these keys. Entries not in t are dropped.
	ExtHashtable nsmap = new ExtHashtable();
	ExtHashtable psmap = new ExtHashtable();

	String prefix = null, uri = null;
	Enumeration prefixes = t.nspace.keys();

	while (prefixes.hasMoreElements()) {
	    prefix = (String) prefixes.nextElement();
	    uri = t.getMapping(prefix);
	    nsmap.put(prefix, uri); psmap.put(uri, prefix);
	}

	c.put("<namespace>", nsmap);
	c.put("<reversenamespace>", psmap);
    }

    /** combines the mappings stored in t with those of c
     *  and calls addMappingsToCmap() to add the new mappings
     *  to the map
     */
    public static Map combineMappingsToCmap(NameSpaceTable t, ConceptMap c) {
	Hashtable ret = new Hashtable();
	if (t == null || c == null)
	    throw new IllegalArgumentException("Null parameter(s)");

	// A cmap without namespace data is first given the well-known mappings.
	NameSpaceTable tret = getMappingsFromCmap(c);
	if (tret == null)
	    return ret;

	String prefix = null, uri = null;
	Enumeration prefixes = t.nspace.keys();

	while (prefixes.hasMoreElements()) {
	    prefix = (String) prefixes.nextElement();
	    uri = t.getMapping(prefix);
	    if (tret.getPrefix(uri) != null) {
		if (!prefix.equals(tret.getPrefix(uri))) {
		    ret.put(prefix, tret.getPrefix(uri));
		}
		else
		    continue;
	    }
	    else if (tret.getMapping(prefix) == null) {
		tret.addMapping(prefix, uri);
	    }
	    else {
		// prefix already taken in the cmap: find a free numbered variant
		int idx = 0; String newprefix = prefix;
		if (newprefix.equals(""))
		    newprefix = "n";

		do
		    idx++;
		while (tret.getMapping(newprefix + idx) != null);
		tret.addMapping(newprefix + idx, uri);
		ret.put(prefix, newprefix + idx);
	    }
	}

	addMappingsToCmap(tret, c);
	return ret;
    }

    /** adds the mappings stored in t as name space mappings of m
     */
    public static void addMappingsToModel(NameSpaceTable t, OntModel m) {
	if (t == null || m == null)
	    throw new IllegalArgumentException("Null parameter(s)");
	
	String prefix = null, uri = null; Enumeration prefixes = t.nspace.keys();
	while (prefixes.hasMoreElements()) {
	    prefix = (String) prefixes.nextElement();
            // The empty prefix is tested first because charAt(0) would throw on "".
            if (prefix.equals("")) {

              uri = t.getMapping(prefix);
              if (uri.indexOf('#') == -1) uri+="#";

              // A failing prefix is logged and skipped, and the loop continues with the rest.
              try {
                m.setNsPrefix(prefix, uri);
              } catch (Exception e) {
                msg("Couldn't add namespace mapping to model: " + prefix + ": " + uri);
              }

            } else {

              // Prefixes beginning with '?' are not written to the model.
              if (prefix.charAt(0) != '?') {

                uri = t.getMapping(prefix);
                if (uri.indexOf('#') == -1) uri+="#";

                try {                
                  m.setNsPrefix(prefix, uri);
                } catch (Exception e) {
                  msg("Couldn't add namespace mapping to model: " + prefix + ": " + uri);
                }
              }
            }
	}
    }

    /** constructs a new NameSpaceTable containing the mappings
     *  stored as name space mappings in our cmap c
     */
    public static NameSpaceTable getMappingsFromCmap(ConceptMap c) {

	if (c == null)
	    throw new IllegalArgumentException("Null cmap");
    
	NameSpaceTable ret = new NameSpaceTable();
	ExtHashtable nsmap = (ExtHashtable) c.get("<namespace>");

	if (nsmap != null) { // did we get it previously
	    String prefix = null, uri = null; Enumeration prefixes = nsmap.keys();
	    while (prefixes.hasMoreElements()) {
		prefix = (String) prefixes.nextElement();
		uri = (String) nsmap.get(prefix);
		ret.addMapping(prefix, uri);
	    }
	} else {
            // Side effect: a cmap with no namespace table is given the well-known mappings, stored
            // into it.
            ret.addWellKnownMappings();
            addMappingsToCmap(ret, c);
        }

	return ret;
    }

    /** returns our table size
     */
    public int size() {
	return nspace.size();
    }

    /** writes the contents of our table to stdout
     */
    public void dump() {
	msg("NameSpaceTable:");
	String prefix = null, uri = null; Enumeration prefixes = nspace.keys();
	while (prefixes.hasMoreElements()) {
	    prefix = (String) prefixes.nextElement();
	    uri = getMapping(prefix);
	    msg(prefix + ":\t" + uri); 
	}
    }

    public static void msg(String str) { System.out.println(str); }
}
