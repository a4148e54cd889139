/*
 * Runs a full client in its own process and turns each line of standard input into one action on
 * its Swing interface or its server. It answers each line with one "> " line on standard output,
 * and a thrown error becomes "> failed" followed by the error. Opening a map sets the current
 * window that most later commands act on, and state reports that window as one line a driver can
 * search. Clicks and window closes are only queued on the event thread, so their effects show only
 * in later state answers. Buttons and other components are found by walking the component tree, by
 * name or by button text.
 */
package nlk.synCollab.client;

import core.base.Core;

import edu.cyverix.net.proxy.ProxyManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.resourceManager.ResourceManagerMod;
import nlk.synCollab.client.gui.CollaborationSidePanel;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * A client started as the program starts (settings, Core, every module), with the server
 * args[0] at 127.0.0.1:args[1] among its places, that a test drives a line at a time from its
 * standard input and that answers on its standard output ("> " lines). See the commands in
 * run ("read" tells the concepts of the map as its server keeps it).
 */
public class CollaborationTestClient
{
    /**
     * Shared by every command; _wnd is the window of the last open command and stays null until
     * one is found.
     */
    private static Core _core;
    private static ObjectId _serverId;
    private static CMapWnd _wnd;

    public static void main(String[] args) throws Exception
    {
        CMapSettings settings = CMapSettings.getCMapSettings();
        ProxyManager.init(settings);
        _core = new Core(settings);
        // Loads every module the Core finds, as the program does at start.
        _core.loadModules(Core.findModuleClasses());
        // another window, as the Views window would be, so that closing the map's doesn't end the client
        final CMapViewerMod viewer = (CMapViewerMod) _core.getModule(CMapViewerMod.class.getName());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                viewer.newMap(CMapViewerMod.CMAP_MIME_TYPE, "other", true);
            }
        });
        _serverId = new ObjectId(args[0]);
        ServerList.getServerList().put(_serverId, new ServerInfo("collab", "", "127.0.0.1", "127.0.0.1",
            Integer.parseInt(args[1]), args[0], new Vector(), "cmapV3"), false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            try
            {
                // Exactly one answer line per input line, so a driver can pair each command with
                // the next "> " line.
                System.out.println("> " + run(new StringTokenizer(line)));
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                System.out.println("> failed " + t);
            }
        }
        // End of input stops the process even while windows are open.
        System.exit(0);
    }

    private static String run(StringTokenizer st) throws Exception
    {
        String command = st.nextToken();
        final ResourceManagerMod rm = (ResourceManagerMod) _core.getModule(ResourceManagerMod.class.getName());
        final CMapViewerMod viewer = (CMapViewerMod) _core.getModule(CMapViewerMod.class.getName());
        if (command.equals("create"))
        {
            ConceptMap cm = CMapViewerMod.newConceptMap(CMapViewerMod.CMAP_MIME_TYPE, st.nextToken());
            // Saves the new map in the server's root folder and answers its resource id, which
            // open and read then take.
            ResourceInfo ri = rm.saveResource(_serverId, rm.getRootFolderInfo(_serverId).getResourceId(),
                                              cm.getResourceInfoRef(), cm, null);
            return ri.getResourceId().toString();
        }
        if (command.equals("open"))
        {
            final ObjectId resId = new ObjectId(st.nextToken());
            // Cleared first so an earlier window is not taken for the new one; the viewer is then
            // polled up to 100 times, 100 ms apart, and "opened" is answered either way.
            _wnd = null;
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    viewer.openResource(new ResourceReference(_serverId, null, resId));
                }
            });
            for (int i = 0; i < 100 && (_wnd = viewer.getCMapWnd(resId)) == null; i++)
                Thread.sleep(100);
            return "opened";
        }
        if (command.equals("click"))
        {
            String name = st.nextToken();
            AbstractButton button = null;
            // Up to 200 tries, 100 ms apart, over every showing window, matching a button by
            // component name or by its text.
            for (int i = 0; i < 200 && button == null; i++, Thread.sleep(100))
            {
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length && button == null; j++)
                    if (windows[j].isShowing())
                        button = (AbstractButton) find(windows[j], AbstractButton.class, name);
            }
            // An extra token, as in "click collaborate Bob", is typed into the "userId" field of
            // the button's own window before the click.
            if (st.hasMoreTokens())
                ((JTextField) find(SwingUtilities.getWindowAncestor(button), JTextField.class, "userId")).setText(st.nextToken());
            final AbstractButton b = button;
            // The click is queued, not awaited, so the answer comes before its effects.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    b.doClick();
                }
            });
            return "clicked " + name;
        }
        if (command.equals("state"))
        {
            final StringBuffer state = new StringBuffer();
            // Built on the event thread and awaited, so reading the components does not race with
            // Swing.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run()
                {
                    state.append(state());
                }
            });
            return state.toString();
        }
        if (command.equals("savechat"))
        {
            final File file = new File(st.nextToken());
            click("saveChat");
            JFileChooser chooser = null;
            // Waits up to 10 s for the file chooser that the saveChat click opens, then selects
            // and approves the file on the event thread.
            for (int i = 0; i < 100 && chooser == null; i++, Thread.sleep(100))
            {
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length && chooser == null; j++)
                    if (windows[j].isShowing())
                        chooser = (JFileChooser) find(windows[j], JFileChooser.class, null);
            }
            final JFileChooser fc = chooser;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run()
                {
                    fc.setSelectedFile(file);
                    fc.approveSelection();
                }
            });
            return "saved";
        }
        if (command.equals("chat"))
        {
            // The rest of the line is the text, so "chat hello Bob" sends "hello Bob".
            final String text = st.nextToken("\n").trim();
            final CollaborationSidePanel panel = (CollaborationSidePanel) find(_wnd, CollaborationSidePanel.class, null);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run()
                {
                    // The message goes into the second text area found in the panel, in
                    // depth-first order.
                    Vector areas = findAll(panel, JTextArea.class);
                    ((JTextArea) areas.elementAt(1)).setText(text);
                    ((AbstractButton) find(panel, AbstractButton.class, "sendButton")).doClick();
                }
            });
            return "sent";
        }
        if (command.equals("close"))
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // Closing is queued as a window event; any dialog it raises is answered by a
                    // later click.
                    _wnd.dispatchEvent(new WindowEvent(_wnd, WindowEvent.WINDOW_CLOSING));
                }
            });
            return "closing";
        }
        if (command.equals("read"))
        {
            // Reads the map as the server stores it, not as a window shows it; labels are sorted,
            // as "stored=[Moon, Star]".
            ConceptMap cm = (ConceptMap) rm.getResourceReader(_serverId, new ObjectId(st.nextToken())).readResource();
            TreeSet labels = new TreeSet();
            for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements(); )
                labels.add(((Concept) e.nextElement()).getLabel());
            return "stored=" + labels;
        }
        if (command.equals("Send") || command.equals("Receive") || command.equals("Save"))
        {
            // These buttons are looked for only in the current window, with no retry.
            click(command);
            return "toggled " + command;
        }
        final CMapComponent cmc = _wnd.getCMapComponentInFocus();
        final CMapEvt evt;
        if (command.equals("add"))
        {
            GraphicalConcept gc = new GraphicalConcept(new Concept(st.nextToken()));
            gc.setX(Integer.parseInt(st.nextToken()));
            gc.setY(Integer.parseInt(st.nextToken()));
            evt = new CMapAddConceptEvt(viewer);
            evt._ge = gc;
            ((CMapAddConceptEvt) evt)._bTransient = st.hasMoreTokens(); // "add <label> <x> <y> transient"
        }
        else if (command.equals("draw"))
        {
            // Lays a 40 by 30 image, all black as a new RGB image is, over the map; posted on this
            // thread and answered at once.
            cmc.post(new DrawingUpdateEvent(viewer, new ImageIcon(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)), cmc));
            return "drawn";
        }
        else
        {
            // Every other command names a node by its label; one that is neither label nor move
            // deletes it, as "delete Moon", and an unknown label answers "failed".
            GraphicalEntity ge = node(cmc, st.nextToken());
            if (command.equals("label"))
            {
                evt = new CMapModifyConceptTextEvt(viewer);
                ((CMapModifyConceptTextEvt) evt)._text = st.nextToken();
            }
            else if (command.equals("move"))
            {
                evt = new CMapModifyEntityLocationEvt(viewer);
                ((CMapModifyEntityLocationEvt) evt)._x = Integer.parseInt(st.nextToken());
                ((CMapModifyEntityLocationEvt) evt)._y = Integer.parseInt(st.nextToken());
            }
            else
                evt = new CMapDeleteEntityEvt(viewer);
            evt._ge = ge;
        }
        // Posted on the event thread and awaited, so "edited" follows the component taking the
        // event.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                cmc.post(evt);
            }
        });
        return "edited";
    }

    /**
     * The title of the map window, its concepts (label@x,y), whether a drawing is laid over it,
     * the number of participants, the chat and whether File/SaveChat is enabled.
     */
    private static String state()
    {
        // Answered before any open has found a window and after the current one is closed.
        if (_wnd == null || !_wnd.isDisplayable())
            return "no window";
        // Kept sorted as label@x,y strings, so two concepts read as "map=[Moon@200,150,
        // Sun@100,100]".
        TreeSet nodes = new TreeSet();
        CMapComponent cmc = _wnd.getCMapComponentInFocus();
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalNode)
                nodes.add(((GraphicalNode) ge).getNodeLabel() + "@" + ((GraphicalNode) ge).getX() + "," + ((GraphicalNode) ge).getY());
        }
        StringBuffer state = new StringBuffer("title=" + _wnd.getTitle() + " map=" + nodes);
        try
        {
            // Whether a drawing is laid over the map is read by reflection from the component's
            // private _drawing field.
            java.lang.reflect.Field drawing = CMapComponent.class.getDeclaredField("_drawing");
            drawing.setAccessible(true);
            state.append(" drawing=" + (drawing.get(cmc) != null));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        CollaborationSidePanel panel = (CollaborationSidePanel) find(_wnd, CollaborationSidePanel.class, null);
        if (panel != null)
        {
            Vector labels = findAll(panel, JLabel.class);
            // Participants is the text of the second label in the panel; line breaks in the chat
            // become '|' so the state stays on one answer line.
            state.append(" participants=" + ((JLabel) labels.elementAt(1)).getText()
                         + " send=" + find(panel, AbstractButton.class, "Send").isEnabled()
                         + " chat=" + panel.getCompleteChatText().replace('\n', '|'));
        }
        // Reported for every window, with or without a collaboration panel.
        state.append(" saveChat=" + find(_wnd, AbstractButton.class, "saveChat").isEnabled());
        return state.toString();
    }

    private static void click(String name) throws Exception
    {
        // Unlike the click command, this searches only the current window and does not wait.
        final AbstractButton b = (AbstractButton) find(_wnd, AbstractButton.class, name);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                b.doClick();
            }
        });
    }

    private static GraphicalEntity node(CMapComponent cmc, String label)
    {
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeLabel().equals(label))
                return ge;
        }
        throw new IllegalArgumentException("no node " + label);
    }

    /**
     * The first component of the class below c named name (a button also by its text), or null.
     */
    private static Component find(Component c, Class type, String name)
    {
        if (type.isInstance(c) && (name == null || name.equals(c.getName())
                                   || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())))
            return c;
        // A menu's items come from getMenuComponents, since they are not among its own components;
        // a null name matches any component of the class.
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++)
        {
            Component found = find(children[i], type, name);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Vector findAll(Container c, Class type)
    {
        Vector all = new Vector();
        // Collects every descendant of the class, in depth-first order, with c itself excluded.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (type.isInstance(children[i]))
                all.add(children[i]);
            if (children[i] instanceof Container)
                all.addAll(findAll((Container) children[i], type));
        }
        return all;
    }
}
