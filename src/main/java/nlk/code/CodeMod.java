package nlk.code;

import core.base.Core;
import core.base.Module;

import java.io.File;
import java.io.FileOutputStream;

import nlk.base.ResourceInfo;
import nlk.code.inst.ManageInstances;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.CMapComponent;

/**
 * The module of the ontology add-on as a whole: it gives the add-on's classes the Core
 * (CodeMod._mod._core), reads the styles of ontology maps (CodeStyles) when the client starts, and
 * shows the individuals of an ontology that are opened in the instance manager.
 */
public class CodeMod implements Module
{
    /** The loaded module, set by initialize. */
    public static CodeMod _mod = null;
    public Core _core = null;

    public void initialize(Core core) throws Exception
    {
        _core = core;
        _mod = this;
        CodeStyles.init();
    }

    public void registerDSTypes() throws Exception {}
    public void registerPopupTypes() throws Exception {}
    public void addMenus() throws Exception {}
    public void addEvtHandlers() throws Exception
    {
        _core.registerInterceptorForModuleEvt(this, new ShowResourceInWnd_ResReaderEvt(), this,
                                              "handleShowResourceInWndEvt", 17);
    }

    /**
     * Shows an instances resource (x-inst: the individuals of an ontology, as an import into
     * separate maps saves them) in the instance manager; passes the other requests on.
     */
    public void handleShowResourceInWndEvt(ShowResourceInWnd_ResReaderEvt evt) throws Exception
    {
        ResourceInfo ri = evt.resReader.getResourceInfo();
        if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-inst"))
        {
            _core.postModuleEvtBypassInterceptors(evt);
            return;
        }
        File f = File.createTempFile("instances", ".owl");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        try
        {
            out.write((byte[])evt.resReader.readResource());
        }
        finally
        {
            out.close();
        }
        CMapComponent cmc = new ManageInstances(_core, this).show(ri, null, f.toURI().toString());
        _core.postModuleEvt(new ResourceWndShownEvt(this, cmc.getContainingCoreWnd()));
    }
    public void addDSInstances() throws Exception {}
    public void getFromCore() throws Exception {}
    public void initCompleted() {}
    public boolean okToTerminate() { return true; }
    public void preliminaryCleanup() throws Exception {}
    public void finalCleanup() {}
    public String getName() { return "CodeMod"; }
    public String getVersion() { return "1.0"; }
    public String getDescription() { return "Ontology add-on"; }
    public String getAuthorAddress() { return ""; }
}
