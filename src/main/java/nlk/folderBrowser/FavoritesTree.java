/*
 * Provides a Swing tree of favorites that is both a drag source and a drop target. A drag gesture
 * packs every selected favorites node into a TransferableFavoritesNodes, which also offers the
 * nodes as folder entries or server infos to other drop targets. A drop reads whichever flavor
 * arrives and posts a move, copy or add event to the core with the destination folder, instead of
 * changing the model itself. While a drag hovers over the tree, _destinationPath and
 * _dragEnterTime track the hovered row for highlighting and delayed expansion. Editing stays off
 * from the start of a drag until dragDropEnd.
 */
package nlk.folderBrowser;

import core.event.ModuleEvt;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ResourceLink;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FavoritesTree extends JTree implements DragGestureListener,
                                                    DropTargetListener,
                                                    DragSourceListener,
                                                    Autoscroll
{
    /**
     * Milliseconds the pointer must stay over the same row during a drag before dragOver expands
     * that row.
     */
    private static final int DRAG_DELAY = 1000;
    /**
     * Supplies the module and the core used to post the favorites events when something is
     * dropped.
     */
    private FBHelper _fbHelper;
    
    public FavoritesTree (TreeModel model, FBHelper helper)
    {
        super (model);
        
        setSelectionModel (new MyTreeSelectionModel ());
        _fbHelper = helper;
        // The root is cached as the destination for drops that land where there is no row; the
        // model's root must be a FavoritesNode or this cast throws.
        _rootNode = (FavoritesNode)model.getRoot ();
    
        //allow DRAG and DROP to occur for this tree
        final DragSource dragSource = DragSource.getDefaultDragSource ();
        // The tree is both the gesture listener and, through startDrag, the drag source listener,
        // so its own callbacks below follow every drag it starts.
        dragSource.createDefaultDragGestureRecognizer (
            this,
            DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK,
            this);
        // Constructing the DropTarget attaches it to the tree, so the local variable is not needed
        // afterwards; the tree also receives the drop events.
        final DropTarget dropTarget = new DropTarget (this,this);
        
        // A non-null tooltip text registers the tree with Swing's tooltip manager, which JTree
        // needs before it can show tooltips for rows.
        setToolTipText ("");
        
        setRowHeight (18);
    }
    
    
    ////////////////
    // DRAG & DROP
    

    public void dragGestureRecognized (DragGestureEvent e) 
    {
        //prevent Drag and Drop on null nodes
        Point pp = e.getDragOrigin ();
        // A gesture that starts away from any row starts no drag.
        TreePath path = getPathForLocation (pp.x, pp.y);
        if (path == null)
	        return;

        //get the value of user's DROP action
        final int dropAction = e.getDragAction ();
        
        // Prepare favorites nodes for transfer
        TreePath[] selectedPaths = getSelectionPaths ();
        // Returning before setEditable(false) keeps editing on when no drag starts, since only
        // dragDropEnd turns it back on.
        if (selectedPaths == null)
            return;

        // Turn off editing while dragging
        setEditable (false);

        // Every selected node goes into the transfer, not only the row under the drag origin; each
        // selected path must end in a FavoritesNode.
        Vector selectedNodes = new Vector ();
        for (int i = 0 ; i < selectedPaths.length ; i++)
            selectedNodes.addElement ((FavoritesNode) selectedPaths[i].getLastPathComponent ());

        Transferable transferNodes = new TransferableFavoritesNodes (selectedNodes);

        // Passing the tree as listener routes this drag's enter, over, exit and end events to the
        // DragSourceListener methods below.
        e.startDrag (null, // drag Cursor Icon (default if null)
                    createImage (1, 1), // drag Image // default if null
                    new Point (), // drag Image offset
                    transferNodes,
                    this);
    }
    
    /**
     * Runs at the end of every drag, whether it was dropped, failed or cancelled, and undoes the
     * setEditable(false) made when the drag began.
     */
    public void dragDropEnd (DragSourceDropEvent event)
    {
        // We need to turn editing back on after the DnD operation is over
        setEditable (true);
    }
    
    /**
     * A drop cursor is chosen only when the target allows exactly one action; a combination such
     * as MOVE|COPY (value 3), or no action, falls to null, which restores the default drag cursor
     * behavior.
     */
    public void dragEnter (DragSourceDragEvent event)
    {
        int targetActions = event.getTargetActions ();
    
        if (targetActions == DnDConstants.ACTION_MOVE)
            event.getDragSourceContext ().setCursor (DragSource.DefaultMoveDrop);
        else if (targetActions == DnDConstants.ACTION_COPY)
            event.getDragSourceContext ().setCursor (DragSource.DefaultCopyDrop);
        else if (targetActions == DnDConstants.ACTION_LINK)
            event.getDragSourceContext ().setCursor (DragSource.DefaultLinkDrop);
        else
            event.getDragSourceContext ().setCursor (null);
    }
    
    /**
     * Repeats the cursor choice on each move so the cursor follows whatever action the target
     * currently accepts.
     */
    public void dragOver (DragSourceDragEvent event)
    {
        int targetActions = event.getTargetActions ();
    
        if (targetActions == DnDConstants.ACTION_MOVE)
            event.getDragSourceContext ().setCursor (DragSource.DefaultMoveDrop);
        else if (targetActions == DnDConstants.ACTION_COPY)
            event.getDragSourceContext ().setCursor (DragSource.DefaultCopyDrop);
        else if (targetActions == DnDConstants.ACTION_LINK)
            event.getDragSourceContext ().setCursor (DragSource.DefaultLinkDrop);
        else
            event.getDragSourceContext ().setCursor (null);
    }
    
    public void dropActionChanged (DragSourceDragEvent event)
    {}
    
    
    /**
     * Leaving the target restores the default drag cursor.
     */
    public void dragExit (DragSourceEvent event)
    {
        event.getDragSourceContext ().setCursor (null);
    }
    
    /**
     * Resolves the destination folder, then posts one module event per kind of data found; the
     * tree model is not changed here. Example: dropping on an entry inside folder F sends the
     * event with F, and dropping below the last row sends it with the root.
     */
    public void drop (DropTargetDropEvent event)
    {
        try
        {
            Transferable transferable = null;
            Object userObject = null;
            
            // If drop target is null, default to root node
            FavoritesNode dragDest = _rootNode;
            
            // Dropping on a folder or the root node
            TreePath destPath = getPathForLocation (event.getLocation ().x, event.getLocation ().y);
            if (destPath != null)
                dragDest = (FavoritesNode) destPath.getLastPathComponent ();
        
            // Dropping on an entry - reset destination to parent node
            if (dragDest instanceof FavoritesEntryNode ||
                dragDest instanceof FavoritesPlaceNode)
                dragDest = (FavoritesNode) dragDest.getParent ();
            
            // The drop is accepted with the user's action before the transfer data is read, so the
            // data can be fetched.
            event.acceptDrop (event.getDropAction ());
            
            // MOVING or COPYING a FavoritesNode
            transferable = event.getTransferable ();
            // Data dragged from a favorites tree always carries FAVORITES_FLAVOR, so it takes this
            // branch even when folder or server flavors are offered too.
            if (transferable.isDataFlavorSupported (TransferableFavoritesNodes.FAVORITES_FLAVOR))
            {
                Vector draggedNodes = (Vector) transferable.getTransferData (
                    TransferableFavoritesNodes.FAVORITES_FLAVOR);
                
                ModuleEvt evt = null;
                // Only an explicit move posts MoveFavoritesEvt; copy, link or any other action
                // posts a copy event.
                if (event.getDropAction () == DnDConstants.ACTION_MOVE)
                    evt = new MoveFavoritesEvt (_fbHelper._folderBrowserMod, dragDest, draggedNodes);
                else
                    evt = new CopyFavoritesEvt (_fbHelper._folderBrowserMod, dragDest, draggedNodes);
                
                // The event carries the destination folder and the dragged node objects
                // themselves.
                _fbHelper._core.postModuleEvt (evt);
            }
            // ADDING a FavoritesNode
            else
            {
                // FolderEntry
    
                // check if transferable handles folder entries
                if (transferable.isDataFlavorSupported (FolderEntry.FOLDER_ENTRIES_FLAVOR))
                {
                    // get a list of all the folder entries utilized in the transfer
                    List folderEntries = (List) transferable.getTransferData (
                        FolderEntry.FOLDER_ENTRIES_FLAVOR);
                    
                    // An empty list posts nothing.
                    if (!folderEntries.isEmpty ())
                    {
                        // fire an add to favorites event
                        AddFavoritesEvt evt = new AddFavoritesEvt 
                            (_fbHelper._folderBrowserMod, dragDest, folderEntries);
                    
                        _fbHelper._core.postModuleEvt (evt);
                    }
                }
                
                // Db Places
                // check if transferable handles server infos
                if (transferable.isDataFlavorSupported (TransferableViewNodes.SERVER_INFOS_FLAVOR))
                {
                    // get a list of all the server infos encapsulated in the transfer
                    List serverInfos = (List) transferable.getTransferData (
                        TransferableViewNodes.SERVER_INFOS_FLAVOR);
                    
                    // turn them into view entries
                    Vector viewEntries = new Vector ();
                    // Every element must be a ServerInfo, or the cast throws and the drop ends in
                    // the catch as a failure.
                    Iterator iter = serverInfos.iterator ();
                    while (iter.hasNext ())
                        viewEntries.addElement (new ViewEntry ((ServerInfo) iter.next ()));
                    
                    // Both flavor checks can succeed for one drop, so a single drop may post two
                    // add events, one for folder entries and one for views.
                    if (!viewEntries.isEmpty ())
                    {
                        // fire an add to favorites event
                        AddFavoritesEvt evt = new AddFavoritesEvt
                            (_fbHelper._folderBrowserMod, dragDest, viewEntries);
                        
                        _fbHelper._core.postModuleEvt (evt);
                    }
                }
            }
            // Success is reported even when no flavor matched and no event was posted.
            event.dropComplete (true);
        }
        catch (Exception e)
        {
            // Report the failed drop
            System.out.println ("Stack trace #1 in FBTree::drop");
            e.printStackTrace ();
            // Any exception, such as an unsupported flavor or a bad cast, reports the drop as
            // failed to the drag source.
            event.dropComplete (false);
        }
        finally {
            // Runs on success and failure alike, clearing the flag dragOver set on the hovered
            // node.
            if (_destinationPath != null)
            {
                ((FavoritesNode)_destinationPath.getLastPathComponent ())._pseudoSelected = false;
                repaint ();
            }
            _destinationPath = null;
        }
    }
    
    /**
     * Favorites drags keep the user's action; anything else is accepted as a link on entry, and
     * dragOver then accepts or rejects it by flavor.
     */
    public void dragEnter (DropTargetDragEvent event)
    {
        // Accept any transferable that supports the required flavors
        List dataFlavors = event.getCurrentDataFlavorsAsList ();
        if (dataFlavors.contains (TransferableFavoritesNodes.FAVORITES_FLAVOR))
            event.acceptDrag (event.getDropAction ());
        // Anything else is treated like a 'LINK' action
        else
            event.acceptDrag (DnDConstants.ACTION_LINK);
    }

    /**
     * Unflags the hovered node and forgets its path, so a later re-entry treats the first row it
     * meets as new.
     */
    public void dragExit (DropTargetEvent event)
    {
        if (_destinationPath != null)
        {
            ((FavoritesNode)_destinationPath.getLastPathComponent ())._pseudoSelected = false;
            repaint ();
        }
        _destinationPath = null;
    }
    
    /**
     * Besides choosing the accepted action, tracks the hovered row: a new row is flagged
     * _pseudoSelected and timed, the previous row is unflagged, and staying on one row past
     * DRAG_DELAY expands it once. Example: reaching row R at t=5000 sets _dragEnterTime to 5000; a
     * call at t=6200 still on R sees 1200 > 1000, expands R and sets the time to 0.
     */
    public void dragOver (DropTargetDragEvent event)
    {
        // Accept any transferable that supports the required flavors
        List dataFlavors = event.getCurrentDataFlavorsAsList ();
        if (dataFlavors.contains (TransferableFavoritesNodes.FAVORITES_FLAVOR))
            event.acceptDrag (event.getDropAction ());
        else if (dataFlavors.contains (FolderEntry.FOLDER_ENTRIES_FLAVOR) ||
                    dataFlavors.contains (TransferableViewNodes.SERVER_INFOS_FLAVOR))
            // Folder entries and server infos are treated like a 'LINK' action
            event.acceptDrag (DnDConstants.ACTION_LINK);
        else
            event.rejectDrag ();
        
        
        
        // Set only when a flag changes, so plain hovering does not repaint.
        boolean repaintNodes = false;
        TreePath dragDest = getPathForLocation (event.getLocation ().x, event.getLocation ().y);
        if (dragDest != null)
        {
            // Hovering long enough over the same node expands it
            if (dragDest.equals (_destinationPath))
            {
                // A time of 0 marks a row already expanded during this hover, so it is not
                // expanded again.
                if (_dragEnterTime > 0 && System.currentTimeMillis () - _dragEnterTime > DRAG_DELAY)
                {
                    expandPath (dragDest);
                    _dragEnterTime = 0L;
                }
                // Returning keeps the row flagged and skips the unflagging below, which would
                // otherwise clear the row just flagged.
                return;
            }
            ((FavoritesNode)dragDest.getLastPathComponent ())._pseudoSelected = true;
            repaintNodes = true;
            _dragEnterTime = System.currentTimeMillis ();
        }
        // Dragging over root node, treat this like a drag exit
        // Turn off pseudoselection of possible selected node
        else
            _dragEnterTime = System.currentTimeMillis ();
        
        // The previous row always differs from dragDest here, because the same-row case returned
        // above.
        if (_destinationPath != null)
        {
            ((FavoritesNode)_destinationPath.getLastPathComponent ())._pseudoSelected = false;
            repaintNodes = true;
        }
        
        if (repaintNodes)
            repaint ();
        
        // Stores null when the pointer is over no row, so the next row entered counts as new.
        _destinationPath = dragDest;
    }
    
    public void dropActionChanged (DropTargetDragEvent event)
    {
        
    }
    
    
    /////////////
    // Autoscroll
    
    public void autoscroll (Point cursorLocation)
    {
        int row = getClosestRowForLocation (cursorLocation.x, cursorLocation.y);
        Rectangle bounds = getBounds ();
        // bounds.y is the tree's offset in its parent, negative once scrolled, so cursorLocation.y
        // + bounds.y is the pointer's distance from the parent's top edge. Within _margin of that
        // edge the view moves one row up, clamped at row 0; anywhere else it moves one row down,
        // clamped at the last row. Example: bounds.y = -200 and y = 205 give 5 <= 12, so row 10
        // becomes row 9.
        row = (cursorLocation.y + bounds.y <= _margin ? (row < 1 ? 0: row-1) : (row < getRowCount ()-1 ? row+1 : row));
        scrollRowToVisible (row);
    }


    /**
     * Measures each inset from the tree's edge to the parent's visible edge plus _margin, so the
     * autoscroll bands are strips _margin wide just inside what the parent shows. Example with the
     * parent at (0,0), 300 high, and the tree at y = -200, 1000 high: top = 0 + 200 + 12 = 212,
     * bottom = 1000 - 300 - 0 - 200 + 12 = 512. The tree must have a parent when this is called.
     */
    public Insets getAutoscrollInsets ()
    {
        Rectangle bounds = getBounds ();
        Rectangle parentBounds = getParent ().getBounds (); 
        return new Insets (parentBounds.y - bounds.y + _margin, parentBounds.x - bounds.x + _margin, 
                            bounds.height - parentBounds.height - parentBounds.y + bounds.y + _margin,
                            bounds.width - parentBounds.width - parentBounds.x + bounds.x + _margin);
    }
    
    
    /////////////////////////
    // DATA/CONTSTANT MEMBERS
    
    // tree drag/drop
    private TreePath _destinationPath = null;
    
    private FavoritesNode _rootNode;
    private int _dropAction;
    
    /**
     * Time in milliseconds when the pointer reached the hovered row; 0 once that row has been
     * expanded.
     */
    private long _dragEnterTime;
    
    // autoscroll
    private int _margin = 12;
    
    
    //////////////
    // INNER CLASS
    
    
    public static class TransferableFavoritesNodes implements Transferable,
                                                                ClipboardOwner
	{
        /**
         * Computes each flavor's data up front, so getTransferData only returns stored vectors.
         * Link entries come from every dragged node and, for folders, from all their descendants;
         * server infos come only from dragged place nodes themselves, not from places inside
         * dragged folders.
         */
        public TransferableFavoritesNodes (Vector nodes)
        {
            _nodes = nodes;
            
            _linkEntries = new Vector ();
            _serverInfos = new Vector ();
            Iterator nodeItr = nodes.iterator ();
            while (nodeItr.hasNext ())
            {
                FavoritesNode node = (FavoritesNode) nodeItr.next ();
                _linkEntries.addAll (getLinkEntries (node));
                
                if (node instanceof FavoritesPlaceNode)
                    _serverInfos.add (((FavoritesPlaceNode) node).getServerInfo ());
            }
            
            _dataFlavorsList = new ArrayList ();
            _dataFlavorsList.add (FAVORITES_FLAVOR);
            
            // Only support folder or server infos depending on which is not empty
            if (!_linkEntries.isEmpty ())
                _dataFlavorsList.add (FolderEntry.FOLDER_ENTRIES_FLAVOR);
            else if (!_serverInfos.isEmpty ())
                _dataFlavorsList.add (TransferableViewNodes.SERVER_INFOS_FLAVOR);
            
            // Example: one folder holding two entries gives the favorites and folder entries
            // flavors; only place nodes give favorites and server infos; entries and places
            // together advertise folder entries but not server infos.
            _dataFlavors = (DataFlavor []) _dataFlavorsList.toArray (
                new DataFlavor [_dataFlavorsList.size ()]);
        }
        
        /**
         * Flattens a node into link entries: an entry node yields one, a folder yields those of
         * all its descendants in child order, and any other node yields none.
         */
        private Vector getLinkEntries (FavoritesNode node)
        {
            Vector linkEntries = new Vector ();
            
            if (node instanceof FavoritesEntryNode)
            {
                FavoritesEntryNode entryNode = (FavoritesEntryNode) node;
                
                // The cached path's first element is the root handle and the rest is the path
                // below it, so [h, a, b] gives handle h and path [a, b]. The path must not be
                // empty or firstElement throws; copying it keeps the node's own path intact when
                // the first element is removed.
                String rootHandle = (String) entryNode._cachedPathToResource.firstElement ();
                Vector resourcePath = new Vector (entryNode._cachedPathToResource);
                resourcePath.removeElementAt (0);
                
                ResourceLink resLink = new ResourceLink (entryNode._ref,
                    entryNode.getName (), "", rootHandle, entryNode._mimeType, resourcePath);
                linkEntries.addElement (new LinkEntry (resLink, null));
            }
            
            else if (node instanceof FavoritesFolderNode)
                for (Enumeration e = node.children (); e.hasMoreElements (); )
                    linkEntries.addAll (getLinkEntries ((FavoritesNode) e.nextElement ()));
            
            return linkEntries;
        }
        
        public boolean isDataFlavorSupported (DataFlavor flavor)
        {
            return _dataFlavorsList.contains (flavor);
        }
    
        /**
         * Answers by flavor alone, so server infos are returned when asked for even if only folder
         * entries were advertised; the stored vectors are handed out directly.
         */
        public Object getTransferData (DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            if (flavor.equals (FAVORITES_FLAVOR))
                return _nodes;
            
            else if (flavor.equals (FolderEntry.FOLDER_ENTRIES_FLAVOR))
                return _linkEntries;
            
            else if (flavor.equals (TransferableViewNodes.SERVER_INFOS_FLAVOR))
                return _serverInfos;
            
            else
                throw new UnsupportedFlavorException (flavor);
        }
    
		
        public DataFlavor [] getTransferDataFlavors ()
        {
            return _dataFlavors;
        }
    
        public void lostOwnership (Clipboard clip, Transferable transferable)
        {}
        
        
        //////////////
        // DATA FLAVOR
        
        public static final DataFlavor FAVORITES_FLAVOR = new DataFlavor (
            "application/x-java-jvm-local-objectref", "TransFavoritesNodes");
        
        ////////
        // DATA
        
        private Vector _nodes;
        
        /**
         * Link entries flattened from the dragged nodes, served for
         * FolderEntry.FOLDER_ENTRIES_FLAVOR.
         */
        private Vector _linkEntries;
        /**
         * Server infos of the dragged place nodes, served for
         * TransferableViewNodes.SERVER_INFOS_FLAVOR.
         */
        private Vector _serverInfos;
        
        /**
         * The advertised flavors, kept as a list for isDataFlavorSupported and as an array for
         * getTransferDataFlavors.
         */
        private ArrayList _dataFlavorsList;
        private DataFlavor [] _dataFlavors;
    }   
}
