/*
 * Tests Core's module loading, event routing, window and popup menus and shutdown, using small
 * modules and handlers that append to the shared static _log. Each test builds its own Core,
 * clears _log before the part it checks, and compares the log's toString with an expected order of
 * entries, so the order in which handlers add entries is exactly what the assertions read. LogMod
 * answers each RequestEvt with a ReplyEvt, which is what the EventSynchronizer tests wait for.
 * BadMod and LateBadMod fail at different load phases, to show that a failing module is dropped.
 */
package core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;

import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CoreTest
{
    /**
     * Static because loadModules is given only class names, so the test reads what the modules did
     * through this shared log rather than through references to them.
     */
    static Vector _log = new Vector();

    /**
     * The no-argument form serves as a pattern when registering for or expecting an event; the
     * form taking a Module is the one that gets posted.
     */
    public static class RequestEvt extends ModuleEvt
    {
        public RequestEvt() {}
        public RequestEvt(Module m) { super(m); }
    }

    public static class ReplyEvt extends ModuleEvt
    {
        public ReplyEvt() {}
        public ReplyEvt(Module m) { super(m); }
    }

    /**
     * "TestWnd" is the key under which menu items, window handlers and getAllWndInstances find
     * windows of this type.
     */
    public static class TestWnd extends CoreWnd
    {
        public TestWnd(Core core) { super(core); }
        public String getContainerType() { return "TestWnd"; }
    }

    /** A module that logs its phases and answers RequestEvt with ReplyEvt. */
    public static class LogMod implements Module
    {
        Core _core;
        boolean _ok = true;
        public void initialize(Core core) { _core = core; _log.add("initialize"); }
        public void registerDSTypes() { _log.add("registerDSTypes"); }
        public void registerPopupTypes() { _log.add("registerPopupTypes"); }
        public void addMenus() throws Exception
        {
            _log.add("addMenus");
            // The item's path names a File menu that no module has added yet; the window test adds
            // File later and checks that the item sits under it.
            _core.addWndMenuItem(this, "TestWnd", "File/Import/Thing", new MenuItemParams("Thing", 2));
        }
        public void addEvtHandlers() throws Exception
        {
            _log.add("addEvtHandlers");
            // The handler is found by method name, and its RequestEvt parameter is what lets Core
            // accept it, as the refused registration of third for ReplyEvt shows.
            _core.registerForModuleEvt(this, new RequestEvt(), this, "answer", 17);
            // Logs the class name of the event it gets, so the load test sees CoreInitCompletedEvt
            // after initCompleted, as the last entry.
            _core.registerForModuleEvt(this, new core.event.CoreInitCompletedEvt(), this, "log", 17);
        }
        public void addDSInstances() { _log.add("addDSInstances"); }
        public void getFromCore() { _log.add("getFromCore"); }
        public void initCompleted() { _log.add("initCompleted"); }
        public boolean okToTerminate() { _log.add("okToTerminate"); return _ok; }
        public void preliminaryCleanup() { _log.add("preliminaryCleanup"); }
        public void finalCleanup() { _log.add("finalCleanup"); }
        public String getName() { return "LogMod"; }
        public String getVersion() { return "1"; }
        public String getDescription() { return ""; }
        public String getAuthorAddress() { return ""; }

        public void answer(RequestEvt evt) throws Exception
        {
            _core.postModuleEvt(new ReplyEvt(this));
        }

        public void log(core.base.BaseEvt evt) { _log.add(evt.getClass().getName()); }
    }

    /** A module whose initialize fails. */
    public static class BadMod extends LogMod
    {
        public void initialize(Core core) { throw new IllegalStateException("bad"); }
    }

    /** A module that fails after it has added its menus and handlers. */
    public static class LateBadMod extends LogMod
    {
        /**
         * Fails in initCompleted, after addMenus and addEvtHandlers have run, so a test can check
         * that dropping the module also drops what it registered.
         */
        public void initCompleted() { throw new IllegalStateException("late"); }
    }

    /** Handlers that log their name. */
    public static class Recorder
    {
        public void first(BaseEvt e) { _log.add("first"); }
        public void second(ModuleEvt e) { _log.add("second"); }
        public void third(RequestEvt e) { _log.add("third"); }
        public void fail(BaseEvt e) { throw new IllegalStateException("fails"); }
        public void intercept(ReplyEvt e) { _log.add("intercept"); }
        public void chosen(MenuItemChosenEvt e) { _log.add(e.menuSpec + "@" + e.menuContainer.getContainerType() + (SwingUtilities.isEventDispatchThread() ? " on the event thread" : "")); }
        /**
         * Votes false for "Open" with a null module; the popup test reads this back as the item
         * being disabled when the popup shows.
         */
        public void opening(PopupOpeningEvt e) { e._corePopup.setMenuItemEnableVote(null, "Open", false); }
        public void closed(WndClosedEvt e) { _log.add("closed " + e._coreWnd.getContainerType()); }
    }

    /**
     * Loads BadMod, LogMod and a class name that doesn't exist; only LogMod survives, and the
     * tests that start here rely on its menu item and handlers being in place.
     */
    private Core loaded()
    {
        _log.clear();
        Core core = new Core(null);
        core.loadModules(new String[] {BadMod.class.getName(), LogMod.class.getName(), "no.SuchMod"});
        return core;
    }

    @Test
    public void loadModulesRunsThePhasesInOrderAndDropsFailingModules() throws Exception
    {
        Core core = loaded();
        // BadMod's initialize throws before it logs anything, so each phase appears once, from
        // LogMod alone, followed by the Core's init-completed event.
        assertEquals("[initialize, registerDSTypes, registerPopupTypes, addMenus, addEvtHandlers, "
                     + "addDSInstances, getFromCore, initCompleted, core.event.CoreInitCompletedEvt]",
                     _log.toString());
        assertTrue(core.getModule(LogMod.class.getName()) instanceof LogMod);
        try
        {
            core.getModule(BadMod.class.getName());
            fail();
        }
        catch (InvalidModuleNameXcp expected) {}
    }

    @Test
    public void aDroppedModuleKeepsNoHandlersNorMenus() throws Exception
    {
        _log.clear();
        Core core = new Core(null);
        core.loadModules(new String[] {LateBadMod.class.getName()});
        // With LateBadMod as the only module, its log handler is never reached, and a window built
        // afterwards has no menus even though addMenus ran.
        assertFalse(_log.contains("core.event.CoreInitCompletedEvt"));
        TestWnd wnd = new TestWnd(core);
        wnd.init(false);
        assertEquals(0, wnd._menuBar.getMenuCount());
        core.destroyWnd(wnd);
    }

    @Test
    public void moduleEventsReachHandlersByPriorityAndFailuresAreCollected() throws Exception
    {
        Core core = new Core(null);
        Recorder r = new Recorder();
        // Registered out of priority order so that the log shows Core sorting them: 5, then the
        // two at 20, then 30; fail logs nothing because it throws.
        core.registerForModuleEvt(null, new RequestEvt(), r, "third", 30);
        core.registerForModuleEvt(null, new RequestEvt(), r, "fail", 20);
        core.registerForModuleEvt(null, new RequestEvt(), r, "second", 20);
        core.registerForModuleEvt(null, new RequestEvt(), r, "first", 5);
        core.registerForModuleEvt(null, new ReplyEvt(), r, "first", 5);
        _log.clear();
        try
        {
            core.postModuleEvt(new RequestEvt(null));
            fail();
        }
        catch (EvtHandlersFailedXcp xcp)
        {
            // The exception from fail does not stop second and third from running; it is gathered
            // and thrown as one EvtHandlersFailedXcp holding a single exception.
            assertEquals(1, xcp.getXcps().size());
        }
        assertEquals("[first, second, third]", _log.toString());
        try
        {
            core.registerForModuleEvt(null, new ReplyEvt(), r, "third", 1);
            fail("third takes no ReplyEvt");
        }
        catch (InvalidParameterXcp expected) {}
    }

    @Test
    public void interceptorsTakeEventsUntilTheyPassThemOn() throws Exception
    {
        Core core = new Core(null);
        Recorder r = new Recorder();
        core.registerForModuleEvt(null, new ReplyEvt(), r, "first", 17);
        // Both are at priority 17: the plain post reaches only the interceptor and the bypassing
        // post reaches only first, which gives two entries, not three.
        core.registerInterceptorForModuleEvt(null, new ReplyEvt(), r, "intercept", 17);
        _log.clear();
        core.postModuleEvt(new ReplyEvt(null));
        core.postModuleEvtBypassInterceptors(new ReplyEvt(null));
        assertEquals("[intercept, first]", _log.toString());
    }

    @Test
    public void eventSynchronizerGetsTheReplyOrTimesOut() throws Exception
    {
        Core core = loaded();
        Module mod = core.getModule(LogMod.class.getName());
        EventSynchronizer sync = new EventSynchronizer(core, mod);
        RequestEvt req = new RequestEvt(mod);
        sync.addEventToPost(req);
        sync.addExpectedReplyEvent(new ReplyEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0L, 17);
        assertTrue(sync.getReplyEvent() instanceof ReplyEvt);
        // The reply comes from LogMod.answer, and getOriginatingEvt links it back to the very
        // request that was posted.
        assertSame(req, sync.getReplyEvent().getOriginatingEvt());

        sync.reset();
        sync.addEventToPost(new ReplyEvt(mod));
        sync.addExpectedReplyEvent(new RequestEvt());
        // No handler answers a ReplyEvt with a RequestEvt, so the wait ends at the timeout with
        // NoReplyEvtXcp and leaves no reply event behind.
        sync.setTimeout(1);
        try
        {
            sync.go(0L, 17);
            fail();
        }
        catch (NoReplyEvtXcp expected) {}
        assertNull(sync.getReplyEvent());
    }

    @Test(timeout = 10000)
    public void eventSynchronizerStopsWaitingWhenTheHandlersFail() throws Exception
    {
        Core core = loaded();
        Module mod = core.getModule(LogMod.class.getName());
        // This failing handler makes posting the ReplyEvt fail; go is expected to give up with
        // NoReplyEvtXcp rather than wait, and the 10 s JUnit limit turns a hang into a test
        // failure.
        core.registerForModuleEvt(mod, new ReplyEvt(), new Recorder(), "fail", 17);
        EventSynchronizer sync = new EventSynchronizer(core, mod);
        sync.addEventToPost(new ReplyEvt(mod));
        sync.addExpectedReplyEvent(new RequestEvt());
        sync.setTimeout(-1);
        try
        {
            sync.go(0L, 17);
            fail();
        }
        catch (NoReplyEvtXcp expected) {}
    }

    @Test
    public void windowMenusShowWhatModulesAddAndReachTheirHandlers() throws Exception
    {
        final Core core = loaded();
        Recorder r = new Recorder();
        Module mod = core.getModule(LogMod.class.getName());
        // The trailing slash here, absent from the path in addMenus, still names the same item,
        // since the click below reaches this handler.
        core.registerForWndMenuItemEvt(mod, "TestWnd", "File/Import/Thing/", new MenuItemChosenEvt(), r, "chosen", 17);
        core.registerForWndEvt(mod, "TestWnd", new WndClosedEvt(), r, "closed", 17);
        TestWnd wnd = new TestWnd(core);
        wnd.init(false);
        // the owner's menu comes later and takes its place and label
        core.addWndMenu(mod, "TestWnd", "Edit", new MenuParams("Edit", 2));
        core.addWndMenu(mod, "TestWnd", "File", new MenuParams("File", 1));
        try
        {
            core.addWndMenu(mod, "TestWnd", "File", new MenuParams("File", 1));
            fail();
        }
        catch (InvalidParameterXcp expected) {}
        JMenu file = wnd._menuBar.getMenu(0);
        assertEquals("File", file.getText());
        assertEquals("Edit", wnd._menuBar.getMenu(1).getText());
        // addMenus built an Import submenu from the path; Thing is the first item of Import, and
        // Import is the first item of File.
        JMenuItem thing = ((JMenu)file.getItem(0)).getItem(0);
        assertEquals("Thing", thing.getText());

        // the vote given on registering greys the item out until the module votes for it
        core.registerForWndMenuItemEnableVoting(mod, "TestWnd", "File/Import/Thing", false);
        wnd.init(false);
        // The item is fetched again after init rebuilds the menus with the new false vote; the
        // later true vote from the module enables this same item in place.
        final JMenuItem rebuilt = ((JMenu)wnd._menuBar.getMenu(0).getItem(0)).getItem(0);
        assertFalse(rebuilt.isEnabled());
        wnd.setMenuItemEnableVote(mod, "File/Import/Thing", true);
        assertTrue(rebuilt.isEnabled());

        _log.clear();
        // The click runs on the event thread through invokeAndWait, and the log is polled for up
        // to 5 s; the expected entry lacks the " on the event thread" suffix, so the handler runs
        // on another thread.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { rebuilt.doClick(); } });
        for (int i = 0; i < 50 && _log.isEmpty(); i++)
            Thread.sleep(100);
        assertEquals("[File/Import/Thing@TestWnd]", _log.toString());

        // destroyWnd takes the window out of its type's list and sends WndClosedEvt to closed;
        // destroying the same window again throws InvalidWndXcp.
        assertSame(wnd, core.getAllWndInstances("TestWnd").nextElement());
        core.destroyWnd(wnd);
        assertFalse(core.getAllWndInstances("TestWnd").hasMoreElements());
        assertEquals("closed TestWnd", _log.lastElement());
        try
        {
            core.destroyWnd(wnd);
            fail();
        }
        catch (InvalidWndXcp expected) {}
    }

    @Test
    public void popupsVoteOnOpeningAndPostTheirItems() throws Exception
    {
        Core core = new Core(null);
        Recorder r = new Recorder();
        core.addPopupMenuItem(null, "TestPopup", "Open", new MenuItemParams("Open", 1));
        core.registerForPopupEvt(null, "TestPopup", new PopupOpeningEvt(), r, "opening", 17);
        core.registerForPopupMenuItemEvt(null, "TestPopup", "Open", new MenuItemChosenEvt(), r, "chosen", 17);
        TestWnd wnd = new TestWnd(core);
        JPanel comp = new JPanel();
        wnd.getContentPane().add(comp);
        wnd.setVisible(true);
        // Showing the popup sends PopupOpeningEvt to opening, whose false vote leaves Open
        // disabled; the selected path's first element is the popup, and its first child is Open.
        CorePopup popup = core.createPopup(wnd, null, "TestPopup", comp);
        popup.show(comp, 0, 0);
        JMenuItem open = (JMenuItem)((java.awt.Container)MenuSelectionManager.defaultManager()
                                     .getSelectedPath()[0].getComponent()).getComponent(0);
        assertFalse(open.isEnabled());
        _log.clear();
        // Posting the item's event directly, without a click, reaches chosen before this call
        // returns, so the log is checked at once with no polling.
        popup.postMenuItemEvt("Open", new MenuItemChosenEvt());
        assertEquals("[Open@TestPopup]", _log.toString());
        assertSame(wnd, popup.getComponentsWindow());
        core.destroyWnd(wnd);
    }

    @Test
    public void closingTheLastWindowTerminatesUnlessAModuleRefuses() throws Exception
    {
        Core core = loaded();
        LogMod mod = (LogMod)core.getModule(LogMod.class.getName());
        TestWnd wnd = new TestWnd(core);
        mod._ok = false;
        _log.clear();
        // Closing the only window asks the module okToTerminate first; a false answer stops there
        // and the window remains.
        wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING));
        assertEquals("[okToTerminate]", _log.toString());
        assertTrue(core.getAllWndInstances("TestWnd").hasMoreElements());
        mod._ok = true;
        _log.clear();
        wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING));
        // With a true answer, the two cleanup phases follow in order, and after waitForTermination
        // no TestWnd is left.
        assertEquals("[okToTerminate, preliminaryCleanup, finalCleanup]", _log.toString());
        core.waitForTermination();
        assertFalse(core.getAllWndInstances("TestWnd").hasMoreElements());
    }
}
