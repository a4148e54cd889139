/*
 * Adds a "Soup" menu to map windows and routes map edits to soups of claims. Choosing a menu item
 * either saves a new soup resource through the resource manager, or sends a join request for the
 * focused map. On a successful join, the code builds a SoupClient, a SoupClientHandler and a
 * SoupClientDisplay. Two tables tie a map to its handler and a handler to its window. Edit events
 * find the handler through the map. removeSoupClient undoes a connection by stopping the handler's
 * timers and disposing of its window.
 */
package nlk.soup.client;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.RequestHandler;
import nlk.resourceManager.ResourceManagerMod;
import nlk.soup.client.gui.SoupClientDisplay;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.UserSoupClaim;
import nlk.soup.utils.SoupUtils;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;

/**
 * Soups in the client: the map window's menu "Soup" makes a soup in a folder of a server,
 * connects the open map to a soup and shows the soup's window. While a map is connected, each
 * proposition of the map is a claim of the user (SoupClientHandler), kept in step with the map's
 * edits, and the soup's history is polled. The soup service is reached through RequestHandler.
 */
public class SoupClientMod implements Module
{
	/**
	 * Set only in initialize; every menu, event and request method here uses it, so none may run
	 * before initialization.
	 */
	public Core _core;

	/**
	 * Loaded in initialize; it supplies the menu labels, the name prompt and the title of error
	 * dialogs.
	 */
	public I18N _i18n;

	/** The maps connected to soups (ConceptMap) to their SoupClientHandlers. */
	private Hashtable _handlers = new Hashtable();

	/** SoupClientHandlers to their SoupClientDisplays. */
	private Hashtable _displays = new Hashtable();

	/** The key under which a map keeps its SoupClient. */
	public static final String SOUP_CLIENT_KEY = "soup.client";

	/**
	 * Prefix of the item paths ("Soup/New", "Soup/Connect", "Soup/Show"); addEvtHandlers must
	 * register the same paths that addMenus creates.
	 */
	private static final String MENU = "Soup";

	/**
	 * Registration priorities: both deletion events use 16 and every other event uses 18, matching
	 * handleMapEdit's need to see deleted nodes and connections before the viewer removes them.
	 */
	private static final int BEFORE_THE_VIEWER = 16, AFTER_THE_VIEWER = 18;

	public void initialize(Core core) throws Exception
	{
		_core = core;
		_i18n = new I18N("nlk.soup.client.encodings.SoupClientMod");
	}

	public void registerDSTypes() throws Exception {}

	public void registerPopupTypes() throws Exception {}

	public void addMenus() throws Exception
	{
		String wnd = CMapWnd.getStaticWndType();
		// The menu sits at position 700 among the window's menus, and its items at 100, 200 and
		// 300, in that order.
		_core.addWndMenu(this, wnd, MENU, new MenuParams(_i18n.getString("Soup"), 700));
		_core.addWndMenuItem(this, wnd, MENU + "/New", new MenuItemParams(_i18n.getString("New Soup..."), 100));
		_core.addWndMenuItem(this, wnd, MENU + "/Connect", new MenuItemParams(_i18n.getString("Connect to Soup..."), 200));
		_core.addWndMenuItem(this, wnd, MENU + "/Show", new MenuItemParams(_i18n.getString("Show Soup"), 300));
	}

	public void addEvtHandlers() throws Exception
	{
		String wnd = CMapWnd.getStaticWndType();
		// Handlers are named by string, so renaming handleNewSoup, handleConnect, handleShow,
		// handleWndClosing or handleMapEdit breaks these registrations.
		_core.registerForWndMenuItemEvt(this, wnd, MENU + "/New", new MenuItemChosenEvt(), this, "handleNewSoup", AFTER_THE_VIEWER);
		_core.registerForWndMenuItemEvt(this, wnd, MENU + "/Connect", new MenuItemChosenEvt(), this, "handleConnect", AFTER_THE_VIEWER);
		_core.registerForWndMenuItemEvt(this, wnd, MENU + "/Show", new MenuItemChosenEvt(), this, "handleShow", AFTER_THE_VIEWER);
		_core.registerForWndEvt(this, wnd, new WndClosingEvt(), this, "handleWndClosing", AFTER_THE_VIEWER);
		// All five map events go to the one method handleMapEdit, which tells them apart by class.
		_core.registerForModuleEvt(this, new CMapAddConnectionEvt(), this, "handleMapEdit", AFTER_THE_VIEWER);
		_core.registerForModuleEvt(this, new CMapModifyConceptTextEvt(), this, "handleMapEdit", AFTER_THE_VIEWER);
		_core.registerForModuleEvt(this, new CMapModifyEntityTextEvt(), this, "handleMapEdit", AFTER_THE_VIEWER);
		_core.registerForModuleEvt(this, new CMapDeleteEntityEvt(), this, "handleMapEdit", BEFORE_THE_VIEWER);
		_core.registerForModuleEvt(this, new CMapDeleteSelectedEntitiesEvt(), this, "handleMapEdit", BEFORE_THE_VIEWER);
	}

