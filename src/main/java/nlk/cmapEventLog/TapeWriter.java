package nlk.cmapEventLog;

import nlk.util.storableEvents.Action;

/**
 * Plays edits onto the map of a tape, in the order of their sequence numbers.
 */
public class TapeWriter
{
    TapeWriter(Tape tape)
    {
        _tape = tape;
    }

    /**
     * Writes an edit that carries its sequence number (Tape.setSequenceNumber).
     *
     * @param canExecute whether the edit is made on the map; one made already is only written
     * @param audible whether the readers of the tape hear the edit
     * @return false if the edit is not newer than the last one written, and so is dropped
     */
    public synchronized boolean write(Action action, boolean canExecute, boolean audible)
    {
        return _tape != null && _tape.write(action, canExecute, audible);
    }

    public synchronized Tape getTape()
    {
        return _tape;
    }

    /**
     * Stops writing the tape.
     */
    public void destroy()
    {
        Tape tape = getTape();
        if (tape != null)
            tape.removeWriter(this);
        synchronized (this)
        {
            _tape = null;
        }
    }

    private Tape _tape;
}
