package nlk.folderBrowser;

import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * The selection model of the trees of the Views window; FolderBrowserWnd sets its mode.
 */
public class MyTreeSelectionModel extends DefaultTreeSelectionModel
{
}
