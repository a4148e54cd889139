package nlk.synCollab.client;

import nlk.base.ResourceReader;

/**
 * A part of a shared map as it came with the map from another client of the session, for the
 * part readers: readResource returns the part.
 */
public class CollaborationResourceReader extends ResourceReader
{
    public CollaborationResourceReader(Object part)
    {
        super(null);
        _part = part;
    }

    public Object readResource()
    {
        return _part;
    }

    private Object _part;
}
