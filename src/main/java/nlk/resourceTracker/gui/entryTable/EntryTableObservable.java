package nlk.resourceTracker.gui.entryTable;

import java.util.Observable;

/**
 * Tells the observers of an EntryTable of what happens in it, as "Row Selected".
 */
public class EntryTableObservable extends Observable
{
    private EntryTable _table;

    public EntryTableObservable(EntryTable table)
    {
        _table = table;
    }

    /** The table the news are of. */
    public EntryTable getEntryTable()
    {
        return _table;
    }

    public void setChangedAndNotify(Object arg)
    {
        setChanged();
        notifyObservers(arg);
    }
}
