package nlk.util;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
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

    /**
     * What a search of the directory of the server can ask for.
     *
     * @throws ResioXcp 49 if the server has no directory
     */
    public SearchFilterInfo getSearchFilterInfo(ObjectId serverId) throws ResioXcp
    {
        return (SearchFilterInfo)request(serverId, "getSearchFilterInfo", new Hashtable());
    }

    /**
     * The users and groups (Principals) of the directory of the server that the filter finds.
     *
     * @param pr shows the progress; may be null
     * @throws ResioXcp 56 caused by a TooManyResultsXcp if it finds too many
     */
    public Enumeration getPrincipals(ObjectId serverId, SearchFilter sf, ProgressReporter pr)
        throws ResioXcp
    {
        Hashtable param = new Hashtable();
        param.put("search.filter", sf);
        return ((Vector)request(serverId, "getPrincipals", param)).elements();
    }

    /**
     * Gives the principal the permissions (Strings) on the folder, in its access list.
     */
    public void addAclEntry(ObjectId serverId, ObjectId folderId, Principal principal, Vector permissions)
        throws ResioXcp
    {
        Hashtable param = new Hashtable();
        param.put("folder.id", folderId);
        param.put("principal", principal);
        param.put("permissions", permissions);
        request(serverId, "addAclEntry", param);
    }

    private Object request(ObjectId serverId, String function, Hashtable param) throws ResioXcp
    {
        try
        {
            return getResourceManager().request(serverId, function, param);
        }
        catch (ResioXcp xcp)
        {
            throw xcp;
        }
        catch (Exception xcp)
        {
            throw new ResioXcp(xcp);
        }
    }
}
