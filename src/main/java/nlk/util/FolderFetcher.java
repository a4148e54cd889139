package nlk.util;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resourceManager.ResourceManagerMod;

/**
 * Fetches folders and resource infos for a module, through the resource manager of its Core:
 * the contents of folders, the root folders of places and of My Cmaps, and the folders that hold
 * a resource.
 */
public class FolderFetcher
{
    private Core _core;
    private Module _module;

    public FolderFetcher(Core core, Module module)
    {
        _core = core;
        _module = module;
    }

    private ResourceManagerMod getResourceManager() throws Exception
    {
        return (ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName());
    }

    /**
     * Returns the ResourceInfo of each resource and folder of a folder.
     *
     * @param pr shows the progress; may be null
     */
    public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String account,
                              String password, ProgressReporter pr) throws Exception
    {
        return getResourceManager().getFolderTOC(serverId, folderId);
    }

    /**
     * Opens a place: what it tells of itself, its root folder.
     */
    public PlaceInfo getPlaceInfo(ServerInfo serverInfo, String account, String password,
                                  ProgressReporter pr) throws Exception
    {
        return new PlaceInfo(getResourceManager().getRootFolderInfo(
                                 new ObjectId(serverInfo.getServerId())));
    }

    /**
     * Returns the ResourceInfo of the root folder of My Cmaps.
     */
    public ResourceInfo getLocalInfo() throws Exception
    {
        return getResourceManager().getRootFolderInfo(null);
    }

    /**
     * Returns a resource and the folders that hold it, nearest first: for My Cmaps, down to a
     * folder of the root folder, which is left out; for a place, with the place's PlaceInfo
     * last.
     *
     * @param projectId the folder that holds the resource, if known; may be null
     */
    public Vector getParentResourceInfos(ObjectId serverId, ObjectId projectId,
                                         ObjectId resourceId) throws Exception
    {
        Vector infos = getResourceManager().getParentResourceInfos(serverId, resourceId);
        ResourceInfo root = (ResourceInfo)infos.remove(infos.size() - 1);
        if (!ResourceManagerMod.isLocal(serverId))
            infos.add(new PlaceInfo(root));
        return infos;
    }
}
