package core.base;

import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.jar.JarFile;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The framework of the client. The Core loads the modules and runs their lifecycle (see
 * {@link Module}), holds the application settings, keeps the windows, the menus of the window and
 * popup types, and delivers events to the handlers that modules register.
 *
 * <h3>Handlers</h3>
 * A handler is a public method of the handler object, named by a string, with one parameter whose
 * type the event is an instance of. The Core calls it by reflection. A registration names an event
 * class through a template instance; an event reaches the handlers registered for its own class,
 * and a module event those registered for the classes it extends too.
 * The handlers of one event run on the posting thread in the order of their priority, the lower
 * number first, and in the order of registration within one priority. A handler that throws does
 * not stop the others; the post then throws EvtHandlersFailedXcp. The menu items of windows and
 * popups post the user's choices on a thread of the Core's own, one after another in the order
 * chosen, so that their handlers may wait for other threads, show progress and open modal dialogs
 * while the windows go on painting.
 *
 * <h3>Interceptors</h3>
 * While an interceptor is registered for a module event class, postModuleEvt delivers the events
 * of that class to the interceptors alone; an interceptor passes an event on to the handlers with
 * postModuleEvtBypassInterceptors.
 *
 * <h3>Window and popup types</h3>
 * A type is a name, such as "CMapWnd" or "CMapWndConceptPopup". Types need no registration: menus,
 * menu items and handlers may be added for a type in any phase and in any order, before or after
 * the module that owns the type has loaded and before or after a window of the type exists. An
 * open window shows menus added later. Menu paths are item ids joined by '/'; a menu that a
 * deeper path implies shows its id as its label until a module adds it with addWndMenu, which
 * gives it its label, position and mnemonic. The owner of a window type adds its menus and the
 * window events' handlers in addMenus and addEvtHandlers like any other module.
 *
 * <h3>Enable voting</h3>
 * Modules vote on the items of a window or popup with setMenuItemEnableVote; an item is enabled
 * unless a vote for it is false. A module that registers with registerForWndMenuItemEnableVoting
 * or registerForPopupMenuItemEnableVoting casts the vote it gives there in every window or popup
 * of the type until it votes otherwise in one (false greys the item out until then).
 */
public class Core
{
    /** Keys of the registration table and of the menu trees. */
    private static final String MODULE = "M\t", INTERCEPTOR = "I\t", WND = "W\t", WND_MENU = "WM\t",
        POPUP = "P\t", POPUP_MENU = "PM\t";

    private AppSettings _appSettings;

    /** The loaded modules, in load order. */
    private Vector _modules = new Vector();

    /** Registration key to a Vector of Registration. */
    private Hashtable _handlers = new Hashtable();

    /** WND or POPUP plus type to the root MenuNode of that type. */
    private Hashtable _menus = new Hashtable();

    /** Menu tree key plus '\t' plus path to the votes cast on registering: Module to Boolean. */
    private Hashtable _registeredVotes = new Hashtable();

    /** The windows, in creation order. */
    private Vector _wnds = new Vector();

    private long _nextSeq;

    /** The module event being delivered on each thread. */
    private ThreadLocal _delivering = new ThreadLocal();

    private boolean _terminated;

    private boolean _terminating;

