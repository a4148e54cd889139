package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;

import edu.cyverix.exception.GenericXcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.acl.NewCmapACLManager;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PartWriterInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.basic.AccountPasswordDialog;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.ResourceRequestRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.resio.ResourceService;
import nlk.resio.ServiceRequest;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FileSystemEntry;

/**
 * The client's resource manager: it answers the requests of the other modules about the
 * resources and folders of the servers (nlk.event.resourceManager), the service requests
 * (ServiceRequestEvt) and UnlockResourceEvt, and posts ResMngrReadyEvt once every module is
 * loaded. The resources of the client's own server, My Cmaps (LocalServer, in this process), go
 * straight to its ResourceService; those of other servers go through RequestHandler to the
 * ResourceService of the server, whose address the ServerList gives. A request's server id null
 * stands for My Cmaps.
 * <p>
 * A concept map is stored as its "cmap" part, the map serialized, and the parts of the part
 * writers registered for its MIME type; on reading, the part readers get their parts. Another
 * resource in memory is stored as one part, its bytes or the object serialized.</p>
 * <p>
 * Other modules use its public methods too (FolderFetcher, the Views window).</p>
 */
public class ResourceManagerMod implements Module
{
    /** The MIME type of folders. */
    public static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");

    private static final String SERIALIZED_TYPE = "application/x-java-serialized-object";

    private static final int PRIORITY = 18;

    private Core _core;

    /** MIME type to a Vector of PartReaderInfo, higher priority first. */
    private Hashtable _partReaders = new Hashtable();

    /** MIME type to a Vector of PartWriterInfo, higher priority first. */
    private Hashtable _partWriters = new Hashtable();

    /** Resource id to the LockToken this client holds. */
    private Hashtable _lockTokens = new Hashtable();

    /** Resource id to the server, other than My Cmaps, of a lock this client holds. */
    private Hashtable _lockServers = new Hashtable();

    /** How often the servers of the locks are polled, in ms. */
    private static final long POLL_INTERVAL = 2000;

