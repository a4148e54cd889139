package nlk.acl.directory;

import java.util.LinkedHashMap;

/**
 * What a search of a directory can ask for, in the order to ask it: a key each, with "string"
 * for free text or a Vector of the values to choose from.
 */
public class SearchFilterInfo extends LinkedHashMap
{
    private static final long serialVersionUID = 1L;
}
