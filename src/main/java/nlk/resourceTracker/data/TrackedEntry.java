package nlk.resourceTracker.data;

import java.util.Vector;

import nlk.base.ResourceInfo;

/**
 * A tracked resource: its ResourceInfo, the folders down to it and its links, the
 * ResourceLinkEntries of the maps that link to it (in) and of its own map (out).
 */
public class TrackedEntry
{
    private ResourceInfo _ri;
    private String _location;
    private Vector _inLinks = new Vector();
    private Vector _outLinks = new Vector();

    /**
     * @param location the names of the folders down to the resource, joined by '/'
     */
    public TrackedEntry(ResourceInfo ri, String location)
    {
        _ri = ri;
        _location = location;
    }

    public ResourceInfo getResourceInfo()
    {
        return _ri;
    }

    public String getLocation()
    {
        return _location;
    }

    public Vector getInLinkVector()
    {
        return _inLinks;
    }

    public Vector getOutLinkVector()
    {
        return _outLinks;
    }
}
