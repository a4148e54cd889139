/*
 * A client module that adds a Search item to the Edit menu of the folder-browser window and opens
 * a new search window each time the item is chosen. The core is expected to call initialize before
 * addMenus and addEvtHandlers, since both use the core and the I18N it stores; the other lifecycle
 * hooks do nothing.
 */
package nlk.indexer;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

/**
 * The client's module of search: the item Edit/Search of the Views window opens a search
 * window (SearchWnd), which searches My Cmaps, the places and the web.
 */
public class SearchMod implements Module
{
	/**
	 * Each construction overwrites the static module, so getModule returns the last instance made.
	 */
	public SearchMod()
	{
		_module = this;
	}

	public static Module getModule()
	{
		return _module;
	}

	public I18N getI18N()
	{
		return _i18n;
	}

	/**
	 * Opens a search window.
	 */
	public void searchChosen(MenuItemChosenEvt evt)
	{
		new SearchWnd(_core).startApp();
	}

	public void initialize(Core core) throws Exception
	{
		_core = core;
		_i18n = new I18N("nlk.indexer.encodings.SearchMod");
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		_core.addWndMenuItem(this, FOLDER_BROWSER_WND, SEARCH_ITEM,
			new MenuItemParams(_i18n.getString("Search"), 350));
	}

	public void addEvtHandlers() throws Exception
	{
		// The handler is named by the string "searchChosen", so renaming that method would leave
		// the menu item without a handler.
		_core.registerForWndMenuItemEvt(this, FOLDER_BROWSER_WND, SEARCH_ITEM,
			new MenuItemChosenEvt(), this, "searchChosen", 17);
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
		return "SearchMod";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Search of My Cmaps, the places and the web";
	}

	public String getAuthorAddress()
	{
		return "";
	}

	private static final String FOLDER_BROWSER_WND = "FolderBrowserWnd";
	private static final String SEARCH_ITEM = "Edit/Search";

	private static Module _module;

	public I18N _i18n;

	private Core _core;
}
