package core.base;

/**
 * What holds menu items: a window (CoreWnd) or a popup (CorePopup). A MenuItemChosenEvt carries
 * the container the item was chosen in.
 */
public interface CoreMenuContainer
{
    /**
     * Returns the window or popup type, such as "CMapWnd" or "CMapWndConceptPopup".
     */
    public String getContainerType();

    /**
     * Records the vote of a module on whether the item at the path is enabled. The item is enabled
     * unless a module votes false for it, or while voting is off for it.
     *
     * @see Core#registerForWndMenuItemEnableVoting
     */
    public void setMenuItemEnableVote(Module module, String path, boolean enable);
}
