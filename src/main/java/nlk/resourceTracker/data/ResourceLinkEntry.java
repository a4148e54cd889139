package nlk.resourceTracker.data;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;

/**
 * A resource link of a tracked resource: one of its map to another resource (out), or one of
 * another map to it (in), with the concept that holds the link.
 */
public class ResourceLinkEntry
{
    /** The directions of a link. */
    public static final String IN = "in", OUT = "out";

    private String _direction;
    private ResourceReference _ref;
    private String _name;
    private MIMEType _mimeType;
    private String _concept;

    /**
     * @param ref the resource at the other end of the link
     * @param name the name of that resource
     * @param concept the label of the concept that holds the link
     */
    public ResourceLinkEntry(String direction, ResourceReference ref, String name, MIMEType mimeType,
                             String concept)
    {
        _direction = direction;
        _ref = ref;
        _name = name;
        _mimeType = mimeType;
        _concept = concept;
    }

    public String getDirection()
    {
        return _direction;
    }

    public ResourceReference getResourceReference()
    {
        return _ref;
    }

    public String getResourceName()
    {
        return _name;
    }

    public MIMEType getMIMEType()
    {
        return _mimeType;
    }

    public String getConcept()
    {
        return _concept;
    }

    public String toString()
    {
        return _direction + " " + _name + " (" + _mimeType + ") at \"" + _concept + "\", " + _ref;
    }
}
