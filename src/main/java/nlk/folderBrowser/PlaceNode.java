package nlk.folderBrowser;

import core.util.ImageLoader;

import javax.swing.ImageIcon;

import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place of the places views. It shows the folders of the place's root folder, read when it
 * first expands (getPlaceInfo is null until then).
 */
public class PlaceNode extends ViewNode
{
    ServerInfo _serverInfo;
    private PlaceInfo _placeInfo;

    /** Whether the children have been read. */
    protected boolean _loaded;

    public PlaceNode(ServerInfo serverInfo)
    {
        setServerInfo(serverInfo);
    }

    public ServerInfo getServerInfo()
    {
        return _serverInfo;
    }

    /**
     * Takes a place's new info: its name, and its icon after its status.
     */
    public void setServerInfo(ServerInfo serverInfo)
    {
        _serverInfo = serverInfo;
        _label = serverInfo.getServerName();
        String status = serverInfo.getStatus();
        try
        {
            _nodeIcon = ImageLoader.getImageAsImageIcon(this, status.equals("up") ? "up_place.gif"
                : status.equals("down") || status.equals("unknown") ? "down_place.gif"
                : "havent_tried_place.gif");
        }
        catch (Exception xcp)
        {
            _nodeIcon = new ImageIcon();
        }
    }

    /**
     * Returns what the place told of itself when it was opened, or null.
     */
    public PlaceInfo getPlaceInfo()
    {
        return _placeInfo;
    }

    public void setPlaceInfo(PlaceInfo placeInfo)
    {
        _placeInfo = placeInfo;
        _resourceInfo = placeInfo.getRootFolderInfo();
    }

    public boolean isLeaf()
    {
        return false;
    }
}
