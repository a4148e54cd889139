package core.util;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Helpers that depend on the operating system, the screens and the mouse.
 */
public class SysUtils
{
    public static final int OS_OTHER = 0;
    public static final int OS_WINDOWS = 1;
    public static final int OS_LINUX = 2;
    public static final int OS_UNIX = 3;
    public static final int OS_MACOSX = 4;

    /**
     * Returns one of the OS_ constants.
     */
    public static int currentOS()
    {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows"))
            return OS_WINDOWS;
        if (os.startsWith("mac os x"))
            return OS_MACOSX;
        if (os.startsWith("linux"))
            return OS_LINUX;
        if (os.indexOf("nix") >= 0 || os.indexOf("sunos") >= 0 || os.indexOf("bsd") >= 0)
            return OS_UNIX;
        return OS_OTHER;
    }

    /**
     * Call before creating a JFileChooser. On Windows, browsing the shell folders can hang or
     * fail on some folders, so the chooser is told to list plain files.
     */
    public static void HandlePossibleJFileChooserBug()
    {
        if (currentOS() == OS_WINDOWS)
            UIManager.put("FileChooser.useShellFolder", Boolean.FALSE);
    }

    /**
     * Centers the window on the screen.
     */
    public static void centerDialog(Window wnd)
    {
        wnd.setLocationRelativeTo(null);
    }

    /**
     * Centers the window on the parent component.
     */
    public static void centerDialog(Window wnd, Component parent)
    {
        wnd.setLocationRelativeTo(parent);
    }

    /**
     * Returns the screen that contains the point, or the default screen.
     */
    public static ScreenInfo getScreenContaining(Point p)
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = ge.getScreenDevices();
        for (int i = 0; i < screens.length; i++)
        {
            Rectangle r = screens[i].getDefaultConfiguration().getBounds();
            if (r.contains(p))
                return new ScreenInfo(r);
        }
        return new ScreenInfo(ge.getDefaultScreenDevice().getDefaultConfiguration().getBounds());
    }

    public static boolean isLeftClick(MouseEvent e)
    {
        return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
    }

    /**
     * A right click, or what the platform takes for one, such as a control click on the Mac.
     */
    public static boolean isRightClick(MouseEvent e)
    {
        return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
    }

    /**
     * Returns the first URL of a dragged or pasted text, or null if it holds none.
     */
    public static String getURLInTransferable(Transferable t)
    {
        try
        {
            String text = (String)t.getTransferData(DataFlavor.stringFlavor);
            for (StringTokenizer st = new StringTokenizer(text, "\r\n"); st.hasMoreTokens(); )
            {
                String line = st.nextToken().trim();
                if (line.length() > 0 && !line.startsWith("#") && line.indexOf(':') > 0)
                {
                    try
                    {
                        new URI(line);
                        return line;
                    }
                    catch (URISyntaxException e)
                    {
                        // not a URL, try the next line
                    }
                }
            }
        }
        catch (Exception xcp)
        {
            // no text, or not a URL
        }
        return null;
    }

    /**
     * Returns the existing local files that a file: URL names; an empty list for other URLs.
     */
    public static List getFilesInURL(String url)
    {
        Vector files = new Vector();
        try
        {
            File f = new File(new URI(url));
            if (f.exists())
                files.add(f);
        }
        catch (Exception xcp)
        {
            // not a local file
        }
        return files;
    }

    /**
     * Writes an Internet shortcut file that points at the URL into the temporary folder.
     *
     * @param name the name of the file, without extension
     * @return the file; if it can't be written, the error is printed and the file is missing
     */
    public static File createTempURLFile(String name, String url)
    {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File f = new File(dir, name + ".url");
        try
        {
            FileWriter out = new FileWriter(f);
            out.write("[InternetShortcut]\r\nURL=" + url + "\r\n");
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        f.deleteOnExit();
        return f;
    }
}
