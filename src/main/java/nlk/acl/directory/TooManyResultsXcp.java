package nlk.acl.directory;

import java.util.Vector;

/**
 * A search of a directory found more than it may give; _partialResults holds those it gives.
 */
public class TooManyResultsXcp extends Exception
{
    private static final long serialVersionUID = 1L;

    public Vector _partialResults;

    public TooManyResultsXcp(Vector partialResults)
    {
        super("more than " + partialResults.size() + " results");
        _partialResults = partialResults;
    }
}
