package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

/**
 * Posted by a Views window when it shows another view or places tree.
 */
public class ChangedTabbedViewPaneEvt extends WndEvt
{
    public ChangedTabbedViewPaneEvt()
    {
    }

    public ChangedTabbedViewPaneEvt(CoreWnd coreWnd)
    {
        super(coreWnd);
    }
}
