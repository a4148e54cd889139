/*
 * Keeps several DefaultTreeModels that share node objects in step: when one model fires a change,
 * the same change is fired on every other model in the shared vector. Each handler pauses every
 * PeerTreeModelListener on a peer, fires on that peer, then resumes them. Without the pause, the
 * peer's own listener would rebroadcast the change and bounce it between the models without end.
 * Example with models A, B and C: a change in A is fired on B and C, their peer listeners ignore
 * it, and nothing comes back to A.
 */
package nlk.folderBrowser;

import java.util.EventListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

// Mirrors model changes to the peer tree models, disabling their peer listeners meanwhile
public class PeerTreeModelListener implements TreeModelListener {

    public PeerTreeModelListener (Vector peerTreeModels)
    {
        // The vector is held by reference, so models added to it later take part; the event's
        // source is skipped by identity, so listing it is harmless.
        _treeModels = peerTreeModels;
    }
    
    public void treeNodesChanged (TreeModelEvent e)
    {
        // False only while another peer listener fires into this model, so the change does not
        // spread again.
        if (_enabled)
        {
            // Every model this listener is registered on must be a DefaultTreeModel, or the cast
            // throws.
            DefaultTreeModel source = (DefaultTreeModel)e.getSource ();
            
            Iterator iter = _treeModels.iterator ();
            
            DefaultTreeModel model;
            
            while (iter.hasNext ())
            {
                model = (DefaultTreeModel) iter.next ();
                if (model != source) 
                {
                    EventListener[] listeners = model.getListeners (TreeModelListener.class);
                    
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (false);
                
                    // The event's node and indices are reused unchanged, so the peer must contain
                    // the same node objects, since nodesChanged works out the path from the node.
                    model.nodesChanged ((TreeNode)e.getTreePath ().getLastPathComponent (),
                        e.getChildIndices ());
                
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (true);
                }
            }
        }
    }
    
    public void treeNodesInserted (TreeModelEvent e)
    {
        if (_enabled)
        {
            DefaultTreeModel source = (DefaultTreeModel)e.getSource ();
            
            Iterator iter = _treeModels.iterator ();
            
            DefaultTreeModel model;
            
            while (iter.hasNext ())
            {
                model = (DefaultTreeModel) iter.next ();
                if (model != source) 
                {
                    EventListener[] listeners = model.getListeners (TreeModelListener.class);
                    
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (false);
                
                    // nodesWereInserted only announces the insertion, so the shared parent gains
                    // its children just once.
                    model.nodesWereInserted ((TreeNode)e.getTreePath ().getLastPathComponent (),
                        e.getChildIndices ());
                
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (true);
                }
            }
        }
    }
    
    public void treeNodesRemoved (TreeModelEvent e)
    {
        if (_enabled)
        {
            DefaultTreeModel source = (DefaultTreeModel)e.getSource ();
            
            Iterator iter = _treeModels.iterator ();
            
            DefaultTreeModel model;
            
            while (iter.hasNext ())
            {
                model = (DefaultTreeModel) iter.next ();
                if (model != source) 
                {
                    EventListener[] listeners = model.getListeners (TreeModelListener.class);
                    
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (false);
                
                    // The removed children are taken from the event because they are no longer in
                    // the parent to be looked up.
                    model.nodesWereRemoved ((TreeNode)e.getTreePath ().getLastPathComponent (),
                        e.getChildIndices (), e.getChildren ());
                
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (true);
                }
            }
        }
    }
    
    public void treeStructureChanged (TreeModelEvent e)
    {
        if (_enabled)
        {
            DefaultTreeModel source = (DefaultTreeModel)e.getSource ();
            
            Iterator iter = _treeModels.iterator ();
            
            DefaultTreeModel model;
            
            while (iter.hasNext ())
            {
                model = (DefaultTreeModel) iter.next ();
                if (model != source) 
                {
                    EventListener[] listeners = model.getListeners (TreeModelListener.class);
                    
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (false);
                
                    model.nodeStructureChanged ((TreeNode)e.getTreePath ().getLastPathComponent ());
                
                    for (int j = 0 ; j < listeners.length ; j++)
                        if (listeners[j] instanceof PeerTreeModelListener)
                            ((PeerTreeModelListener)listeners[j]).setEnabled (true);
                }
            }
        }
    }
    
    /**
     * Protected so listeners on other models can pause this one while they fire into its model.
     */
    protected void setEnabled (boolean enabled)
    {
        _enabled = enabled;
    }
    
    private boolean _enabled = true;
    private Vector _treeModels;
}
