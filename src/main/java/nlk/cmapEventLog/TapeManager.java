package nlk.cmapEventLog;

import java.util.Hashtable;

import nlk.util.CMapComponent;

/**
 * Keeps the tapes of the maps shown, one for each name and CMapComponent, for as long as they
 * have readers or writers.
 */
public class TapeManager
{
    public static synchronized TapeManager getInstance()
    {
        if (_instance == null)
            _instance = new TapeManager();
        return _instance;
    }

    /**
     * The tape that records the edits made in the component (TapeInfo named ""), or another.
     */
    public Tape getTapeForReading(TapeInfo info)
    {
        return getTape(info);
    }

    /**
     * The tape whose writers play edits onto the component.
     */
    public Tape getTapeForWriting(TapeInfo info)
    {
        return getTape(info);
    }

    private synchronized Tape getTape(TapeInfo info)
    {
        Hashtable tapes = (Hashtable) _tapes.get(info.getCMapComponent());
        if (tapes == null)
            _tapes.put(info.getCMapComponent(), tapes = new Hashtable());
        Tape tape = (Tape) tapes.get(info.getName());
        if (tape == null)
            tapes.put(info.getName(), tape = new Tape(info));
        return tape;
    }

    /**
     * Forgets a tape that no one reads or writes any more.
     */
    synchronized void release(Tape tape)
    {
        CMapComponent cmapComponent = tape.getTapeInfo().getCMapComponent();
        Hashtable tapes = (Hashtable) _tapes.get(cmapComponent);
        if (tapes != null && tapes.get(tape.getTapeInfo().getName()) == tape)
        {
            tapes.remove(tape.getTapeInfo().getName());
            if (tapes.isEmpty())
                _tapes.remove(cmapComponent);
        }
    }

    private static TapeManager _instance;

    /** CMapComponent to a Hashtable of its tapes by name. */
    private Hashtable _tapes = new Hashtable();
}