    public void initialize(Core core) throws Exception
    {
        _core = core;
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addMenus() throws Exception
    {
    }

    public void addEvtHandlers() throws Exception
    {
        register(new GetResourceInfoEvt(), "handleGetResourceInfoEvt");
        register(new GetResourceReaderEvt(), "handleGetResourceReaderEvt");
        register(new GetResourceEvt(), "handleGetResourceEvt");
        register(new GetResourceLockEvt(), "handleGetResourceLockEvt");
        register(new UnlockResourceEvt(), "handleUnlockResourceEvt");
        register(new TransferResourceLockEvt(), "handleTransferResourceLockEvt");
        register(new SaveResourceEvt(), "handleSaveResourceEvt");
        register(new CreateResourceAndGetLockEvt(), "handleCreateResourceAndGetLockEvt");
        register(new CreateFolderEvt(), "handleCreateFolderEvt");
        register(new PartReaderRegistrationEvt(), "handlePartReaderRegistrationEvt");
        register(new PartWriterRegistrationEvt(), "handlePartWriterRegistrationEvt");
        register(new RequestPasswordsViaEmailEvt(), "handleRequestPasswordsViaEmailEvt");
        register(new ServiceRequestEvt(), "handleServiceRequestEvt");
        register(new AddResourcesEvt(), "handleAddResourcesEvt");
        register(new AddURLEvt(), "handleAddURLEvt");
    }

    private void register(ModuleEvt template, String method) throws Exception
    {
        _core.registerForModuleEvt(this, template, this, method, PRIORITY);
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
    }

    /**
     * Tells the other modules that the resource manager answers.
     */
    public void initCompleted()
    {
        post(new ResMngrReadyEvt(this));
        new Timer(true).schedule(new TimerTask()
            {
                public void run()
                {
                    pollMessages();
                }
            }, POLL_INTERVAL, POLL_INTERVAL);
    }

    /**
     * Polls each server this client holds locks on, which keeps the locks, and posts the module
     * events the server kept for this client (PrivServer.addMessage), such as a request to
     * collaborate on a locked map.
     */
    private void pollMessages()
    {
        Vector servers = new Vector();
        for (Enumeration e = _lockServers.elements(); e.hasMoreElements(); )
        {
            Object serverId = e.nextElement();
            if (!servers.contains(serverId))
                servers.add(serverId);
        }
        for (int i = 0; i < servers.size(); i++)
        {
            try
            {
                Vector messages = (Vector)request((ObjectId)servers.elementAt(i), "getMessages",
                                                  new Hashtable());
                for (int j = 0; j < messages.size(); j++)
                {
                    if (messages.elementAt(j) instanceof ModuleEvt)
                        post((ModuleEvt)messages.elementAt(j));
                }
            }
            catch (ResioXcp xcp)
            {
                System.out.println("ResourceManagerMod::pollMessages: " + xcp);
            }
        }
    }

    public boolean okToTerminate()
    {
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {
    }

    public void finalCleanup()
    {
    }

    public String getName()
    {
        return "ResourceManager";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Reads, writes and locks the resources of the servers for the other modules.";
    }

    public String getAuthorAddress()
    {
        return "module.author@mail.example";
    }

    /**
     * Posts an event; the failures of its handlers are reported here.
     */
    private void post(ModuleEvt evt)
    {
        try
        {
            _core.postModuleEvt(evt);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    private static ResioXcp toResioXcp(Exception xcp)
    {
        if (xcp instanceof ResioXcp)
            return (ResioXcp)xcp;
        return xcp instanceof GenericXcp ? new ResioXcp(((GenericXcp)xcp).getCode(), xcp)
            : new ResioXcp(xcp);
    }

    //
    // The requests to the ResourceService
    //

    /**
     * Tells whether a server id stands for My Cmaps, the server of this process.
     */
    public static boolean isLocal(ObjectId serverId)
    {
        PrivServer ps = PrivServer.getPrivServer();
        return ps != null && !ps.isRemote() && (serverId == null || serverId.equals(ps.getServerId()));
    }

    /**
     * Asks a function of the ResourceService of a server (see ResourceService). A request the
     * folder's access list refuses is asked again with the account the user then gives
     * (logIn).
     *
     * @param param the arguments of the function, by name
     * @return the answer
     * @throws ResioXcp the failure of the request
     */
    public Object request(ObjectId serverId, String function, Hashtable param) throws ResioXcp
    {
        param.put("function.name", function);
        try
        {
            if (!isLocal(serverId))
                return RequestHandler.sendServerRequest(serverId, ResourceService.SERVICE_NAME,
                                                        param);
            Object answer = copy(new ResourceService().requestToService(
                new ServiceRequest((ObjectId)CMapSettings.getCMapSettings().get("client.id"),
                                   RequestHandler.getAccountsList(resolve(serverId)), "guest",
                                   "guest", (Hashtable)copy(param)), true));
            if (answer instanceof Exception)
                throw (Exception)answer;
            return answer;
        }
        catch (Exception xcp)
        {
            ResioXcp refused = toResioXcp(xcp);
            if (refused.getCode() == NewCmapACLManager.PERMISSION_DENIED
                && logIn(serverId, (ObjectId)param.get("folder.id")))
                return request(serverId, function, param);
            throw refused;
        }
    }

    /**
     * Asks the user for an account on the server (AccountPasswordDialog), which its requests
     * carry from then on.
     *
     * @return whether the user gave one
     */
    private boolean logIn(ObjectId serverId, ObjectId folderId)
    {
        AccountPasswordDialog dlg = new AccountPasswordDialog(null, null, _core, this,
            UserInfo.getUserInfo(CMapSettings.getCMapSettings()), resolve(serverId), folderId);
        dlg.setLocationRelativeTo(null);
        boolean ok = dlg.showDlg() == AccountPasswordDialog.OK_SELECTED;
        if (ok)
            RequestHandler.addAccount(resolve(serverId), dlg.getAccountPassword());
        dlg.dispose();
        return ok;
    }

    private Object request(ObjectId serverId, String function, String name, Object value)
        throws ResioXcp
    {
        Hashtable param = new Hashtable();
        param.put(name, value);
        return request(serverId, function, param);
    }

    /**
     * Returns the id of the server, My Cmaps' for null.
     */
    public static ObjectId resolve(ObjectId serverId)
    {
        return serverId == null && PrivServer.getPrivServer() != null
            ? PrivServer.getPrivServer().getServerId() : serverId;
    }

    public ResourceInfo getRootFolderInfo(ObjectId serverId) throws ResioXcp
    {
        return cache((ResourceInfo)request(serverId, "getRootFolderInfo", new Hashtable()), serverId);
    }

    /**
     * Returns the ResourceInfo of each resource and folder of a folder.
     */
    public Vector getFolderTOC(ObjectId serverId, ObjectId folderId) throws ResioXcp
    {
        Vector toc = (Vector)request(serverId, "getFolderTOC", "folder.id", folderId);
        for (int i = 0; i < toc.size(); i++)
            cache((ResourceInfo)toc.elementAt(i), serverId);
        return toc;
    }

    public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
        return cache((ResourceInfo)request(serverId, "getResourceInfo", "resource.id", resourceId),
                     serverId);
    }

    private static ResourceInfo cache(ResourceInfo ri, ObjectId serverId)
    {
        ri.cacheServerId(resolve(serverId));
        return ri;
    }

    /**
     * Returns the ResourceInfos of a resource and of the folders that hold it, up to the root
     * folder, nearest first.
     */
    public Vector getParentResourceInfos(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
        Vector infos = new Vector();
        ObjectId rootId = getRootFolderInfo(serverId).getResourceId();
        for (ObjectId id = resourceId; id != null; )
        {
            ResourceInfo ri = getResourceInfo(serverId, id);
            infos.addElement(ri);
            id = id.equals(rootId) ? null : ri.getCachedProjectId();
        }
        return infos;
    }

    /**
     * Returns a reader of a resource, which reads it when asked.
     */
    public ResourceReader getResourceReader(ObjectId serverId, ObjectId resourceId)
        throws ResioXcp
    {
        return new PartsReader(getResourceInfo(serverId, resourceId));
    }

    /**
     * Reads a resource's parts from its server when asked.
     */
    private class PartsReader extends ResourceReader
    {
        PartsReader(ResourceInfo ri)
        {
            super(ri);
        }

        public Object readResource() throws IOException, ResioXcp
        {
            Hashtable[] parts = (Hashtable[])request(_resourceInfo.getCachedServerId(),
                                                     "readResource", "resource.id",
                                                     _resourceInfo.getResourceId());
            return decode(_resourceInfo, parts[0]);
        }
    }

    /**
     * Makes the resource from its parts: a concept map from its "cmap" part, with the parts of
     * the part readers read into it; else the one part, deserialized if it holds an object (of
     * the classes that PrivServer.STORED_OBJECT_FILTER allows).
     */
    private Object decode(ResourceInfo ri, Hashtable parts) throws IOException, ResioXcp
    {
        byte[] cmap = (byte[])parts.get("cmap");
        Object resource = toObject(cmap != null ? cmap : (byte[])parts.get(PrivServer.RAW_PART_NAME),
                                   PrivServer.STORED_OBJECT_FILTER);
        if (resource instanceof ConceptMap)
        {
            ConceptMap map = (ConceptMap)resource;
            map.setResourceInfoRef(ri);
            Vector readers = infos(_partReaders, ri);
            for (int i = 0; i < readers.size(); i++)
            {
                Hashtable streams = new Hashtable();
                for (Enumeration e = parts.keys(); e.hasMoreElements(); )
                {
                    String name = (String)e.nextElement();
                    streams.put(name, new ByteArrayInputStream((byte[])parts.get(name)));
                }
                ((PartReaderInfo)readers.elementAt(i)).getPartReader().readData(map, streams);
            }
        }
        return resource;
    }

    private static Object toObject(byte[] data, ObjectInputFilter filter) throws IOException, ResioXcp
    {
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0xac || (data[1] & 0xff) != 0xed)
            return data;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            if (filter != null)
                in.setObjectInputFilter(filter);
            return in.readObject();
        }
        catch (ClassNotFoundException xcp)
        {
            throw new ResioXcp(xcp);
        }
    }

    /**
     * Returns a copy of what a request to My Cmaps sends or answers, as if it had travelled:
     * the server keeps its own objects.
     */
    private static Object copy(Object o) throws IOException, ResioXcp
    {
        return toObject(toBytes(o), null);
    }

    private static byte[] toBytes(Object o) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(o);
        oos.close();
        return out.toByteArray();
    }

