package nlk.folderBrowser;

import core.base.Core;

import java.io.File;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.resio.ProjectManager;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CopyDelete;

/**
 * What the trees of a Views window need of the module and the window: the Core and the module
 * to post events with, the window, and a few services.
 */
public class FBHelper
{
    FolderBrowserMod _folderBrowserMod;
    Core _core;
    FolderBrowserWnd _folderBrowserWnd;

    public FBHelper(FolderBrowserMod folderBrowserMod, FolderBrowserWnd folderBrowserWnd)
    {
        _folderBrowserMod = folderBrowserMod;
        _core = folderBrowserMod.getCore();
        _folderBrowserWnd = folderBrowserWnd;
    }

    /**
     * Tells whether the node is the root of the My Places or All Places tree.
     */
    public boolean isPlacesRootNode(ViewNode node)
    {
        return node == _folderBrowserMod.getMyPlacesRoot()
            || node == _folderBrowserMod.getAllPlacesRoot();
    }

    /**
     * Returns the ResourceInfo of the root folder of My Cmaps.
     */
    public ResourceInfo getLocalInfo()
    {
        return _folderBrowserMod.getLocalInfo();
    }

    public void bringFBWndToFront()
    {
        _folderBrowserWnd.toFront();
    }

    /**
     * Makes the request to save an alias (x-nlk-alias) of a resource in a folder.
     *
     * @param cachedPath the names of the place and folders down to the resource
     * @param description the alias's description; may be null
     * @return the SaveResourceEvt, for saveShortcuts
     */
    public Object createAliasResourceSRE(ObjectId targetServerId, ObjectId targetProjectId,
                                         ObjectId targetResourceId, String cachedName,
                                         Vector cachedPath, MIMEType targetMIMEType,
                                         String description, ObjectId serverId,
                                         ObjectId folderId, String name)
    {
        AliasResource alias = new AliasResource(new ResourceReference(targetServerId,
                                                                      targetProjectId,
                                                                      targetResourceId),
                                                cachedName, cachedPath, targetMIMEType);
        ResourceInfo ri = _folderBrowserMod.getResourceManager().newResourceInfo(
            name, new MIMEType("x-nlk-alias", "x-binary"));
        ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetMIMEType.toString());
        if (description != null)
            ri.setResourceDescription(description);
        return new SaveResourceEvt(_folderBrowserMod, serverId, folderId, ri, "guest", "guest",
                                   (Object)alias, null);
    }

    /**
     * Saves the aliases of createAliasResourceSRE.
     */
    public void saveShortcuts(Vector saveResourceEvts)
    {
        for (int i = 0; i < saveResourceEvts.size(); i++)
            _folderBrowserMod.post((SaveResourceEvt)saveResourceEvts.elementAt(i));
    }

    /**
     * Returns the file or folder that holds a resource or folder of My Cmaps, for a drag to the
     * desktop.
     *
     * @param asCopy whether to return a copy in a temporary folder, which the receiver may move
     *        without changing My Cmaps
     * @throws Exception if the node is not of My Cmaps
     */
    public File getFileRef(ObjectId nodeId, boolean asCopy) throws Exception
    {
        ViewNode node = _folderBrowserMod.getNode(nodeId);
        if (node == null || !ResourceManagerMod.isLocal(node.getResourceInfo().getCachedServerId()))
            throw new IllegalArgumentException("not a resource of My Cmaps: " + nodeId);
        File file = new File(ProjectManager.findPathname(nodeId));
        if (!asCopy)
            return file;
        File dir = File.createTempFile("drag", "");
        dir.delete();
        dir.mkdir();
        dir.deleteOnExit();
        File copy = new File(dir, file.getName());
        copy(file, copy);
        return copy;
    }

    private static void copy(File from, File to) throws Exception
    {
        to.deleteOnExit();
        if (!from.isDirectory())
        {
            CopyDelete.copyFile(from, to, true, null);
            return;
        }
        to.mkdir();
        File[] files = from.listFiles();
        for (int i = 0; i < files.length; i++)
            copy(files[i], new File(to, files[i].getName()));
    }
}
