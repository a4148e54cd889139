package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.EventSynchronizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWndEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Shows the resources that are not maps when a module asks (ShowResourceInWnd_*): a text or web
 * page of the program's own in a ResourceViewerWnd, an image too; a link to a web address
 * (text/x-url) and the other types outside the program (ExternalViewer); an alias (x-nlk-alias)
 * as the resource it stands for. It answers with ResourceWndShownEvt, with no window for what
 * shows outside the program. Maps (x-cmap) are the map window's. A module that another module
 * names as the viewer of a MIME type (RegisterResourceViewerEvt) is handed the requests of that
 * type, at its handleShowResourceInWndEvt.
 */
public class ResourceViewerFactoryMod implements Module
{
    private Core _core;

    /** The viewers that modules registered, by the MIME type they show. */
    private Hashtable _viewers = new Hashtable();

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
        _core.registerForModuleEvt(this, new ShowResourceInWnd_ResReaderEvt(), this,
                                   "handleShowResourceInWndEvt", 18);
        _core.registerForModuleEvt(this, new ShowResourceInWnd_Res_ResInfoEvt(), this,
                                   "handleShowResourceInWndEvt", 18);
        _core.registerForModuleEvt(this, new RegisterResourceViewerEvt(), this,
                                   "handleRegisterResourceViewerEvt", 18);
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
    }

    public void initCompleted()
    {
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
        return "ResourceViewerFactory";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Shows the resources that are not concept maps.";
    }

    public String getAuthorAddress()
    {
        return "module.author@mail.example";
    }

    public void handleRegisterResourceViewerEvt(RegisterResourceViewerEvt evt)
    {
        _viewers.put(evt.mt.toString(), evt.resViewer);
    }

    /**
     * Shows the resource of a request, unless it is a map; one of a type that has a viewer of its
     * own is handed on to it. The reply comes even when the
     * resource can't be shown, with no window.
     */
    public void handleShowResourceInWndEvt(ShowResourceInWndEvt evt) throws Exception
    {
        ResourceReader reader = evt instanceof ShowResourceInWnd_ResReaderEvt
            ? ((ShowResourceInWnd_ResReaderEvt)evt).resReader : null;
        ResourceInfo ri = reader != null ? reader.getResourceInfo()
            : ((ShowResourceInWnd_Res_ResInfoEvt)evt).resInfo;
        Module viewer = (Module)_viewers.get(ri.getResourceMIMETypeRef().toString());
        if (viewer != null)
            viewer.getClass().getMethod("handleShowResourceInWndEvt", new Class[] {ShowResourceInWndEvt.class})
                .invoke(viewer, new Object[] {evt});
        if (viewer != null || isMap(ri))
            return;
        CoreWnd wnd = null;
        try
        {
            Object resource = reader != null ? reader.readResource()
                : ((ShowResourceInWnd_Res_ResInfoEvt)evt).resource;
            if (resource instanceof AliasResource)
                wnd = showTarget((AliasResource)resource, evt._bSetVisible);
            else
            {
                wnd = show(ri, (byte[])resource);
                if (wnd != null && evt._bSetVisible)
                    wnd.setVisible(true);
            }
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        _core.postModuleEvt(new ResourceWndShownEvt(this, wnd));
    }

    /**
     * Shows the resource an alias stands for, by whichever viewer shows its type.
     */
    private CoreWnd showTarget(AliasResource alias, boolean visible) throws Exception
    {
        ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(this);
        show.resReader = ((ResourceManagerMod)_core.getModule(ResourceManagerMod.class.getName()))
            .getResourceReader(alias.getTargetServerId(), alias.getTargetResourceIdRef());
        show._bSetVisible = visible;
        EventSynchronizer sync = new EventSynchronizer(_core, this);
        sync.addEventToPost(show);
        sync.addExpectedReplyEvent(new ResourceWndShownEvt());
        sync.go(0L, 17);
        return ((ResourceWndShownEvt)sync.getReplyEvent()).resWnd;
    }

    private static boolean isMap(ResourceInfo ri)
    {
        return ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap");
    }

    /**
     * Makes the window of a resource, or opens it outside the program (no window).
     */
    private CoreWnd show(ResourceInfo ri, byte[] data) throws Exception
    {
        MIMEType mt = ri.getResourceMIMETypeRef();
        JComponent view = null;
        if (mt.toString().equals("text/x-url"))
        {
            new ExternalViewer(_core).getWindowWithDisplayedResource(
                new java.net.URL(getURL(new String(data, "UTF-8"))), ri, null, ri.getResourceName(),
                null);
        }
        else if (mt.getMajorType().equals("text"))
            view = new TextViewer(this, _core).getComponentWithDisplayedResource(
                new String(data, "UTF-8"), mt);
        else if (mt.getMajorType().equals("image"))
            view = new JScrollPane(new JLabel(new ImageIcon(data)));
        else
        {
            File file = File.createTempFile("resource", "." + MIMETypeFileInfoMapper.getExtension(ri.getFilename()));
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
            new ExternalViewer(_core).getWindowWithDisplayedResource(file.toURI().toURL(), ri, null,
                                                                     ri.getResourceName(), null);
        }
        return view == null ? null : new ResourceViewerWnd(_core, ri, view);
    }

    /**
     * Returns the address of an Internet shortcut ("URL=" line), or the text itself.
     */
    static String getURL(String shortcut)
    {
        for (StringTokenizer st = new StringTokenizer(shortcut, "\r\n"); st.hasMoreTokens(); )
        {
            String line = st.nextToken().trim();
            if (line.startsWith("URL="))
                return line.substring(4);
        }
        return shortcut.trim();
    }
}