    /** Posts the user's menu choices, in order, off the event thread. */
    private ExecutorService _menuChoices = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, "Core menu choices");
                t.setDaemon(true);
                return t;
            }
        });

    public Core(AppSettings appSettings)
    {
        _appSettings = appSettings;
    }

    /**
     * Returns the settings the Core was created with.
     */
    public AppSettings getAppSettings()
    {
        return _appSettings;
    }

    //
    // Modules
    //

    /**
     * Returns the names of the classes beside this one, in the same folder tree or jar, that
     * implement Module and are public and concrete with a public no-argument constructor, sorted.
     */
    public static String[] findModuleClasses() throws Exception
    {
        File src = new File(Core.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Vector names = new Vector();
        if (src.isDirectory())
        {
            listClasses(src, "", names);
        }
        else
        {
            JarFile jar = new JarFile(src);
            for (Enumeration e = jar.entries(); e.hasMoreElements(); )
            {
                names.add(((java.util.zip.ZipEntry)e.nextElement()).getName());
            }
            jar.close();
        }
        Vector modules = new Vector();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.elementAt(i);
            if (!name.endsWith(".class") || name.indexOf('$') >= 0)
                continue;
            name = name.substring(0, name.length() - 6).replace('/', '.');
            try
            {
                Class c = Class.forName(name, false, Core.class.getClassLoader());
                if (Module.class.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers())
                    && !Modifier.isAbstract(c.getModifiers())
                    && Modifier.isPublic(c.getConstructor(new Class[0]).getModifiers()))
                    modules.add(name);
            }
            catch (Throwable t)
            {
                // not a loadable module class
            }
        }
        Collections.sort(modules);
        return (String[])modules.toArray(new String[modules.size()]);
    }

    private static void listClasses(File dir, String prefix, Vector names)
    {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].isDirectory())
                listClasses(files[i], prefix + files[i].getName() + "/", names);
            else
                names.add(prefix + files[i].getName());
        }
    }

    /**
     * Creates the modules of the named classes through their public no-argument constructors and
     * runs the lifecycle: each phase for all modules, in the order given, before the next phase.
     * A module that cannot be created or whose phase throws is reported and dropped. Posts
     * CoreInitCompletedEvt at the end.
     */
    public void loadModules(String[] classNames)
    {
        for (int i = 0; i < classNames.length; i++)
        {
            try
            {
                _modules.add((Module)Class.forName(classNames[i]).getConstructor(new Class[0])
                             .newInstance(new Object[0]));
                System.out.println("Core::loadModules: created module " + classNames[i]);
            }
            catch (Throwable t)
            {
                System.out.println("Core::loadModules: could not create module " + classNames[i]);
                t.printStackTrace();
            }
        }
        for (int phase = 0; phase < 8; phase++)
        {
            Module[] modules = getModules();
            for (int i = 0; i < modules.length; i++)
            {
                Module m = modules[i];
                try
                {
                    switch (phase)
                    {
                        case 0: m.initialize(this); break;
                        case 1: m.registerDSTypes(); break;
                        case 2: m.registerPopupTypes(); break;
                        case 3: m.addMenus(); break;
                        case 4: m.addEvtHandlers(); break;
                        case 5: m.addDSInstances(); break;
                        case 6: m.getFromCore(); break;
                        default: m.initCompleted();
                    }
                }
                catch (Throwable t)
                {
                    System.out.println("Core::loadModules: module " + m.getClass().getName() +
                                       " failed in phase " + phase + " and is dropped");
                    t.printStackTrace();
                    _modules.remove(m);
                    removeRegistrations(m);
                }
            }
        }
        try
        {
            postModuleEvt(new CoreInitCompletedEvt());
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Removes the handlers, the menus and items and the registered votes of a dropped module.
     */
    private void removeRegistrations(Module owner)
    {
        CoreWnd[] wnds;
        synchronized (this)
        {
            for (Enumeration e = _handlers.elements(); e.hasMoreElements(); )
            {
                Vector v = (Vector)e.nextElement();
                for (int i = v.size() - 1; i >= 0; i--)
                {
                    if (((Registration)v.elementAt(i))._owner == owner)
                        v.removeElementAt(i);
                }
            }
            for (Enumeration e = _menus.elements(); e.hasMoreElements(); )
                removeMenuNodes((MenuNode)e.nextElement(), owner);
            for (Enumeration e = _registeredVotes.elements(); e.hasMoreElements(); )
                ((Hashtable)e.nextElement()).remove(owner);
            wnds = (CoreWnd[])_wnds.toArray(new CoreWnd[_wnds.size()]);
        }
        for (int i = 0; i < wnds.length; i++)
            wnds[i].buildMenuBar();
    }

    /**
     * Removes under the node the menus and items that the owner added, and the menus that only
     * their items implied, except the menus that still hold items of other modules.
     */
    private static void removeMenuNodes(MenuNode node, Module owner)
    {
        for (int i = node._children.size() - 1; i >= 0; i--)
        {
            MenuNode child = (MenuNode)node._children.elementAt(i);
            removeMenuNodes(child, owner);
            if ((child._owner == owner || !child._added) && child._children.isEmpty())
                node._children.removeElementAt(i);
        }
    }

    private synchronized Module[] getModules()
    {
        return (Module[])_modules.toArray(new Module[_modules.size()]);
    }

    /**
     * Returns the loaded module of the fully qualified class name.
     */
    public Module getModule(String className) throws InvalidModuleNameXcp
    {
        Module[] modules = getModules();
        for (int i = 0; i < modules.length; i++)
        {
            if (modules[i].getClass().getName().equals(className))
                return modules[i];
        }
        throw new InvalidModuleNameXcp(className);
    }

    /**
     * Ends the Core: if every module agrees (okToTerminate), runs preliminaryCleanup and then
     * finalCleanup on all of them, disposes the windows and wakes waitForTermination.
     *
     * @return false if a module refused or another call is ending the Core; true once the Core
     *         has terminated
     */
    public boolean terminate()
    {
        synchronized (this)
        {
            if (_terminated)
                return true;
            if (_terminating)
                return false;
            _terminating = true;
        }
        Module[] modules = getModules();
        for (int i = 0; i < modules.length; i++)
        {
            if (!modules[i].okToTerminate())
            {
                synchronized (this)
                {
                    _terminating = false;
                }
                return false;
            }
        }
        for (int i = 0; i < modules.length; i++)
        {
            try
            {
                modules[i].preliminaryCleanup();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        for (int i = 0; i < modules.length; i++)
        {
            try
            {
                modules[i].finalCleanup();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        CoreWnd[] wnds;
        synchronized (this)
        {
            wnds = (CoreWnd[])_wnds.toArray(new CoreWnd[_wnds.size()]);
            _wnds.clear();
            _terminated = true;
            notifyAll();
        }
        for (int i = 0; i < wnds.length; i++)
            wnds[i].dispose();
        return true;
    }

    /**
     * Waits until terminate has ended the Core.
     */
    public synchronized void waitForTermination() throws InterruptedException
    {
        while (!_terminated)
            wait();
    }

    //
    // Registration and delivery of events
    //

    /** A handler registered for the events under one key. */
    private static class Registration
    {
        Module _owner;
        Object _handler;
        Method _method;
        int _priority;
        long _seq;
    }

    private void register(String key, Module owner, Object template, Object handler,
                          String method, int priority) throws InvalidParameterXcp
    {
        if (template == null || handler == null || method == null)
            throw new InvalidParameterXcp("null template, handler or method for " + key);
        Registration r = new Registration();
        r._owner = owner;
        r._handler = handler;
        r._priority = priority;
        Method[] methods = handler.getClass().getMethods();
        for (int i = 0; i < methods.length && r._method == null; i++)
        {
            Class[] params = methods[i].getParameterTypes();
            if (methods[i].getName().equals(method) && params.length == 1
                && params[0].isAssignableFrom(template.getClass()))
                r._method = methods[i];
        }
        if (r._method == null)
            throw new InvalidParameterXcp("no public method " + method + "(" +
                                          template.getClass().getName() + ") in " +
                                          handler.getClass().getName());
        r._method.setAccessible(true);
        synchronized (this)
        {
            r._seq = _nextSeq++;
            Vector v = (Vector)_handlers.get(key);
            if (v == null)
                _handlers.put(key, v = new Vector());
            v.add(r);
        }
    }

    /**
     * Removes every registration of the handler object.
     */
    public synchronized void removeHandler(Object handler)
    {
        for (Enumeration e = _handlers.elements(); e.hasMoreElements(); )
        {
            Vector v = (Vector)e.nextElement();
            for (int i = v.size() - 1; i >= 0; i--)
            {
                if (((Registration)v.elementAt(i))._handler == handler)
                    v.removeElementAt(i);
            }
        }
    }

    /**
     * The handlers registered under the key, in the order they run; for a module event, with
     * those registered for the classes it extends.
     */
    private synchronized Registration[] getHandlers(String key, BaseEvt evt)
    {
        Vector v = new Vector();
        for (Class c = evt == null ? null : evt.getClass(); c != null && ModuleEvt.class.isAssignableFrom(c)
                 && key.startsWith(MODULE); c = c.getSuperclass())
        {
            if (_handlers.get(MODULE + "\t" + c.getName()) != null)
                v.addAll((Vector)_handlers.get(MODULE + "\t" + c.getName()));
        }
        if (v.isEmpty() && _handlers.get(key) != null)
            v.addAll((Vector)_handlers.get(key));
        Registration[] regs = (Registration[])v.toArray(new Registration[v.size()]);
        Arrays.sort(regs, new Comparator()
            {
                public int compare(Object a, Object b)
                {
                    Registration ra = (Registration)a, rb = (Registration)b;
                    if (ra._priority != rb._priority)
                        return ra._priority < rb._priority ? -1 : 1;
                    return ra._seq < rb._seq ? -1 : (ra._seq == rb._seq ? 0 : 1);
                }
            });
        return regs;
    }

    /**
     * Calls the handlers registered under the key, in priority order.
     */
    private void deliver(String key, BaseEvt evt) throws EvtHandlersFailedXcp
    {
        Registration[] regs = getHandlers(key, evt);
        Vector xcps = new Vector();
        StringBuffer failures = new StringBuffer();
        for (int i = 0; i < regs.length; i++)
        {
            try
            {
                regs[i]._method.invoke(regs[i]._handler, new Object[] {evt});
            }
            catch (Throwable t)
            {
                if (t instanceof InvocationTargetException)
                    t = ((InvocationTargetException)t).getTargetException();
                xcps.add(t instanceof Exception ? (Exception)t : new Exception(t));
                failures.append("\n  ").append(regs[i]._handler.getClass().getName()).append('.')
                    .append(regs[i]._method.getName()).append(": ").append(t);
            }
        }
        if (!xcps.isEmpty())
            throw new EvtHandlersFailedXcp("handlers of " + evt.getClass().getName() + " failed:" +
                                           failures, xcps);
    }

    private static String keyOf(String kind, String type, Object evtOrPath)
    {
        return kind + type + "\t" + (evtOrPath instanceof String ? normalize((String)evtOrPath)
                                     : evtOrPath.getClass().getName());
    }

    /**
     * Strips empty segments, such as a trailing '/', from a menu path.
     */
    static String normalize(String path)
    {
        StringBuffer sb = new StringBuffer();
        for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens(); )
        {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(st.nextToken());
        }
        return sb.toString();
    }

    //
    // Module events
    //

    /**
     * Registers a handler for the module events of the template's class.
     */
    public void registerForModuleEvt(Module owner, ModuleEvt template, Object handler,
                                     String method, int priority) throws InvalidParameterXcp
    {
        register(keyOf(MODULE, "", template), owner, template, handler, method, priority);
    }

    /**
     * Registers an interceptor for the module events of the template's class.
     */
    public void registerInterceptorForModuleEvt(Module owner, ModuleEvt template, Object handler,
                                                String method, int priority)
        throws InvalidParameterXcp
    {
        register(keyOf(INTERCEPTOR, "", template), owner, template, handler, method, priority);
    }

    /**
     * Posts a module event: to the interceptors of its class if there are any, else to its
     * handlers.
     */
    public void postModuleEvt(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null)
            throw new InvalidParameterXcp("null event");
        String key = keyOf(INTERCEPTOR, "", evt);
        if (getHandlers(key, null).length > 0)
            deliverModuleEvt(key, evt);
        else
            deliverModuleEvt(keyOf(MODULE, "", evt), evt);
    }

    /**
     * Delivers a module event; one posted by a handler of another gets that one as its
     * originating event.
     */
    private void deliverModuleEvt(String key, ModuleEvt evt) throws EvtHandlersFailedXcp
    {
        ModuleEvt current = (ModuleEvt)_delivering.get();
        if (evt.getOriginatingEvt() == null && current != null && current != evt)
            evt.setOriginatingEvt(current);
        _delivering.set(evt);
        try
        {
            deliver(key, evt);
        }
        finally
        {
            _delivering.set(current);
        }
    }

    /**
     * Posts a module event to its handlers, passing over the interceptors.
     */
    public void postModuleEvtBypassInterceptors(ModuleEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null)
            throw new InvalidParameterXcp("null event");
        deliverModuleEvt(keyOf(MODULE, "", evt), evt);
    }

    //
    // Windows
    //

    synchronized void addWnd(CoreWnd wnd)
    {
        _wnds.add(wnd);
    }

    /**
     * Registers a handler for the window events of the template's class on windows of the type.
     */
    public void registerForWndEvt(Module owner, String wndType, WndEvt template, Object handler,
                                  String method, int priority) throws InvalidParameterXcp
    {
        register(keyOf(WND, wndType, template), owner, template, handler, method, priority);
    }

    /**
     * Posts a window event about the window to the handlers registered for the window's type.
     * Windows post from their own listeners, so the failures of the handlers are reported here.
     */
    public void postWndEvt(CoreWnd wnd, WndEvt evt)
    {
        evt._coreWnd = wnd;
        try
        {
            deliver(keyOf(WND, wnd.getContainerType(), evt), evt);
        }
        catch (EvtHandlersFailedXcp xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Returns the windows of the type that have not been destroyed.
     */
    public synchronized Enumeration getAllWndInstances(String wndType)
    {
        Vector v = new Vector();
        for (int i = 0; i < _wnds.size(); i++)
        {
            CoreWnd w = (CoreWnd)_wnds.elementAt(i);
            if (w.getContainerType().equals(wndType))
                v.add(w);
        }
        return v.elements();
    }

    /**
     * Removes the window, posts WndClosedEvt about it and disposes it.
     */
    public void destroyWnd(CoreWnd wnd) throws InvalidParameterXcp, InvalidWndXcp
    {
        if (wnd == null)
            throw new InvalidParameterXcp("null window");
        synchronized (this)
        {
            if (!_wnds.remove(wnd))
                throw new InvalidWndXcp(wnd.getTitle());
        }
        postWndEvt(wnd, new WndClosedEvt(wnd));
        wnd.dispose();
    }

    synchronized int getWndCount()
    {
        return _wnds.size();
    }

    //
    // Menus of windows and popups
    //

    /** A menu or an item of a window or popup type. */
    static class MenuNode
    {
        String _id;
        String _label;
        int _pos = Integer.MAX_VALUE;
        int _mnemonic;
        javax.swing.KeyStroke _accelerator;
        boolean _isMenu;
        boolean _added;
        Module _owner;
        Vector _children = new Vector();

        MenuNode(String id)
        {
            _id = id;
            _label = id;
        }
    }

    /**
     * Finds or makes the node of the path in the tree under the key.
     */
    private MenuNode getNode(String treeKey, String path)
    {
        MenuNode node = (MenuNode)_menus.get(treeKey);
        if (node == null)
            _menus.put(treeKey, node = new MenuNode(""));
        for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens(); )
        {
            String id = st.nextToken();
            MenuNode child = null;
            for (int i = 0; i < node._children.size() && child == null; i++)
            {
                if (((MenuNode)node._children.elementAt(i))._id.equals(id))
                    child = (MenuNode)node._children.elementAt(i);
            }
            if (child == null)
                node._children.add(child = new MenuNode(id));
            node._isMenu = true;
            node = child;
        }
        return node;
    }

    private void addMenuNode(Module owner, String treeKey, String path, String label, int pos,
                             int mnemonic, javax.swing.KeyStroke accelerator, boolean isMenu)
        throws InvalidParameterXcp
    {
        if (path == null || normalize(path).length() == 0 || label == null)
            throw new InvalidParameterXcp("empty menu path or label");
        synchronized (this)
        {
            MenuNode node = getNode(treeKey, path);
            if (node._added)
                throw new InvalidParameterXcp(treeKey.substring(treeKey.indexOf('\t') + 1) + " already has " +
                                              path);
            node._added = true;
            node._owner = owner;
            node._label = label;
            node._pos = pos;
            node._mnemonic = mnemonic;
            node._accelerator = accelerator;
            node._isMenu |= isMenu;
        }
        if (treeKey.startsWith(WND))
        {
            for (Enumeration e = getAllWndInstances(treeKey.substring(WND.length()));
                 e.hasMoreElements(); )
                ((CoreWnd)e.nextElement()).buildMenuBar();
        }
    }

    /**
     * Adds a menu to the menu bar of the windows of the type.
     *
     * @param path the ids of the parent menus and of the menu, joined by '/'
     * @throws InvalidParameterXcp if a module has added the path already
     */
    public void addWndMenu(Module owner, String wndType, String path, MenuParams params)
        throws InvalidParameterXcp
    {
        addMenuNode(owner, WND + wndType, path, params._label, params._pos, params._mnemonic, null,
                    true);
    }

    /**
     * Adds a menu item to the menu bar of the windows of the type.
     *
     * @param path the ids of the parent menus and of the item, joined by '/'
     * @throws InvalidParameterXcp if a module has added the path already
     */
    public void addWndMenuItem(Module owner, String wndType, String path, MenuItemParams params)
        throws InvalidParameterXcp
    {
        addMenuNode(owner, WND + wndType, path, params._label, params._pos, 0, params._accelerator,
                    false);
    }

    /**
     * Adds an item to the popups of the type.
     */
    public void addPopupMenuItem(Module owner, String popupType, String item, MenuItemParams params)
        throws InvalidParameterXcp
    {
        addMenuNode(owner, POPUP + popupType, item, params._label, params._pos, 0,
                    params._accelerator, false);
    }

    /**
     * Registers a handler for the choice of the item at the path in windows of the type.
     */
    public void registerForWndMenuItemEvt(Module owner, String wndType, String path,
                                          MenuItemChosenEvt template, Object handler,
                                          String method, int priority) throws InvalidParameterXcp
    {
        register(keyOf(WND_MENU, wndType, path), owner, template, handler, method, priority);
    }

    /**
     * Registers a handler for the choice of the item in popups of the type.
     */
    public void registerForPopupMenuItemEvt(Module owner, String popupType, String item,
                                            MenuItemChosenEvt template, Object handler,
                                            String method, int priority) throws InvalidParameterXcp
    {
        register(keyOf(POPUP_MENU, popupType, item), owner, template, handler, method, priority);
    }

    /**
     * Registers a handler for the opening of popups of the type.
     */
    public void registerForPopupEvt(Module owner, String popupType, PopupOpeningEvt template,
                                    Object handler, String method, int priority)
        throws InvalidParameterXcp
    {
        register(keyOf(POPUP, popupType, template), owner, template, handler, method, priority);
    }

    /**
     * Casts the owner's vote for the item at the path in every window of the type.
     */
    public void registerForWndMenuItemEnableVoting(Module owner, String wndType, String path,
                                                   boolean voting)
    {
        setVoting(owner, WND + wndType, path, voting);
    }

    /**
     * Casts the owner's vote for the item in every popup of the type.
     */
    public void registerForPopupMenuItemEnableVoting(Module owner, String popupType, String item,
                                                     boolean voting)
    {
        setVoting(owner, POPUP + popupType, item, voting);
    }

    private void setVoting(Module owner, String treeKey, String path, boolean voting)
    {
        String key = treeKey + "\t" + normalize(path);
        Hashtable v = (Hashtable)_registeredVotes.get(key);
        if (v == null)
            _registeredVotes.put(key, v = new Hashtable());
        v.put(owner == null ? (Object)this : owner, Boolean.valueOf(voting));
    }

    /**
     * Tells whether an item is enabled under the votes cast for it in one container.
     *
     * @param votes the votes on the container's items: path to a Hashtable of Module to Boolean
     */
    boolean isEnabled(boolean isPopup, String type, String path, Hashtable votes)
    {
        path = normalize(path);
        Hashtable v = new Hashtable(), registered = (Hashtable)_registeredVotes.get((isPopup ? POPUP : WND)
            + type + "\t" + path);
        if (registered != null)
            v.putAll(registered);
        if (votes.get(path) != null)
            v.putAll((Hashtable)votes.get(path));
        return !v.contains(Boolean.FALSE);
    }

    /**
     * Records a module's vote in a container's votes and returns the item's new state.
     */
    boolean castVote(boolean isPopup, String type, Module module, String path, boolean enable,
                     Hashtable votes)
    {
        path = normalize(path);
        synchronized (votes)
        {
            Hashtable v = (Hashtable)votes.get(path);
            if (v == null)
                votes.put(path, v = new Hashtable());
            v.put(module == null ? (Object)this : module, Boolean.valueOf(enable));
        }
        return isEnabled(isPopup, type, path, votes);
    }

    /**
     * Posts the choice of the item at the path of the window to the handlers registered for it.
     */
    public void postWndMenuItemEvt(CoreWnd wnd, String path, MenuItemChosenEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (wnd == null || path == null || evt == null)
            throw new InvalidParameterXcp("null window, path or event");
        evt.menuContainer = wnd;
        if (evt.menuSpec == null)
            evt.menuSpec = path;
        deliver(keyOf(WND_MENU, wnd.getContainerType(), path), evt);
    }

    void postPopupMenuItemEvt(CorePopup popup, String item, MenuItemChosenEvt evt)
        throws EvtHandlersFailedXcp
    {
        evt.menuContainer = popup;
        if (evt.menuSpec == null)
            evt.menuSpec = item;
        deliver(keyOf(POPUP_MENU, popup.getContainerType(), item), evt);
    }

    void postPopupOpeningEvt(CorePopup popup) throws EvtHandlersFailedXcp
    {
        deliver(keyOf(POPUP, popup.getContainerType(), PopupOpeningEvt.class.getName()),
                new PopupOpeningEvt(popup));
    }

    /**
     * Creates a popup of the type for the window.
     *
     * @param view the view of the window the popup is for
     * @param comp the component the popup is about
     */
    public CorePopup createPopup(CoreWnd wnd, Object view, String popupType, Component comp)
    {
        return new CorePopup(this, wnd, popupType, comp);
    }

    /**
     * Fills a menu bar or popup with the menus and items of a window or popup type, ordered by
     * position. Choosing an item posts its MenuItemChosenEvt on the thread of menu choices.
     *
     * @param items filled with path to JMenuItem
     * @param votes the container's votes: path to a Hashtable of Module to Boolean
     */
    void fillMenu(JComponent menu, boolean isPopup, String type, CoreMenuContainer container,
                  Hashtable items, Hashtable votes)
    {
        MenuNode root;
        synchronized (this)
        {
            root = (MenuNode)_menus.get((isPopup ? POPUP : WND) + type);
        }
        if (root != null)
            fillMenu(menu, root, "", isPopup, type, container, items, votes);
    }

    private void fillMenu(JComponent menu, MenuNode node, String prefix, final boolean isPopup,
                          String type, final CoreMenuContainer container, Hashtable items,
                          Hashtable votes)
    {
        Vector children;
        synchronized (this)
        {
            children = new Vector(node._children);
        }
        Collections.sort(children, new Comparator()
            {
                public int compare(Object a, Object b)
                {
                    int pa = ((MenuNode)a)._pos, pb = ((MenuNode)b)._pos;
                    return pa < pb ? -1 : (pa == pb ? 0 : 1);
                }
            });
        for (int i = 0; i < children.size(); i++)
        {
            MenuNode child = (MenuNode)children.elementAt(i);
            final String path = prefix + child._id;
            JMenuItem item;
            if (child._isMenu)
            {
                item = new JMenu(child._label);
                fillMenu(item, child, path + "/", isPopup, type, container, items, votes);
            }
            else
            {
                item = new JMenuItem(child._label);
                item.setAccelerator(child._accelerator);
                item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            _menuChoices.execute(new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            if (isPopup)
                                                postPopupMenuItemEvt((CorePopup)container, path,
                                                                     new MenuItemChosenEvt());
                                            else
                                                postWndMenuItemEvt((CoreWnd)container, path,
                                                                   new MenuItemChosenEvt());
                                        }
                                        catch (Exception xcp)
                                        {
                                            xcp.printStackTrace();
                                        }
                                    }
                                });
                        }
                    });
            }
            if (child._mnemonic != 0)
                item.setMnemonic(child._mnemonic);
            item.setEnabled(isEnabled(isPopup, type, path, votes));
            items.put(path, item);
            menu.add(item);
        }
    }
}
