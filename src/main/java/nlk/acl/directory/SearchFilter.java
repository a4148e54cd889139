package nlk.acl.directory;

import java.util.Hashtable;

/**
 * A search of a directory: the values asked for, under the keys of its SearchFilterInfo.
 */
public class SearchFilter extends Hashtable
{
    private static final long serialVersionUID = 1L;
}
