package nlk.folderBrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model that shows each node's children in ViewNodeCollator order instead of the node's own
 * order, caching one sorted Vector per parent. Listeners that are PeerTreeModelListeners get
 * events with the node's own indices; all other listeners get indices into this model's sorted
 * order.
 */
public class SortableTreeModel extends DefaultTreeModel {
    /**
     * Sort keys accepted by the constructor and sortBy(); they are passed unchanged to
     * ViewNodeCollator.
     */
    public static final int NAME = 0;
    public static final int MIMETYPE = 1;
    public static final int MODIFIED = 2;

    /**
     * True only while setRoot() runs, so that fireTreeStructureChanged() can leave out peer
     * listeners for the event fired by the superclass.
     */
    private boolean _setRoot = false;

    private ViewNodeCollator _collator;
    private int _sortBy;
    private Hashtable _sortedNodes = new Hashtable();   //Maps TreeNodes to cached sorted
                                                        //versions of that TreeNode's
                                                        //children.  Any modification of
                                                        //a node's children requires that
                                                        //the cached version of that node's
                                                        //children are cleared!





    public SortableTreeModel(TreeNode root, int sortBy) {
        super(root);

        _sortBy = sortBy;
        _collator = new ViewNodeCollator(sortBy);
    }




    /**
     * Every cached vector was sorted in the old direction, so the whole cache is dropped. Nodes
     * are re-sorted lazily on the next getChild/getChildCount/getIndexOfChild call.
     */
    public void toggleSortDirection() {
        _collator.toggleSortDirection();
        _sortedNodes.clear();
    }



    /**
     * The flag is raised around super.setRoot() because the structure-changed event fired from
     * inside it has to reach only non-peer listeners.
     */
    public void setRoot(TreeNode n) {
        _setRoot = true;
        super.setRoot(n);
        _setRoot = false;
    }



    /**
     * Same cache rule as toggleSortDirection(): any change of sort key makes all cached orders
     * stale.
     */
    public void sortBy(int sortBy) {
        _sortBy = sortBy;
        _collator.sortBy(sortBy);
        _sortedNodes.clear();
    }




    /**
     * All three index queries read the same cached vector, so count, child at an index and index
     * of a child agree until that parent's entry is cleared. getIndexOfChild gives -1 for a child
     * not in the list.
     */
    public int getChildCount(Object parent) {
        Vector c = getSortedChildren(parent);
        return c.size();
    }



    public Object getChild(Object parent, int index) {
        Vector c = getSortedChildren(parent);
        return c.elementAt(index);
    }
    



    public int getIndexOfChild(Object parent, Object child) {
        Vector c = getSortedChildren(parent);
        return c.indexOf(child);
    }


    


    public int getSortBy() {
        return _sortBy;
    }




