package nlk.resourceTracker;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

/**
 * Helpers of the resource tracker.
 */
public class ResourceTrackerUtils
{
    /** An empty Vector, for tables with nothing in them yet. */
    public static final Vector EMPTY_VECTOR = new Vector();

    /** Prints the message when the system property resourceTracker.debug is true. */
    public static void debug(String className, String method, String message)
    {
        if (Boolean.getBoolean("resourceTracker.debug"))
            System.out.println(className + "::" + method + ": " + message);
    }

    /**
     * Puts the window of the size in the middle of the screen.
     */
    public static void centerOnScreen(Window wnd, int width, int height)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        wnd.setLocation(Math.max(0, (screen.width - width) / 2), Math.max(0, (screen.height - height) / 2));
    }
}
