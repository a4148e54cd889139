package core.util;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The bounds and size of one screen.
 *
 * @see SysUtils#getScreenContaining
 */
public class ScreenInfo
{
    public Rectangle rBnds;

    public Dimension dSize;

    public ScreenInfo(Rectangle bounds)
    {
        rBnds = bounds;
        dSize = bounds.getSize();
    }
}