    //The cached sorted vector for the parent node is cleared first, so the call to
    //getSortedChildren() below re-sorts the parent's current children by this model's
    //order before the indices are mapped.  PeerTreeModelListeners get the unmodified
    //indices, all other listeners get indices relative to this model's order.
    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, 
                                         Object[] children) {
        Object[] tmpArr;
        int[] newIndices = null;
        Object[] newChildren = null;

        // The last element of path is the parent whose children changed, so path must not be
        // empty.
        Object relativeNode = path[path.length - 1];
        _sortedNodes.remove(relativeNode);

        // With null indices, newIndices and newChildren stay null and non-peer listeners get an
        // event without indices.
        if(childIndices != null) {    // - we are firing non-structureChanged event
            tmpArr = fixIndices(getSortedChildren(relativeNode), childIndices, children);
            newIndices = (int[])tmpArr[0];
            newChildren = (Object[])tmpArr[1];
        }


        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null; //PeerTreeModelListeners use this one (no index mod)
        TreeModelEvent e2 = null; //All other listeners (indices mod)
        // The listener list holds pairs of [class, listener], so it is walked two entries at a
        // time from the end.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                TreeModelListener l = (TreeModelListener)listeners[i+1];
                if(l instanceof PeerTreeModelListener) {
                    // Each event is built at most once and shared by every listener of its kind.
                    if(e == null)
                        e = new TreeModelEvent(source, path, childIndices, children);
                    l.treeNodesInserted(e);
                } else {
                    if(e2 == null)
                        e2 = new TreeModelEvent(source, path, newIndices, newChildren);
                    l.treeNodesInserted(e2);
                }
            }
        }
    }







    //The cached sorted vector for the parent node is cleared first, so the call to
    //getSortedChildren() below re-sorts the parent's current children by this model's
    //order.  If a cached vector existed, it is compared with the new one so that children
    //which appeared or disappeared are reported to the non-peer listeners as inserts or
    //removals; if children both appeared and disappeared, the structure change is fired.
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices,
                                         Object[] children) {
        Object[] tmpArr;
        int[] newIndices = null;
        Object[] newChildren = null;

        Object relativeNode = path[path.length - 1];
        // The removed cache entry is kept as the "before" order to compare against the freshly
        // sorted list.
        Vector oldList = (Vector)_sortedNodes.remove(relativeNode);

        if(childIndices != null) {    // - we are firing non-structureChanged event
            Vector nowList = getSortedChildren(relativeNode);

            // Copies are needed because removeChildrenFromArrays() rearranges its arrays in place,
            // while the originals still go to peer listeners.
            int[] indicesCopy = new int[childIndices.length];
            Object[] childrenCopy = new Object[children.length];
            System.arraycopy(childIndices, 0, indicesCopy, 0, childIndices.length);
            System.arraycopy(children, 0, childrenCopy, 0, children.length);

            if(oldList != null) {  //A cached sorted list existed before this change

                // Each current child is struck from a copy of the old list. What is left in
                // oldListCopy has disappeared; what could not be struck is new. Example: old
                // [a,b,c], now [a,c,d] gives new [d] and gone [b], so the structure change is
                // fired.
                ArrayList oldListCopy = new ArrayList(oldList);
                ArrayList addedChildren = new ArrayList();
                Iterator it = nowList.iterator();
                while(it.hasNext()) {
                    Object n = it.next();
                    if(!oldListCopy.remove(n))
                        addedChildren.add(n);
                }
                // When children both appeared and disappeared, one structure change replaces the
                // whole event and no changed event follows.
                if(!addedChildren.isEmpty() && !oldListCopy.isEmpty()) {
                    fireTreeStructureChanged(source, path, null, null);
                    return;
                } else if(!addedChildren.isEmpty()) {
                    removeChildrenFromArrays(addedChildren, indicesCopy, childrenCopy);

                    int[] addedIndices = new int[addedChildren.size()];
                    for(int i = 0; i < addedChildren.size(); i++) {
                        // Indices are taken from nowList because the new children exist only
                        // there.
                        addedIndices[i] = nowList.indexOf(addedChildren.get(i));
                    }

                    Object[] listeners = listenerList.getListenerList();
                    TreeModelEvent e = new TreeModelEvent(source, path, addedIndices, addedChildren.toArray());
                    for (int i = listeners.length-2; i>=0; i-=2) {
                        if (listeners[i]==TreeModelListener.class) {
                            TreeModelListener l = (TreeModelListener)listeners[i+1];
                            if(!(l instanceof PeerTreeModelListener)) {
                                // Children that appeared are reported as inserts, and only to
                                // non-peer listeners.
                                l.treeNodesInserted(e);
                            }
                        }
                    }


                } else if(!oldListCopy.isEmpty()) {
                    removeChildrenFromArrays(oldListCopy, indicesCopy, childrenCopy);

                    int[] removedIndices = new int[oldListCopy.size()];
                    for(int i = 0; i < oldListCopy.size(); i++) {
                        // Indices are taken from oldList because these children are no longer in
                        // nowList.
                        removedIndices[i] = oldList.indexOf(oldListCopy.get(i));
                    }

                    Object[] listeners = listenerList.getListenerList();
                    TreeModelEvent e = new TreeModelEvent(source, path, removedIndices, oldListCopy.toArray());
                    for (int i = listeners.length-2; i>=0; i-=2) {
                        if (listeners[i]==TreeModelListener.class) {
                            TreeModelListener l = (TreeModelListener)listeners[i+1];
                            if(!(l instanceof PeerTreeModelListener)) {
                                l.treeNodesRemoved(e);
                            }
                        }
                    }
                }
            }

            // fixIndices() keeps only the children that are found in nowList.
            tmpArr = fixIndices(nowList, indicesCopy, childrenCopy);
            newIndices = (int[])tmpArr[0];
            newChildren = (Object[])tmpArr[1];
        }




        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null; //PeerTreeModelListeners use this one (no index mod)
        TreeModelEvent e2 = null; //All other listeners (indices mod)
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                TreeModelListener l = (TreeModelListener)listeners[i+1];
                if(l instanceof PeerTreeModelListener) {
                    if(e == null)
                        e = new TreeModelEvent(source, path, childIndices, children);
                    l.treeNodesChanged(e);
                } else {
                    if(e2 == null)
                        e2 = new TreeModelEvent(source, path, newIndices, newChildren);
                    l.treeNodesChanged(e2);
                }
            }
        }
    }
    


    


    //Moves every value of childrenArr that is not in removedChildren (together with its
    //index in childIndicesArr) to the front of the arrays, keeping their order, and sets
    //the remaining entries of childrenArr to null.  The arrays passed in keep their
    //length.
    private void removeChildrenFromArrays(List removedChildren, int[] childIndicesArr, Object[] childrenArr) {
        // j counts kept entries and is always <= i, so entries are moved forward without being
        // overwritten before they are read.
        int j = 0;
        for(int i = 0; i < childrenArr.length; i++) {
            if(!removedChildren.contains(childrenArr[i])) {
                childrenArr[j] = childrenArr[i];
                childIndicesArr[j] = childIndicesArr[i];
                j++;
            }
        }

        for(int i = j; i < childrenArr.length; i++)
            childrenArr[i] = null;
    }



    //The removed children are no longer under the parent node, so they are added back to
    //a list of the parent's current children and sorted with them in order to find the
    //positions they had in this model's order.
    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices,
                                              Object[] children) {
        Object[] tmpArr;
        int[] newIndices = null;
        Object[] newChildren = null;


        Object relativeNode = path[path.length - 1];

        _sortedNodes.remove(relativeNode);

        if(childIndices != null) {    // - we are firing non-structureChanged event
            // The node's children() no longer includes the removed nodes, so they are appended and
            // sorted in with the rest.
            Enumeration childrenEnum = ((TreeNode)relativeNode).children();
            Vector nowList = new Vector();
            while(childrenEnum.hasMoreElements())
                nowList.addElement(childrenEnum.nextElement());

            for(int i = 0; i < children.length; i++) {
                nowList.addElement(children[i]);
            }

            // The positions found here match what non-peer listeners saw before the removal only
            // if the collator order has not changed since.
            sortNodes(nowList);

            tmpArr = fixIndices(nowList, childIndices, children);
            newIndices = (int[])tmpArr[0];
            newChildren = (Object[])tmpArr[1];
        }


        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null; //PeerTreeModelListeners use this one (no index mod)
        TreeModelEvent e2 = null; //All other listeners (indices mod)
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                TreeModelListener l = (TreeModelListener)listeners[i+1];
                if(l instanceof PeerTreeModelListener) {
                    if(e == null)
                        e = new TreeModelEvent(source, path, childIndices, children);
                    l.treeNodesRemoved(e);
                } else {
                    if(e2 == null)
                        e2 = new TreeModelEvent(source, path, newIndices, newChildren);
                    l.treeNodesRemoved(e2);
                }
            }
        }
    }


    
    


    //Clears the cached sorted vectors of the changed node and of its descendants.  During setRoot() only the
    //non-peer listeners are notified; otherwise all listeners are.
    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices,
                                                    Object[] children) {


        Object relativeNode = path[path.length - 1];

        _sortedNodes.remove(relativeNode);
        Iterator keys = _sortedNodes.keySet().iterator();
        while(keys.hasNext()) {
            TreeNode n = ((TreeNode)keys.next()).getParent();
            while(n != null && n != relativeNode)
                n = n.getParent();
            if(n != null)
                keys.remove();
        }

        if(_setRoot == true) {
            //We are only worried about regular listeners here.
            Object[] listeners = listenerList.getListenerList();
            TreeModelEvent e = null;
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==TreeModelListener.class) {
                    TreeModelListener l = (TreeModelListener)listeners[i+1];
                    if(!(l instanceof PeerTreeModelListener)) {
                        if(e == null)
                            e = new TreeModelEvent(source, path, null, null);
                        l.treeStructureChanged(e);
                    }
                }
            }          
        } else {
            // The superclass is called with null indices, so every listener gets a plain structure
            // change for this path.
            super.fireTreeStructureChanged(source, path, null, null);
        }
    }






    //Sorts using our ViewNodeCollator, which will sort either on name, MIME type, or
    //modification date, and will sort in the current direction (asc./desc.)
    protected void sortNodes(Vector nodes) {
        // Collections.sort is stable, so nodes that compare equal keep their order from
        // children().
        Collections.sort(nodes, _collator);
    }





    //Fetches this model's sorted list of a node's children, sorting those children first
    //if no sorted vector is cached.  The sorted vector is put into _sortedNodes so that
    //repeated calls do not sort again.  If a node's list needs re-sorting, its entry
    //has to be removed from _sortedNodes.
    private Vector getSortedChildren(Object parent) {
        TreeNode p = (TreeNode)parent;

        // Hashtable does not accept a null key, so parent must not be null.
        Vector children = (Vector)_sortedNodes.get(parent);

        if(children == null) {
            Enumeration childrenEnum = p.children();
            children = new Vector();
            while(childrenEnum.hasMoreElements())
                children.addElement(childrenEnum.nextElement());

            sortNodes(children);
            // The vector is cached by reference. Callers must not change it, or later index
            // queries will differ from the node's actual children.
            _sortedNodes.put(p, children);
        }

        return children;
    }







    //Maps every element of nodesInQuestion that is found in childrenList to its index in
    //childrenList.  Returns {int[] indices, Object[] children} in the order of childrenList;
    //both entries are null if none of the nodes is found.
    private Object[] fixIndices(Vector childrenList, int[] childIndicesArr, Object[] nodesInQuestion) {
        int[] newIndexArr = null;
        Object[] newChildren = null;
        int[] childIndicesCopy = new int[childIndicesArr.length];
        Object[] childrenCopy = new Object[nodesInQuestion.length];


        //Put nodesInQuestion into a set so that we can perform contains operations.
        HashSet nqSet = new HashSet(nodesInQuestion.length);
        for(int z = 0; z < nodesInQuestion.length; z++)
            nqSet.add(nodesInQuestion[z]);


        int k = 0;
        int invisibleChildCount = 0;
        Iterator nodeEnum = childrenList.iterator();
        while(nodeEnum.hasNext()) {  //Go through this model's sorted vector
            Object curNode = nodeEnum.next();

            if(nqSet.contains(curNode)) {  //See if each of this model's nodes is a subject node
                                          //of this fire operation.
                childIndicesCopy[k] = invisibleChildCount;
                childrenCopy[k] = curNode;
                k++;
            }
            invisibleChildCount++;

        }
      
        if(k > 0) {
            // When every node was found, the working arrays are returned as they are, with no
            // copy.
            if(childIndicesCopy.length == k) {
                newIndexArr = childIndicesCopy;
                newChildren = childrenCopy;
            } else { 
                newIndexArr = new int[k];
                newChildren = new Object[k];
                System.arraycopy(childIndicesCopy, 0, newIndexArr, 0, k);
                System.arraycopy(childrenCopy, 0, newChildren, 0, k);
            }
        }

        Object[] returnArr = new Object[2];
        returnArr[0] = newIndexArr;
        returnArr[1] = newChildren;
        return returnArr;
    }

}
