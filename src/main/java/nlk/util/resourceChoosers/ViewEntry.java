package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.IconMapper;
import nlk.util.ServerList;

/**
 * A resource or folder of a server, or a place (a server, whose root folder is learnt when it is
 * first opened).
 */
public class ViewEntry implements FolderEntry
{
    private ResourceInfo _resourceInfo;
    private ServerInfo _serverInfo;

    public ViewEntry(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
    }

    public ViewEntry(ServerInfo serverInfo)
    {
        _serverInfo = serverInfo;
    }

    /**
     * A place whose root folder is known.
     */
    public ViewEntry(PlaceInfo placeInfo)
    {
        _resourceInfo = placeInfo.getRootFolderInfo();
        _serverInfo = ServerList.getServerList().getServerInfo(_resourceInfo.getCachedServerId());
    }

    /**
     * Returns the resource, or the root folder of a place; null for a place not opened yet.
     */
    public ResourceInfo getResourceInfo()
    {
        return _resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
    }

    public ServerInfo getServerInfo()
    {
        return _serverInfo;
    }

    public boolean isPlace()
    {
        return _serverInfo != null;
    }

    /**
     * Places and folders (x-nlk-project) hold entries.
     */
    public boolean isDir()
    {
        return isPlace()
            || _resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
    }

    public String getName()
    {
        return isPlace() ? _serverInfo.getServerName() : _resourceInfo.getResourceName();
    }

    public Icon getIcon()
    {
        return isPlace() ? IconMapper.getAssociatedIcon("Place")
            : IconMapper.getResourceIcon(_resourceInfo);
    }

    public String toString()
    {
        return getName();
    }
}
