package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event thread, where getValue()
 * gives what construct() returned.
 */
public abstract class SwingWorker
{
    private Object _value;
    private Thread _thread;

    /**
     * The work, off the event thread; returns the value for finished().
     */
    public abstract Object construct();

    /**
     * Called on the event thread after construct() has returned.
     */
    public void finished()
    {
    }

    public synchronized Object getValue()
    {
        return _value;
    }

    private synchronized void setValue(Object value)
    {
        _value = value;
    }

    /**
     * Starts construct() on a new thread.
     */
    public void start()
    {
        _thread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        setValue(construct());
                    }
                    finally
                    {
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    finished();
                                }
                            });
                    }
                }
            };
        _thread.start();
    }
}
