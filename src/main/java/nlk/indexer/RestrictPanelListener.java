package nlk.indexer;

/**
 * Told by a RestrictPanel where the search looks now.
 */
public interface RestrictPanelListener
{
	/**
	 * @param cmapSelected whether folders restrict the search
	 * @param restrictSelected whether fields or types restrict the search
	 */
	public void searchChanged(boolean myCMapsSelected, boolean placesSelected, boolean webSelected,
		boolean cmapSelected, boolean restrictSelected);
}
