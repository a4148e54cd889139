/*
 * A favorite that stands for a place: its label is copied from the server's name when it is built,
 * it keeps the ServerInfo the place is reached by, and it is always a leaf drawn with the "Place"
 * icon.
 */
package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.IconMapper;

/**
 * A favorite place.
 */
public class FavoritesPlaceNode extends FavoritesNode
{
    private ServerInfo _serverInfo;

    public FavoritesPlaceNode(ServerInfo serverInfo)
    {
        super(serverInfo.getServerName());
        _serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo()
    {
        return _serverInfo;
    }

    public Icon getIcon()
    {
        return IconMapper.getAssociatedIcon("Place");
    }

    public boolean isLeaf()
    {
        return true;
    }

    private static final long serialVersionUID = 1L;
}
