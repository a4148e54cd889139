package nlk.indexer;

/**
 * Told by a SelectionFrame when the user chose other fields or types.
 */
public interface SelectionFrameListener
{
	public void itemChanged();
}
