package core.base;

/**
 * A part of the client that the Core loads and drives. The Core creates each module through its
 * public no-argument constructor and calls the methods below in phases: each phase runs for all
 * the modules before the next one starts.
 * <ol>
 * <li>initialize(Core)</li>
 * <li>registerDSTypes()</li>
 * <li>registerPopupTypes()</li>
 * <li>addMenus()</li>
 * <li>addEvtHandlers()</li>
 * <li>addDSInstances()</li>
 * <li>getFromCore()</li>
 * <li>initCompleted()</li>
 * </ol>
 * On termination the Core asks every module okToTerminate(), then calls preliminaryCleanup() and
 * finalCleanup() on all of them.
 *
 * @see Core
 */
public interface Module
{
    /** Called first; the module keeps the Core. */
    public void initialize(Core core) throws Exception;

    /** Registers the data and window types the module owns. */
    public void registerDSTypes() throws Exception;

    /** Registers the popup types the module owns. */
    public void registerPopupTypes() throws Exception;

    /** Adds the module's menus and menu items to window and popup types. */
    public void addMenus() throws Exception;

    /** Registers the module's event handlers. */
    public void addEvtHandlers() throws Exception;

    /** Adds the data instances the module owns. */
    public void addDSInstances() throws Exception;

    /** Gets what the module needs from the Core, such as the application settings. */
    public void getFromCore() throws Exception;

    /** Called once every module has gone through all the phases above. */
    public void initCompleted();

    /** Returns false to keep the Core from terminating. */
    public boolean okToTerminate();

    /** First cleanup phase of termination. */
    public void preliminaryCleanup() throws Exception;

    /** Last cleanup phase of termination. */
    public void finalCleanup();

    public String getName();

    public String getVersion();

    public String getDescription();

    public String getAuthorAddress();
}
