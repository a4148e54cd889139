/*
 * Runs an in-memory LDAP directory on loopback, a LocalServer on a temporary root folder that
 * holds a Trips folder, and a Core with the folder browser, resource manager and ACL modules. The
 * test thread drives the UI by queuing clicks on the Swing thread and polling for windows. It
 * opens the access dialog through the popup's access item, searches principals, picks one, saves
 * the entry, and checks permissions through NewCmapACLManager. It then adds an entry for a group
 * found through FolderFetcher. The @After method stops all three services, so the test sets each
 * of those fields.
 */
package nlk.acl.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.security.acl.Group;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPSearchFilterInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.ViewNode;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The access of a folder of My Cmaps from the Views window's popup, on a directory in memory on
 * loopback with the users ann, anna and bob and the group analysts (ann), giving two results at
 * most.
 */
public class PrincipalSearchDialogTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Set in the test and released by stop after it.
     */
    InMemoryDirectoryServer _ldap;
    LocalServer _server;
    Core _core;

    @After
    public void stop()
    {
        _core.terminate();
        _server.shutdown();
        _ldap.shutDown(true);
    }

    /** The first component of the type in c, with the text if one is given. */
    static Component find(Container c, Class type, String text)
    {
        // Depth-first: a component that matches the type is returned before its children are
        // searched, and when text is given its button text must also equal it. The text check
        // casts to AbstractButton, so callers that pass text must pass a button type.
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            Component inner = type.isInstance(comps[i])
                && (text == null || text.equals(((AbstractButton)comps[i]).getText())) ? comps[i]
                : comps[i] instanceof Container ? find((Container)comps[i], type, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    static Component find(Container c, Class type)
    {
        return find(c, type, null);
    }

    /** The window of the type that shows, once it does. */
    static Window showing(Class type) throws Exception
    {
        // Polls up to 200 times at 50 ms, about 10 seconds, scanning from the end of the window
        // list. A JDialog counts only if it holds a JOptionPane somewhere inside.
        for (int n = 0; n < 200; n++)
        {
            Window[] windows = Window.getWindows();
            for (int i = windows.length - 1; i >= 0; i--)
            {
                if (type.isInstance(windows[i]) && windows[i].isShowing()
                    && (type != JDialog.class || find((Container)windows[i], JOptionPane.class) != null))
                    return windows[i];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName());
    }

    static void later(final Runnable r)
    {
        SwingUtilities.invokeLater(r);
    }

    /**
     * The click is queued on the event thread and not awaited.
     */
    static void click(final AbstractButton b)
    {
        later(new Runnable() { public void run() { b.doClick(); } });
    }

    /** Searches the name in the dialog, until the search button is back. */
    static JList search(PrincipalSearchDialog dlg, String name) throws Exception
    {
        ((JTextField)find(dlg.getContentPane(), JTextField.class)).setText(name);
        // The search button is found by its text, searchBtn. The 300 ms sleep gives the search
        // time to finish before the list is read.
        click((AbstractButton)find(dlg.getContentPane(), AbstractButton.class, "searchBtn"));
        Thread.sleep(300);
        return (JList)find(dlg.getContentPane(), JList.class);
    }

    @Test
    public void usersAndGroupsAreFoundByNameAndTooManySaysSo() throws Exception
    {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getByName("127.0.0.1"), 0, null));
        _ldap = new InMemoryDirectoryServer(config);
        _ldap.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        // Three users under the base, each with uid, cn and sn. The group analysts lists only ann
        // as a member.
        String[][] users = {{"ann", "Ann Smith"}, {"anna", "Anna Lee"}, {"bob", "Bob Gray"}};
        for (int i = 0; i < users.length; i++)
            _ldap.add("dn: uid=" + users[i][0] + ",dc=example,dc=org", "objectClass: inetOrgPerson",
                      "uid: " + users[i][0], "cn: " + users[i][1], "sn: " + users[i][1]);
        _ldap.add("dn: cn=analysts,dc=example,dc=org", "objectClass: groupOfNames", "cn: analysts",
                  "member: uid=ann,dc=example,dc=org");
        _ldap.startListening();

        // user.home is set before CMapSettings is built, so the settings are kept in the temporary
        // folder.
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        CMapSettings settings = new CMapSettings();
        settings.put("server.rootfolder", _tmp.newFolder("root").getPath());
        settings.put("directory.ldap.url", "ldap://127.0.0.1:" + _ldap.getListenPort());
        settings.put("directory.ldap.base", "dc=example,dc=org");
        // With at most 2 results, the search for an below finds more than that, so the dialog
        // reports too many and keeps two.
        settings.put("directory.maxResults", "2");
        _server = new LocalServer(settings);
        // The project manager is started before PrivServer is used to create Trips in the root
        // folder.
        _server.startProjectManager();
        ObjectId root = PrivServer.getPrivServer().getRootFolderId();
        final ObjectId trips = PrivServer.getPrivServer().createFolder(root, new ResourceInfo("Trips", "",
            "ann", "ann", ResourceManagerMod.FOLDER_MIME_TYPE), new Hashtable()).getResourceId();
        _core = new Core(settings);
        _core.loadModules(new String[] {FolderBrowserMod.class.getName(), ResourceManagerMod.class.getName(),
                                        AclMod.class.getName()});
        final FolderBrowserWnd wnd = ((FolderBrowserMod)_core.getModule(FolderBrowserMod.class.getName())).getMainWnd();
        final JTree tree = (JTree)wnd.getTrees(FolderBrowserWnd.MY_VIEW).firstElement();
        // Waits up to about 5 seconds for the root of the My Cmaps tree to get a child; the popup
        // then acts on its first child.
        for (int i = 0; i < 100 && ((ViewNode)tree.getModel().getRoot()).getChildCount() == 0; i++)
            Thread.sleep(50);
        // Selection and the popup run on the event thread. Exceptions are only printed there, so a
        // failure shows up as the dialog never appearing.
        later(new Runnable()
            {
                public void run()
                {
                    ViewNode folder = (ViewNode)((ViewNode)tree.getModel().getRoot()).getChildAt(0);
                    tree.setSelectionPath(new TreePath(folder.getPath()));
                    try
                    {
                        _core.createPopup(wnd, tree, "FolderBrowserWndPopup", tree)
                            .postMenuItemEvt(AclMod.ACCESS_ITEM, new MenuItemChosenEvt());
                    }
                    catch (Exception xcp)
                    {
                        xcp.printStackTrace();
                    }
                }
            });
        // The access item opens the ACLEntryDialog, and its search button opens the
        // PrincipalSearchDialog.
        ACLEntryDialog entry = (ACLEntryDialog)showing(ACLEntryDialog.class);
        click(entry._searchBtn);
        PrincipalSearchDialog dlg = (PrincipalSearchDialog)showing(PrincipalSearchDialog.class);

        JList results = search(dlg, "an");
        JDialog tooMany = (JDialog)showing(JDialog.class);
        // The warning's message ends with the limit, 2. Dismissing the warning leaves the first
        // two results in the list.
        assertEquals("tooManyResultsText 2", ((JOptionPane)find(tooMany.getContentPane(), JOptionPane.class)).getMessage());
        click((AbstractButton)find(tooMany.getContentPane(), AbstractButton.class));
        Thread.sleep(300);
        assertEquals(2, results.getModel().getSize());

        // nna matches only anna, who is shown as the uid followed by the cn in parentheses.
        results = search(dlg, "nna");
        assertEquals(1, results.getModel().getSize());
        assertEquals("anna (Anna Lee)", PrincipalSearchDialog.getDisplayName((LDAPPrincipal)results.getModel().getElementAt(0)));
        results.setSelectedIndex(0);
        click((AbstractButton)find(dlg.getContentPane(), AbstractButton.class, "ok"));
        // The entry dialog's ok button becomes enabled once a principal is set; the loop waits up
        // to about 5 seconds for it.
        for (int i = 0; i < 100 && !entry._okBtn.isEnabled(); i++)
            Thread.sleep(50);
        assertEquals("anna", entry._principalLabel.getPrincipal().getName());
        click(entry._okBtn);
        for (int i = 0; i < 100 && entry.isShowing(); i++)
            Thread.sleep(50);
        // checkPermission returns normally when access is allowed and throws a ResioXcp coded
        // PERMISSION_DENIED otherwise. anna can now read Trips, and bob, who has no entry, can't.
        NewCmapACLManager.checkPermission(account("anna"), "read", trips);
        try
        {
            NewCmapACLManager.checkPermission(account("bob"), "read", trips);
            fail("bob may read");
        }
        catch (ResioXcp denied)
        {
            assertEquals(NewCmapACLManager.PERMISSION_DENIED, denied.getCode());
        }

        Vector read = new Vector();
        read.add("read");
        // A filter that names analysts with type groups finds the LDAP group through
        // FolderFetcher; the first principal returned is taken as that group.
        SearchFilter analysts = new SearchFilter();
        analysts.put(LDAPSearchFilterInfo.NAME, "analysts");
        analysts.put(LDAPSearchFilterInfo.TYPE, LDAPSearchFilterInfo.GROUPS);
        Group group = (Group)new FolderFetcher(_core, null).getPrincipals(null, analysts, null).nextElement();
        // The entry is added on behalf of guest. ann has no entry of her own, so her read below
        // rests on her membership of analysts.
        NewCmapACLManager.addEntry(account("guest"), trips, group, read);
        NewCmapACLManager.checkPermission(account("ann"), "read", trips);
    }

    /**
     * An accounts Vector holding one account, which is itself a Vector of the name and an empty
     * second element. checkPermission and addEntry take accounts in this form.
     */
    static Vector account(String name)
    {
        Vector account = new Vector(), accounts = new Vector();
        account.add(name);
        account.add("");
        accounts.add(account);
        return accounts;
    }
}
