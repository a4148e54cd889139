package nlk.code.cloning;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.cmap.CMapWnd;
import nlk.util.i18nWrapper;

/**
 * The Cloning module.
 * 
 * Configures the menu and the handler for the module.
 * 
 * @see core.base.Core
 */
public class CloningMod implements Module {
	
	/**
	 * Must stay above CLONE_TXT and DECLONE_TXT. Static fields initialise in source order, so
	 * intl() would find _i18n still null if this moved below them.
	 */
	protected static i18nWrapper _i18n = new i18nWrapper("nlk.code.cloning.encodings.CloningMod");
	
	//menu variables
	public static final String CLONE_TXT = intl("clone");
	public static final String DECLONE_TXT = intl("declone");
	
	/** core reference */
	private Core _core = null;
	/** cmap reference */
	private CMapWnd _cmapWnd;
	
	/**
	 * Set only by initialize(), so getModule() returns null until Core has loaded this module.
	 */
	protected static CloningMod _this;

	/**
	 * Returns an instance of the Core for the cmap module. One instance per module.
	 * 
	 * @return Core instance.
	 */
	public Core getCore() {
		return _core;
	}

	/**
	 * Returns an instace of the module. One instance per module.
	 * 
	 * @return module
	 */
	public static Module getModule() {
		return _this;
	}

	/**
	 * A method provided by the Module interface, which is called when the Module
	 * is loaded by the Core.
	 * 
	 * Stores the Core reference and this module instance.
	 * 
	 * @param core -
	 *            Core
	 * @exception Exception
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
		_this = this;
	}

	/**
	 * Called by Core to register data and composite structure types.
	 * This module registers none.
	 */
	public void registerDSTypes() throws Exception {
	}

	/**
	 * Registers for popup listeners if the Module intends to add items to the
	 * popup menu. This module adds none.
	 */
	public void registerPopupTypes() throws Exception {
	}
	
	/**
	 * Adds the "Tools" menu to the CMapWnd if possible, then adds the
	 * clone and declone menuitems to it.
	 */
	public void addMenus() throws Exception {

		int menuIdx = 8500;
		Object menuRef = null;
		MenuItemParams miParams = null;
		
		//"Tools" menu on CMapWnd
		try{
			// A failure here is ignored so that the items below can join a "Tools" menu that
			// already exists. The items are added whether or not this call succeeded.
			MenuParams mParams = new MenuParams("Tools", menuIdx);
			_core.addWndMenu(this, "CMapWnd", "Tools", mParams);
		} catch (Exception e){
			//tools menu may already exist
		}
		miParams = new MenuItemParams(CLONE_TXT, 560);
		// The menu paths here must match those built in addEvtHandlers(), or the handlers will not
		// attach. Both are built from the localised item text.
		_core.addWndMenuItem(this, "CMapWnd", "Tools/" + CLONE_TXT, miParams);
		miParams = new MenuItemParams(DECLONE_TXT, 561);
		_core.addWndMenuItem(this, "CMapWnd", "Tools/" + DECLONE_TXT, miParams);
		
	}
	
	/**
	 * Adds a MenuItemChosenEvt event to the menuitems <i>clone</i> and <i>declone</i> on a
	 * window <i>CMapWnd</i> with a calling agent (handler) <i>this</i>.
	 */
	public void addEvtHandlers() throws Exception {

		int secondary = 17;
		
		//menuitem assigned listener for CMapWnd
			_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/"
					+ CLONE_TXT, new MenuItemChosenEvt(), this, "CloningHandler", secondary);
			// Enable voting is registered only for the clone item. The declone item gets no such
			// registration.
			_core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
					"Tools/" +CLONE_TXT, false);
			_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/"//DECLONE
					+ DECLONE_TXT, new MenuItemChosenEvt(), this, "DecloningHandler", secondary);
	}
	
//	 Adds this Module to the list of Base or Composite Instances desired by
	// other
	// Modules.
	public void addDSInstances() throws Exception {
	}
	
	 // Called by Core to retrieve information from the Core. If this
	// Module has any Data Structure Instances above, retrieve them so that
	// we
	// can pass them to the AddOn's that requested them above.
	public void getFromCore() throws Exception {
	}
	
	 // Called by Core to inform the Module that the Core initialization has
	// completed.
	public void initCompleted() {
	}

	/**
	 * Returns the name of the module
	 * @return String name
	 */
	public String getName() {
		return "CloningMod";
	}

	/**
	 * Returns version of the module
	 * @return String version
	 */
	public String getVersion() {
		return "1.0";
	}

	/**
	 * A method provided by the Module interface, which is called by Core to
	 * retrieve a text description for the module.
	 * 
	 * @return String describing module
	 */
	public String getDescription() { 
		// The description comes from the i18n file, like the menu labels.
		return intl("module_description");
	}

	/**
	 * Returns if the Module can terminate
	 * @return boolean
	 */
	public boolean okToTerminate() {
		// Never blocks Core from terminating.
		return true;
	}

	/**
	 * Called when the Module should prepare itself for termination by the Core.
	 * 
	 * @exception Exception
	 */
	public void preliminaryCleanup() throws Exception {
	}

	/**
	 * A method provided by the Module interface, which is called by Core to
	 * indicate that the Core can safely terminate.
	 */
	public void finalCleanup() {
	}

	/**
	 * Returns the address of the mod. developer
	 * @return String address
	 */
	public String getAuthorAddress() {
		return "maintainer@mail.example;";
	}
	
	/**
	 * cmap wnd opened event
	 * @param evt WndOpenedEvt
	 */
	synchronized public void CMapWndOpenedEvtHandler(WndOpenedEvt evt) {
		msg("Running CMapWndOpenedEvtHanlder");
		
	}
	/**
	 * cmap wnd closed event
	 * @param evt WndClosedEvt
	 */
	synchronized public void CMapWndClosedEvtHandler(WndClosedEvt evt) {
		msg("Running CMapWndClosedEvtHanlder");
		
	}
	
	/**
	 * CLONING TERMS handler menuitem
	 * @param evt MenuItemChosenEvt
	 */
	synchronized public void CloningHandler(MenuItemChosenEvt evt) {
		msg("Running CloningHandler");
		
	}
	
	/**
	 * The menu container is cast to CMapWnd. The Decloner is bound to the window the item was
	 * chosen in, with progress starting at 0 and limit 0.
	 */
	synchronized public void DecloningHandler(MenuItemChosenEvt evt) {
		msg("Running DecloningHandler");
		Decloner dec = new Decloner((CMapWnd) evt.menuContainer,
				"Decloning", "Creating Equivalent Decloned Cmap...",true, 0, 0);
		
	}
	
	

	/**
	 * I18n call
	 * @param string
	 * @return String on i18n file
	 */
	public static String intl(String string) {
		return _i18n.getstr(string);
	}

	protected void msg(String m) {
		System.out.println("CloningMod: " + m);
	}
	protected void msgnoh(String m) {
		System.out.println(m);
	}

}