	public void addDSInstances() throws Exception {}

	public void getFromCore() throws Exception {}

	public void initCompleted() {}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
		// A copy of the values is iterated because removeSoupClient removes each handler from
		// _handlers; null window and map are accepted since removeSoupClient uses only the
		// handler.
		for (Enumeration e = new Vector(_handlers.values()).elements(); e.hasMoreElements(); )
			removeSoupClient(null, null, (SoupClientHandler) e.nextElement());
	}

	public void finalCleanup() {}

	public String getName()
	{
		return "Soup client";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Connects maps to soups of claims";
	}

	public String getAuthorAddress()
	{
		return "";
	}

	public Core getCore()
	{
		return _core;
	}

	//
	// menu items
	//

	/**
	 * Makes a soup, owned by the user, in a folder chosen on a server.
	 */
	public void handleNewSoup(MenuItemChosenEvt evt)
	{
		// The cast holds because the items are registered only for the map window type.
		CMapWnd wnd = (CMapWnd) evt.menuContainer;
		OpenDialog dlg = new OpenDialog(new FolderFetcher(_core, this), OpenDialog.FOLDER_SELECTION_MODE, true, wnd);
		// Cancelling the folder dialog, or entering an empty or cancelled name below, makes no
		// soup.
		if (dlg.showDlg() != OpenDialog.OK_SELECTED)
			return;
		String name = JOptionPane.showInputDialog(wnd, _i18n.getString("Soup name"));
		if (name == null || name.length() == 0)
			return;
		try
		{
			createSoup(dlg.getSelectedItem(), name);
		}
		catch (GenericXcp x)
		{
			showError(wnd, x);
		}
	}

	/**
	 * Makes a soup of the name in the folder.
	 */
	public ResourceInfo createSoup(ResourceInfo folder, String name) throws GenericXcp
	{
		// The user id on the folder's server is both owner and creator of the new resource and the
		// soup's first user.
		ObjectId serverId = folder.getCachedServerId();
		String user = SoupUtils.getUserId(serverId);
		ResourceInfo ri = new ResourceInfo(name, "", user, user, Soup.SOUP_MIMETYPE);
		return ((ResourceManagerMod) getResourceManager()).saveResource(serverId, folder.getResourceId(), ri,
			new Soup(new SoupUser(user)), null);
	}

	/**
	 * Connects the window's map to a soup chosen on a server.
	 */
	public void handleConnect(MenuItemChosenEvt evt)
	{
		CMapWnd wnd = (CMapWnd) evt.menuContainer;
		OpenDialog dlg = new OpenDialog(new FolderFetcher(_core, this), OpenDialog.SOUP_SELECTION_MODE, true, wnd);
		if (dlg.showDlg() != OpenDialog.OK_SELECTED)
			return;
		ResourceInfo soup = dlg.getSelectedItem();
		try
		{
			// The soup's location comes from the chosen resource's server, resource id and project
			// id; the soup window is shown only once joining succeeds.
			connectToSoup(wnd, new SoupLocationInfo(soup.getCachedServerId(), soup.getResourceId(),
				soup.getCachedProjectId())).setVisible(true);
		}
		catch (GenericXcp x)
		{
			showError(wnd, x);
		}
	}

	public void handleShow(MenuItemChosenEvt evt)
	{
		// Nothing is shown for a map that has no handler, i.e. one not connected to a soup.
		SoupClientHandler handler = getHandler(CMapViewerMod.getCMapComponent(evt).getGraphicalConceptMapRef().getConceptMapRef());
		if (handler != null)
			((SoupClientDisplay) _displays.get(handler)).setVisible(true);
	}

	public void handleWndClosing(core.event.WndClosingEvt evt)
	{
		if (evt._coreWnd instanceof CMapWnd)
		{
			ConceptMap cmap = ((CMapWnd) evt._coreWnd).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
			if (getHandler(cmap) != null)
				removeSoupClient((CMapWnd) evt._coreWnd, cmap, getHandler(cmap));
		}
	}

	/**
	 * Joins the window's map to the soup; the map's propositions become the user's claims.
	 *
	 * @return the soup's window for the map
	 */
	public SoupClientDisplay connectToSoup(CMapWnd wnd, SoupLocationInfo soup) throws GenericXcp
	{
		// The map's resource id is the id under which it joins the soup.
		ConceptMap cmap = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		ObjectId cmapResId = cmap.getResourceInfoRef().getResourceId();
		SoupUser user = new SoupUser(SoupUtils.getUserId(soup.getServerId()));
		SoupModification mod = new SoupModification();
		mod.setJoinCmapModification();
		// The join goes through send, not sendRequestToService, as no handler exists yet to
		// disconnect on an unreachable server.
		SoupModificationConfirmation confirmation = send(new SoupServiceEvt(new SoupServiceRepEvt(this), this,
			soup.getServerId(), soup.getSoupResId(), user, cmapResId, mod, null)).getDefaultModificationConfirmation();
		// A failure reported in the confirmation is thrown, so nothing below is changed and the
		// map keeps any earlier connection.
		if (confirmation._exception != null)
			throw confirmation._exception;
		// The result gives the soup as the server sees it and the history index from which the new
		// client starts polling.
		SoupClientInfo info = (SoupClientInfo) confirmation.getResult();
		SoupClient client = new SoupClient(soup, user, cmapResId, info.getSoupInfo(),
			info.getSoupModificationHistoryIndex());
		// A map already in a soup is first removed from it, stopping the old handler's timers and
		// closing its window before the tables are overwritten.
		if (getHandler(cmap) != null)
			removeSoupClient(wnd, cmap, getHandler(cmap));
		SoupClientHandler handler = new SoupClientHandler(this, cmap, client);
		handler.setCmapWnd(wnd);
		_handlers.put(cmap, handler);
		// Stored in the map under SOUP_CLIENT_KEY, so the membership is kept with the map.
		cmap.put(SOUP_CLIENT_KEY, client);
		// The map's current propositions become claims before the window is built and before the
		// handler connects.
		handler.addUserSoupClaims(getPropositions(cmap));
		_displays.put(handler, new SoupClientDisplay(handler, wnd));
		handler.connectToSoup();
		return (SoupClientDisplay) _displays.get(handler);
	}

	/**
	 * @return the handler of the map's soup, or null if the map is connected to none
	 */
	public SoupClientHandler getHandler(ConceptMap cmap)
	{
		return (SoupClientHandler) _handlers.get(cmap);
	}

	//
	// what SoupClientHandler asks of the module
	//

	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt, SoupClientHandler handler) throws GenericXcp
	{
		try
		{
			return send(evt);
		}
		catch (ResioXcp x)
		{
			// Only an unreachable server disconnects the handler (passing false); every error,
			// including that one, is rethrown to the caller.
			if (x.getCode() == RequestHandler.SERVER_UNREACHABLE)
				handler.disconnectFromSoup(false);
			throw x;
		}
	}

	private SoupServiceRepEvt send(SoupServiceEvt evt) throws GenericXcp
	{
		// The server id is resolved by ResourceManagerMod before the request is sent to the soup
		// service, and the reply is cast to the reply event.
		return (SoupServiceRepEvt) RequestHandler.sendServerRequest(ResourceManagerMod.resolve(evt.getServerId()),
			SoupServiceEvt.SOUP_SERVICE_NAME, evt);
	}

	/**
	 * Joins the map under the id with the claims it has published; the map is the client's
	 * from then on.
	 */
	public void joinCopiedCmap(SoupClientHandler handler, ObjectId cmapResId) throws GenericXcp
	{
		SoupClient client = handler.getSoupClient();
		SoupModification mod = new SoupModification();
		// Only published claims are sent, each as its representative proposition.
		mod.setJoinCopiedCmapModification(getPublishedPropositions(client));
		check(sendRequestToService(new SoupServiceEvt(new SoupServiceRepEvt(this), this,
			client.getSoupLocationInfo().getServerId(), client.getSoupLocationInfo().getSoupResId(),
			client.getSoupUser(), cmapResId, mod, null), handler));
		// The client's map id changes only after the soup confirms the join; a failure leaves the
		// old id.
		client.setCmapResId(cmapResId);
	}

	/**
	 * Makes the claims the soup has from the map those the map has published.
	 */
	public void adjustPublishedClaims(SoupClient client, SoupClientHandler handler, ObjectId cmapResId)
		throws GenericXcp
	{
		SoupModification mod = new SoupModification();
		mod.setAdjustPublishedClaimsModification(getPublishedPropositions(client));
		check(sendRequestToService(new SoupServiceEvt(new SoupServiceRepEvt(this), this,
			client.getSoupLocationInfo().getServerId(), client.getSoupLocationInfo().getSoupResId(),
			client.getSoupUser(), cmapResId, mod, null), handler));
	}

	/**
	 * The map leaves its soup in this client: the polls stop and the soup's window closes.
	 */
	public void removeSoupClient(CMapWnd wnd, ConceptMap cmap, SoupClientHandler handler)
	{
		// Both timers stop first, so no poll or status check runs for a handler that is being
		// removed.
		handler.stopGetSoupModificationHistoryTimer();
		handler.stopCheckSoupStatusTimer();
		// Removal goes through the values view because the map may be null (from
		// preliminaryCleanup); it drops the entry whose value is this handler.
		_handlers.values().remove(handler);
		// The window may be missing, so it is unregistered from the handler and disposed of only
		// when present.
		SoupClientDisplay display = (SoupClientDisplay) _displays.remove(handler);
		if (display != null)
		{
			handler.unregisterSoupClientDisplay(display);
			display.dispose();
		}
	}

	//
	// map edits
	//

	/**
	 * Tells the map's handler of an edit: connections added, nodes and connections deleted (before
	 * the viewer deletes them), node texts changed.
	 */
	public void handleMapEdit(CMapEvt evt)
	{
		// Events without a map component, or on a map not connected to a soup, are ignored.
		SoupClientHandler handler = evt._cmapComp != null ? getHandler(evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef()) : null;
		if (handler == null)
			return;
		// The branch order matters: deletions and added connections come first, and a text change
		// reaches the handler only when the edited entity is a node.
		if (evt instanceof CMapDeleteSelectedEntitiesEvt)
		{
			// Each selected entity is reported while it is still in the map, before the viewer
			// deletes it.
			for (Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
				deleted(handler, (GraphicalEntity) e.nextElement());
		}
		else if (evt instanceof CMapDeleteEntityEvt)
			deleted(handler, evt._ge);
		else if (evt instanceof CMapAddConnectionEvt)
			handler.handleCmapConnectionAdded(((GraphicalConnection) evt._ge).getConnectionRef());
		else if (evt._ge instanceof GraphicalNode)
			handler.handleCmapNodeTextModification(((GraphicalNode) evt._ge).getNodeRef(),
				evt instanceof CMapModifyConceptTextEvt ? ((CMapModifyConceptTextEvt) evt)._text
				: ((CMapModifyEntityTextEvt) evt)._text);
	}

	private static void deleted(SoupClientHandler handler, GraphicalEntity ge)
	{
		// Entities that are neither connections nor nodes are not reported.
		if (ge instanceof GraphicalConnection)
			handler.handleCmapConnectionDeleted(((GraphicalConnection) ge).getConnectionRef());
		else if (ge instanceof GraphicalNode)
			handler.handleCmapNodeDeleted(((GraphicalNode) ge).getNodeRef());
	}

	/**
	 * The propositions of the map: a connection from a concept to a linking phrase, with each
	 * connection from that linking phrase.
	 */
	static Vector getPropositions(ConceptMap cmap)
	{
		Vector propositions = new Vector();
		for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements(); )
		{
			Connection first = (Connection) e.nextElement();
			// A proposition starts with a connection from a concept. For example, concept A linked
			// to phrase "is", which links on to B and to C, gives two propositions: A-is-B and
			// A-is-C.
			if (!(first.getFirstNodeRef() instanceof Concept))
				continue;
			for (Enumeration f = first.getSecondNodeRef().getOutgoingConnectionRefs(); f.hasMoreElements(); )
			{
				try
				{
					propositions.addElement(new SoupProposition(first, (Connection) f.nextElement()));
				}
				catch (InvalidParameterXcp x)
				{
					// A pair the proposition rejects is logged and skipped, so the rest are still
					// returned.
					x.printStackTrace();
				}
			}
		}
		return propositions;
	}

	private static ExtVector getPublishedPropositions(SoupClient client)
	{
		ExtVector published = new ExtVector();
		for (Enumeration e = client.getUserSoupClaims().elements(); e.hasMoreElements(); )
		{
			UserSoupClaim claim = (UserSoupClaim) e.nextElement();
			if (claim.isClaimPublished())
				published.addElement(claim.getProposition());
		}
		return published;
	}

	private static void check(SoupServiceRepEvt rep) throws GenericXcp
	{
		// Only the default confirmation is checked; its exception, if any, is thrown to the
		// caller.
		SoupModificationConfirmation confirmation = rep.getDefaultModificationConfirmation();
		if (confirmation._exception != null)
			throw confirmation._exception;
	}

	private Module getResourceManager() throws GenericXcp
	{
		try
		{
			// The resource manager is looked up by class name, and any failure is wrapped in a
			// GenericXcp for the callers' single error path.
			return _core.getModule(ResourceManagerMod.class.getName());
		}
		catch (Exception x)
		{
			throw new GenericXcp(x);
		}
	}

	private void showError(CoreWnd wnd, GenericXcp x)
	{
		x.printStackTrace();
		// The stack trace is printed, and the user sees the error's message in a dialog titled
		// "Soup".
		JOptionPane.showMessageDialog(wnd, x.getErrMsg(), _i18n.getString("Soup"), JOptionPane.ERROR_MESSAGE);
	}
}
