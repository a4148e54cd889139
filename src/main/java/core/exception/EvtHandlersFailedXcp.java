package core.exception;

import java.util.Vector;

/**
 * Thrown by the Core when one or more handlers of a posted event failed. All the handlers have
 * run; the exceptions they threw are kept in the order they occurred.
 */
public class EvtHandlersFailedXcp extends Exception
{
    private Vector _xcps;

    /**
     * @param xcps the Exceptions thrown by the handlers, at least one
     */
    public EvtHandlersFailedXcp(String msg, Vector xcps)
    {
        super(msg, (Throwable)xcps.elementAt(0));
        _xcps = xcps;
    }

    /**
     * Returns the Exceptions thrown by the handlers.
     */
    public Vector getXcps()
    {
        return _xcps;
    }
}
