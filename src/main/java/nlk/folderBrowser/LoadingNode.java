/*
 * Builds a placeholder tree node that shows a localized loading label and an icon that alternates
 * between two images. A daemon thread swaps the icon every 500 ms and asks the model, on the event
 * thread, to report the node changed so the tree redraws it; startLoadingLabelThread and
 * stopLoadingLabelThread control that thread.
 */
package nlk.folderBrowser;

import core.util.I18N;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ObjectId;

public class LoadingNode extends ViewNode 
{
    public LoadingNode (DefaultTreeModel model)
    {
        this (model, null);
    }
        
    public LoadingNode (DefaultTreeModel model, ObjectId parentId)
    {
        // localize static strings for gui rendering
        if (!_initialized)
        {
            I18N intl = new I18N ("nlk.folderBrowser.encodings.LoadingNode");
            _loadingLabel = intl.getString ("label");
            
            _initialized = true;
            
            _loadingIcon1 = new ImageIcon (getClass ().getResource ("images/loading1.gif"));
            _loadingIcon2 = new ImageIcon (getClass ().getResource ("images/loading2.gif"));
        }
        
        // set to a dummy objectId
        _id = DUMMY_ID;
        
        // set the parentId if one is passed in
        if (parentId != null)
            _parentId = parentId;
        
        _nodeIcon = _loadingIcon1;
        _label = _loadingLabel;

        _model = model;
        _thread = new LoadingLabelThread (model, this);
    }

    public void startLoadingLabelThread ()
    {
        _thread.start ();
    }
    
    public void stopLoadingLabelThread ()
    {
        _thread.kill ();
        // A Thread can be started only once, so a fresh one is prepared to let
        // startLoadingLabelThread run again after a stop.
        _thread = new LoadingLabelThread (_model, this);
    }
    
    
    /**
     * Every loading node gets this same id.
     */
    public static final ObjectId DUMMY_ID = new ObjectId ("123456789");
    
    private static boolean _initialized = false;
    private static String _loadingLabel;
    private static ImageIcon _loadingIcon1;
    private static ImageIcon _loadingIcon2;
    
    private LoadingLabelThread _thread;
    private DefaultTreeModel _model;

    
    // Alternates the node icon between the two loading images
    private class LoadingLabelThread extends Thread {
    
        public LoadingLabelThread (DefaultTreeModel model, LoadingNode node)
        {
            super ("FolderBrowser - LoadingLabel");
        
            _node = node;
            _model = model;
            setDaemon (true);
        }


    	public void run ()
    	{
        	// The flag is volatile so the loop sees the change, but it is checked once per cycle,
        	// so after kill the icon may still flip until the current sleeps end.
        	while (!_killThread)
        	{
        		try
            	{   
                    _node._nodeIcon = _loadingIcon1;
                    // Tree model events must be fired on the Swing event thread, hence invokeLater
                    // instead of calling nodeChanged from this thread.
                    SwingUtilities.invokeLater (new NodeChangedRunnable ());
                    
                    sleep (500);
            		
                    _node._nodeIcon = _loadingIcon2;
                    SwingUtilities.invokeLater (new NodeChangedRunnable ());
                    
                    sleep (500);
            	}
            	catch (Exception e) {}
        	}
    	}
    	
        public void kill ()
        {
            _killThread = true;
        }
        
        private class NodeChangedRunnable implements Runnable {
            public void run ()
            {
                _model.nodeChanged (_node);
            }
        }
        
        private volatile boolean _killThread = false;
        
        private LoadingNode _node;
        private DefaultTreeModel _model;
        private String _label;
    }
}
