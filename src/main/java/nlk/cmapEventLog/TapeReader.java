package nlk.cmapEventLog;

import java.util.Vector;

import nlk.util.storableEvents.Action;

/**
 * Reads the edits a tape records, in the order they were made.
 */
public class TapeReader
{
    TapeReader(Tape tape)
    {
        _tape = tape;
    }

    /**
     * The next edit, waiting for one at most timeout ms (0: until there is one); null if none
     * came.
     */
    public synchronized Action read(long timeout) throws InterruptedException
    {
        if (_actions.isEmpty())
            wait(timeout);
        return _actions.isEmpty() ? null : (Action) _actions.remove(0);
    }

    public synchronized Tape getTape()
    {
        return _tape;
    }

    /**
     * Stops reading the tape.
     */
    public void destroy()
    {
        Tape tape = getTape();
        if (tape != null)
            tape.removeReader(this);
        synchronized (this)
        {
            _tape = null;
        }
    }

    synchronized void hear(Action action)
    {
        _actions.addElement(action);
        notifyAll();
    }

    private Tape _tape;
    private Vector _actions = new Vector();
}
