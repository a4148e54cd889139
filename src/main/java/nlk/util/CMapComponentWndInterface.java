package nlk.util;

/**
 * A window that shows concept maps, each in a CMapComponent.
 */
public interface CMapComponentWndInterface
{
    /**
     * The component of the map the user works on, or null.
     */
    public CMapComponent getCMapComponentInFocus();
}
