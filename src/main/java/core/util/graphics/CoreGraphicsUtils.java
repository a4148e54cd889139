package core.util.graphics;

import java.awt.geom.Point2D;

/**
 * Geometry helpers for drawing.
 */
public class CoreGraphicsUtils
{
    /**
     * Returns the point halfway between the two points.
     */
    public static Point2D getMidPoint(Point2D p1, Point2D p2)
    {
        return new Point2D.Double((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
    }
}
