package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

import nlk.folderBrowser.ViewNode;

/**
 * Posted by a Views window when the user renames a folder or resource in place.
 */
public class ChangeViewNodeLabelEvt extends WndEvt
{
    public ViewNode _viewNode;
    public String _newLabel;

    public ChangeViewNodeLabelEvt()
    {
    }

    public ChangeViewNodeLabelEvt(CoreWnd coreWnd, ViewNode viewNode, String newLabel)
    {
        super(coreWnd);
        _viewNode = viewNode;
        _newLabel = newLabel;
    }
}
