package nlk.indexer;

/**
 * Told by a SearchPanelGUI when its restrictions are to be shown or hidden, and when it closes.
 */
public interface SearchPanelListener
{
	public void showClicked(boolean nowShowing);

	public void closeClicked();
}
