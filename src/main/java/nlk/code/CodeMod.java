package nlk.code;

import core.base.Core;
import core.base.Module;

/**
 * The module of the ontology add-on as a whole: it gives the add-on's classes the Core
 * (CodeMod._mod._core) and reads the styles of ontology maps (CodeStyles) when the client starts.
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
    public void addEvtHandlers() throws Exception {}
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
