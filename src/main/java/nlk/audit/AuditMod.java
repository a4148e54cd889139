/*
 * Client module that adds a versions item to the Views window's popup and follows the selection
 * through the view-node events. Choosing the item sends GET_RESOURCE_VERSIONS, with the resource
 * id, to the AuditService on the resource's cached server. It expects a Vector of ResourceInfo
 * back, wraps each one in a ResourceIdentity and shows them in a ResourceVersionsTable inside a
 * new CoreDialog.
 */
package nlk.audit;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.resio.RequestHandler;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * The client side of the AuditService: the item "versions" of the Views window's popup shows the
 * versions that the resource's server keeps of the selected resource, in a ResourceVersionsTable.
 */
public class AuditMod implements Module {
	public static final String VERSIONS_ITEM = "versions";

	private Core _core = null;
	private I18N _i18N = new I18N("nlk.audit.encodings.AuditMod");
	/** The resource selected in a Views window and that window, or null. */
	private ResourceInfo _selected = null;
	private CoreWnd _selectedWnd = null;

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", VERSIONS_ITEM,
			new MenuItemParams(_i18N.getString(VERSIONS_ITEM), 2100));
	}

	public void addEvtHandlers() throws Exception {
		int priority = 17;
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", VERSIONS_ITEM,
			new MenuItemChosenEvt(), this, "handleShowVersions", priority);
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected", priority);
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected", priority);
	}

	public void handleViewNodeSelected(ViewNodeSelectedEvt evt) {
		// The reverse of AclMod: selecting a folder clears the selection, so versions are shown
		// only for resources.
		_selected = evt._isFolder ? null : evt._resourceInfo;
		_selectedWnd = evt._folderBrowserWnd;
	}

	public void handleViewNodeDeselected(ViewNodeDeselectedEvt evt) {
		_selected = null;
	}

	/**
	 * Asks the selected resource's server for its versions (AuditService.getResourceVersions)
	 * and shows them; a failure is shown as a message.
	 */
	public void handleShowVersions(MenuItemChosenEvt evt) {
		// Without a selected non-folder resource, the item does nothing.
		if(_selected == null) {
			return;
		}
		Hashtable param = new Hashtable();
		param.put("function.name", AuditService.GET_RESOURCE_VERSIONS);
		param.put("resource.id", _selected.getResourceId());
		Vector identities = new Vector();
		try {
			// The reply is cast to a Vector of ResourceInfo; a failed request or a reply of
			// another type lands in the catch below.
			Vector versions = (Vector)RequestHandler.sendServerRequest(_selected.getCachedServerId(),
				AuditService.SERVICE_NAME, param);
			for(int i = 0; i < versions.size(); i++) {
				identities.addElement(new ResourceIdentity((ResourceInfo)versions.elementAt(i)));
			}
		} catch (Exception e) {
			// Any exception is shown with its message, and no dialog opens; the identities
			// gathered so far are dropped.
			CoreOptionPane.showMessage(_selectedWnd, _i18N.getString(VERSIONS_ITEM), e.getMessage(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The dialog's title is the item's localized label followed by the resource's name.
		CoreDialog dialog = new CoreDialog(_selectedWnd, _i18N.getString(VERSIONS_ITEM) + ": " + _selected.getResourceName());
		// The table is given the selected resource's id and the dialog that holds it.
		ResourceVersionsTable table = new ResourceVersionsTable(identities, _selected.getResourceId(), dialog);
		dialog.getContentPane().add(new JScrollPane(table.getTableComponent()));
		dialog.pack();
		dialog.centerOnCoreWnd();
		dialog.setVisible(true);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getName() {
		return "AuditMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		// Unlike AclMod, the description comes from the module's I18N bundle.
		return _i18N.getString("module_description");
	}

	public String getAuthorAddress() {
		return "";
	}
}