    /**
     * Stores a resource in a folder, new or in place of the one of the same id: a URL's
     * contents, or a resource in memory (a ConceptMap, bytes, another serializable object).
     *
     * @return the stored resource's ResourceInfo
     */
    public ResourceInfo saveResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                     Object resource, URL url) throws ResioXcp
    {
        Vector parts = new Vector();
        try
        {
            if (url != null)
                resource = readAll(url.openStream());
            if (resource instanceof ConceptMap)
            {
                parts.add(new PartWriterData("cmap", SERIALIZED_TYPE, toBytes(resource)));
                Vector writers = infos(_partWriters, ri);
                for (int i = 0; i < writers.size(); i++)
                {
                    Vector data = ((PartWriterInfo)writers.elementAt(i)).getPartWriter()
                        .getData(resource, new Hashtable());
                    if (data != null)
                        parts.addAll(data);
                }
            }
            else
            {
                parts.add(new PartWriterData(PrivServer.RAW_PART_NAME,
                                             ri.getResourceMIMETypeRef().toString(),
                                             resource instanceof byte[] ? resource : toBytes(resource)));
            }
            for (int i = 0; i < parts.size(); i++)
            {
                PartWriterData part = (PartWriterData)parts.elementAt(i);
                Object data = part.getGeneratedData();
                if (!(data instanceof byte[]))
                    parts.setElementAt(new PartWriterData(part.getPartName(), part.getContentType(),
                        data instanceof String ? ((String)data).getBytes("UTF-8") : toBytes(data)), i);
            }
        }
        catch (IOException xcp)
        {
            throw new ResioXcp(xcp);
        }
        return writeParts(serverId, folderId, ri, parts);
    }

    /**
     * Stores a resource from its parts (PartWriterData of bytes).
     */
    private ResourceInfo writeParts(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                    Vector parts) throws ResioXcp
    {
        Hashtable param = new Hashtable();
        param.put("folder.id", folderId);
        param.put("resource.info", ri);
        ObjectId tokenId = (ObjectId)request(serverId, "beginWritingResource", param);
        for (int i = 0; i < parts.size(); i++)
        {
            PartWriterData part = (PartWriterData)parts.elementAt(i);
            param = new Hashtable();
            param.put("token.id", tokenId);
            param.put("part.name", part.getPartName());
            param.put("content.type", part.getContentType());
            param.put("data", part.getGeneratedData());
            request(serverId, "writePart", param);
        }
        return cache((ResourceInfo)request(serverId, "doneWritingResource", "token.id", tokenId),
                     serverId);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Makes a folder in a folder.
     *
     * @param folderInfo the new folder's ResourceInfo, of FOLDER_MIME_TYPE
     */
    public ResourceInfo createFolder(ObjectId serverId, ObjectId parentId, ResourceInfo folderInfo)
        throws ResioXcp
    {
        Hashtable param = new Hashtable();
        param.put("folder.id", parentId);
        param.put("resource.info", folderInfo);
        return cache((ResourceInfo)request(serverId, "createFolder", param), serverId);
    }

    /**
     * Deletes a resource, or a folder with all it holds.
     */
    public void deleteResource(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
        request(serverId, "deleteResource", "resource.id", resourceId);
    }

    /**
     * Renames a resource or folder; a name its folder holds already is refused (ResioXcp
     * PrivServer.RESOURCE_EXISTS).
     *
     * @return the renamed ResourceInfo
     */
    public ResourceInfo renameResource(ObjectId serverId, ResourceInfo ri, String name)
        throws ResioXcp
    {
        ResourceInfo renamed = getResourceInfo(serverId, ri.getResourceId());
        renamed.setResourceName(name);
        Hashtable param = new Hashtable();
        param.put("folder.id", renamed.getCachedProjectId());
        param.put("resource.id", renamed.getResourceId());
        param.put("resource.info", renamed);
        request(serverId, "setResourceInfo", param);
        return renamed;
    }

    /**
     * Copies a resource, or a folder with all it holds, into a folder, under new ids; when moved,
     * the original goes.
     *
     * @return the copy's ResourceInfo
     */
    public ResourceInfo copyResource(ResourceInfo ri, ObjectId toServerId, ObjectId toFolderId,
                                     boolean move) throws ResioXcp
    {
        ObjectId fromServerId = ri.getCachedServerId();
        ResourceInfo copy = (ResourceInfo)ri.clone();
        copy.setNewResourceId(new ObjectId());
        if (ri.getResourceMIMETypeRef().getMajorType().equals(FOLDER_MIME_TYPE.getMajorType()))
        {
            copy = createFolder(toServerId, toFolderId, copy);
            Vector toc = getFolderTOC(fromServerId, ri.getResourceId());
            for (int i = 0; i < toc.size(); i++)
                copyResource((ResourceInfo)toc.elementAt(i), toServerId, copy.getResourceId(), false);
        }
        else
        {
            Hashtable[] parts = (Hashtable[])request(fromServerId, "readResource", "resource.id",
                                                     ri.getResourceId());
            Vector data = new Vector();
            for (Enumeration e = parts[0].keys(); e.hasMoreElements(); )
            {
                String name = (String)e.nextElement();
                data.add(new PartWriterData(name, (String)parts[1].get(name), parts[0].get(name)));
            }
            copy = writeParts(toServerId, toFolderId, copy, data);
        }
        if (move)
            deleteResource(fromServerId, ri.getResourceId());
        return copy;
    }

    /**
     * Imports a file, or a folder with all it holds, into a folder. A .cmap file made by this
     * program (a zip of parts) keeps its parts.
     *
     * @return the new resource's ResourceInfo
     */
    public ResourceInfo importFile(ObjectId serverId, ObjectId folderId, File file)
        throws ResioXcp
    {
        MIMEType mt = file.isDirectory() ? FOLDER_MIME_TYPE : MIMETypeFileInfoMapper.getMIMEType(file);
        ResourceInfo ri = newResourceInfo(file.isDirectory() ? file.getName()
                                          : MIMETypeFileInfoMapper.getBaseName(file.getName()), mt);
        try
        {
            if (file.isDirectory())
            {
                ri = createFolder(serverId, folderId, ri);
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++)
                {
                    if (!files[i].isHidden())
                        importFile(serverId, ri.getResourceId(), files[i]);
                }
                return ri;
            }
            Vector parts = new Vector();
            if (mt.getMajorType().equals("x-cmap"))
            {
                ZipFile zip = new ZipFile(file);
                try
                {
                    for (Enumeration e = zip.entries(); e.hasMoreElements(); )
                    {
                        ZipEntry entry = (ZipEntry)e.nextElement();
                        parts.add(new PartWriterData(entry.getName(), entry.getComment(),
                                                     readAll(zip.getInputStream(entry))));
                    }
                }
                finally
                {
                    zip.close();
                }
            }
            else
                parts.add(new PartWriterData(PrivServer.RAW_PART_NAME, mt.toString(),
                                             readAll(new FileInputStream(file))));
            return writeParts(serverId, folderId, ri, parts);
        }
        catch (IOException xcp)
        {
            throw new ResioXcp(xcp);
        }
    }

    /**
     * Returns a ResourceInfo for a new resource of the user, with an empty description.
     */
    public static ResourceInfo newResourceInfo(String name, MIMEType mimeType)
    {
        UserInfo ui = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
        String user = ui != null ? ui.getName() : System.getProperty("user.name");
        return new ResourceInfo(name, "", user, user, mimeType);
    }

    /**
     * The registered part readers or writers of the resource's MIME type.
     */
    private static Vector infos(Hashtable registry, ResourceInfo ri)
    {
        Vector v = (Vector)registry.get(ri.getResourceMIMETypeRef().toString().toLowerCase());
        return v != null ? v : new Vector();
    }

    //
    // Handlers
    //

    /**
     * Posts a reply, with the failure of the request if there was one.
     */
    private void reply(ResourceRequestRepEvt rep, Exception xcp)
    {
        if (xcp != null)
            rep._exception = toResioXcp(xcp);
        post(rep);
    }

    public void handleGetResourceInfoEvt(GetResourceInfoEvt evt)
    {
        GetResourceInfoRepEvt rep = new GetResourceInfoRepEvt();
        Exception xcp = null;
        try
        {
            rep._resourceInfo = getResourceInfo(evt._serverId, evt._resourceId);
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    public void handleGetResourceReaderEvt(GetResourceReaderEvt evt)
    {
        GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt();
        Exception xcp = null;
        try
        {
            rep._resourceReader = getResourceReader(evt._serverId, evt._resourceId);
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    public void handleGetResourceEvt(GetResourceEvt evt)
    {
        GetResourceRepEvt rep = new GetResourceRepEvt();
        Exception xcp = null;
        try
        {
            ResourceReader reader = getResourceReader(evt._serverId, evt._resourceId);
            rep._resourceInfo = reader.getResourceInfo();
            rep._resource = reader.readResource();
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    /**
     * Takes the lock of a resource for this client; a lock refused comes with what is known of
     * it (LockInfo).
     */
    public void handleGetResourceLockEvt(GetResourceLockEvt evt)
    {
        GetResourceLockRepEvt rep = new GetResourceLockRepEvt();
        Exception xcp = null;
        try
        {
            rep._lockToken = getLock(evt._serverId, evt._resourceId);
        }
        catch (Exception x)
        {
            xcp = x;
            try
            {
                rep._lockInfo = new LockInfo(getResourceInfo(evt._serverId, evt._resourceId),
                                             getLockHolder(x), false);
            }
            catch (ResioXcp gone)
            {
                // the resource is gone: no lock info
            }
        }
        reply(rep, xcp);
    }

    /**
     * The client that holds a lock refused (ResioXcp PrivServer.RESOURCE_LOCKED names it), or
     * null.
     */
    private static ObjectId getLockHolder(Exception xcp)
    {
        if (!(xcp instanceof ResioXcp) || ((ResioXcp)xcp).getCode() != PrivServer.RESOURCE_LOCKED
            || ((ResioXcp)xcp).getInformation() == null)
            return null;
        return new ObjectId(((ResioXcp)xcp).getInformation());
    }

    private LockToken getLock(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
        LockToken token = (LockToken)request(serverId, "getResourceLock", "resource.id", resourceId);
        _lockTokens.put(resourceId, token);
        if (!isLocal(serverId))
            _lockServers.put(resourceId, serverId);
        return token;
    }

    public void handleUnlockResourceEvt(UnlockResourceEvt evt)
    {
        LockToken token = (LockToken)_lockTokens.remove(evt._resourceId);
        _lockServers.remove(evt._resourceId);
        try
        {
            if (token != null)
                request(evt._serverId, "releaseResourceLock", "lock.token", token);
        }
        catch (ResioXcp xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Hands the lock to the holder the event names: the collaboration service, which holds it
     * for the session on the resource.
     */
    public void handleTransferResourceLockEvt(TransferResourceLockEvt evt)
    {
        ObjectId resourceId = evt._lockToken.getResourceId();
        _lockTokens.remove(resourceId);
        Hashtable param = new Hashtable();
        param.put("lock.token", evt._lockToken);
        param.put("to.client.id", evt._toClientId);
        try
        {
            request((ObjectId)_lockServers.remove(resourceId), "transferResourceLock", param);
        }
        catch (ResioXcp xcp)
        {
            xcp.printStackTrace();
        }
    }

    public void handleSaveResourceEvt(SaveResourceEvt evt)
    {
        SaveResourceRepEvt rep = new SaveResourceRepEvt();
        Exception xcp = null;
        try
        {
            rep._resourceInfo = saveResource(evt._serverId, evt._projectId, evt._resourceInfo,
                                             evt._resource, evt._url);
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    public void handleCreateResourceAndGetLockEvt(CreateResourceAndGetLockEvt evt)
    {
        CreateResourceAndGetLockRepEvt rep = new CreateResourceAndGetLockRepEvt();
        Exception xcp = null;
        try
        {
            rep._resourceInfo = saveResource(evt._serverId, evt._projectId, evt._resourceInfo,
                                             evt._resource, null);
            rep._lockToken = getLock(evt._serverId, rep._resourceInfo.getResourceId());
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    public void handleCreateFolderEvt(CreateFolderEvt evt)
    {
        CreateFolderRepEvt rep = new CreateFolderRepEvt();
        Exception xcp = null;
        try
        {
            ResourceInfo ri = new ResourceInfo(evt._name, evt._description, evt._owner,
                                               evt._creator, FOLDER_MIME_TYPE);
            for (int i = 0; evt._keywords != null && i < evt._keywords.size(); i++)
                ri.addKeyword((String)evt._keywords.elementAt(i));
            rep._resourceInfo = createFolder(evt._serverId, evt._projectId, ri);
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    public void handlePartReaderRegistrationEvt(PartReaderRegistrationEvt evt)
    {
        addInfo(_partReaders, evt._mimeType, new PartReaderInfo(evt._partReader,
                                                                evt._registrantName,
                                                                evt._partNames, evt._priority));
        reply(new PartReaderRegistrationRepEvt(), null);
    }

    public void handlePartWriterRegistrationEvt(PartWriterRegistrationEvt evt)
    {
        addInfo(_partWriters, evt._mimeType, new PartWriterInfo(evt._partWriter,
                                                                evt._registrantName,
                                                                evt._priority));
        reply(new PartWriterRegistrationRepEvt(), null);
    }

    /**
     * Keeps a reader's or writer's info in the order of priority, the higher first; among equal
     * priorities the later one first.
     */
    private static synchronized void addInfo(Hashtable registry, String mimeType, Object info)
    {
        mimeType = mimeType.toLowerCase();
        Vector v = (Vector)registry.get(mimeType);
        if (v == null)
            registry.put(mimeType, v = new Vector());
        int i = 0;
        while (i < v.size() && priority(v.elementAt(i)) > priority(info))
            i++;
        v.insertElementAt(info, i);
    }

    private static int priority(Object info)
    {
        return info instanceof PartReaderInfo ? ((PartReaderInfo)info).getPriority()
            : ((PartWriterInfo)info).getPriority();
    }

    /**
     * Asks the server of the folder to mail the passwords of the accounts that match the name,
     * account or email: the ResourceService's function "requestPasswordsViaEmail" with the
     * AccountManagerInfo under "account.manager.info", which answers a Hashtable whose keys are
     * the accounts mailed.
     */
    public void handleRequestPasswordsViaEmailEvt(RequestPasswordsViaEmailEvt evt)
    {
        RequestPasswordsViaEmailRepEvt rep = new RequestPasswordsViaEmailRepEvt();
        Exception xcp = null;
        try
        {
            rep._h = (Hashtable)request(evt._serverId, "requestPasswordsViaEmail",
                                        "account.manager.info", evt._accountManagerInfo);
        }
        catch (Exception x)
        {
            xcp = x;
        }
        reply(rep, xcp);
    }

    /**
     * Sends a service request to its server and posts the answer: the ServiceRequestRepEvt the
     * service returns, or else the request's reply event (a new ServiceRequestRepEvt if it has
     * none) with the answer under "result" or the failure in _exception. The subclasses of
     * ServiceRequestEvt come here too.
     */
    public void handleServiceRequestEvt(ServiceRequestEvt evt)
    {
        ServiceRequestRepEvt rep = evt.getRepEvt() != null ? evt.getRepEvt()
            : new ServiceRequestRepEvt(this);
        try
        {
            Object answer = RequestHandler.sendServerRequest(resolve(evt.getServerId()),
                                                             evt.getServiceName(), evt);
            if (answer instanceof ServiceRequestRepEvt)
                rep = (ServiceRequestRepEvt)answer;
            else if (answer != null)
                rep.put("result", answer);
        }
        catch (GenericXcp xcp)
        {
            rep._exception = xcp;
        }
        post(rep);
    }

    /**
     * Imports the files of this machine into a folder (importFile); those that fail are
     * reported in one message.
     */
    public void handleAddResourcesEvt(AddResourcesEvt evt)
    {
        StringBuffer failures = new StringBuffer();
        for (int i = 0; i < evt._entries.size(); i++)
        {
            File file = ((FileSystemEntry)evt._entries.elementAt(i)).getFileRepresentation();
            try
            {
                importFile(evt._serverId, evt._folderId, file);
            }
            catch (ResioXcp xcp)
            {
                failures.append(file.getName()).append(": ")
                    .append(ResioXcpHelper.getErrorMsg(xcp)).append('\n');
            }
        }
        report(evt._wnd, failures);
    }

    /**
     * Adds a link to a web address to a folder: an Internet shortcut (text/x-url), named by the
     * request or, where it gives no name, after the address.
     */
    public void handleAddURLEvt(AddURLEvt evt)
    {
        String name = evt._name;
        if (name == null || name.length() == 0)
        {
            StringBuffer sb = new StringBuffer(evt._url.replaceFirst("^[a-zA-Z]+://", ""));
            for (int i = 0; i < sb.length(); i++)
            {
                if (!EditLinkDialog.isNameCharacterValid(sb.charAt(i)))
                    sb.setCharAt(i, '_');
            }
            name = sb.toString();
        }
        ResourceInfo ri = newResourceInfo(name, new MIMEType("text", "x-url"));
        ri.setResourceDescription(evt._description);
        StringBuffer failures = new StringBuffer();
        try
        {
            saveResource(evt._serverId, evt._folderId, ri,
                         ("[InternetShortcut]\r\nURL=" + evt._url + "\r\n").getBytes("UTF-8"), null);
        }
        catch (Exception xcp)
        {
            failures.append(evt._url).append(": ").append(ResioXcpHelper.getErrorMsg(toResioXcp(xcp)));
        }
        report(evt._wnd, failures);
    }

    /**
     * Shows the failures, if any, in a message over the window, without waiting for it.
     */
    private static void report(final CoreWnd wnd, final StringBuffer failures)
    {
        if (failures.length() == 0)
            return;
        System.out.println("ResourceManagerMod: " + failures);
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    CoreOptionPane.showMessage(wnd, "ResourceManager", failures.toString(),
                                               JOptionPane.ERROR_MESSAGE);
                }
            });
    }
}
