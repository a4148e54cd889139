/*
 * A JTree for the folder browser that is its own drag source, drop target and autoscroller. A drag
 * gathers the selected folder, resource and place nodes into a TransferableViewNodes, with an
 * image of their icons and labels. A drop picks an action with getDefaultDropAction and then acts
 * by flavor: it posts a copy event at once, or queues ParentRIRunnables that an
 * ExecRunnablesThread runs after the drop completes, once it has found the target's parent
 * ResourceInfo. dragOver, dragExit and drop share _destinationPath, the highlighted target row;
 * dragOver also uses _dragEnterTime to expand a row the pointer stays over.
 */
package nlk.folderBrowser;

import core.util.SysUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.FBDroppedObjectEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.styleSheets.TransferableSS;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 * The constructor registers this one instance as the drag gesture listener, the drop target
 * listener and, through startDrag, the drag source listener. All three roles share the fields
 * declared near the end of the class.
 */
public class FBTree extends JTree implements DragGestureListener,
    DropTargetListener,
    DragSourceListener,
    Autoscroll
{
    /**
     * Time in milliseconds that the pointer must stay over the same row during a drag before
     * dragOver expands it. It is compared with a difference of System.currentTimeMillis() values.
     */
    protected static final int DRAG_DELAY = 1000;
    
    /**
     * The model's root must be a ViewNode, or the cast below throws. fbhelper must be non-null,
     * because it is used before the constructor returns.
     */
    public FBTree(TreeModel treeModel, FBHelper fbhelper)
    {
        super( treeModel);
        
        setSelectionModel( new MyTreeSelectionModel());
        
        _fbHelper = fbhelper;
        // The root is cached so that drop, dragEnter and dragOver can use it as the target when
        // the pointer is over no row.
        _rootNode = (ViewNode)treeModel.getRoot();
            
        // don't allow them to drop a resource/folder on the root node
        // (useless for places root)
        _allowDropOnNull = !_fbHelper.isPlacesRootNode( _rootNode);
        
        // for drag initiation (FBTree is the source)
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer
            (this, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
            
        // for drop initiation
        DropTarget dropTarget = new DropTarget( this, this);

        // A non-null tooltip text, even an empty one, registers the tree with Swing's
        // ToolTipManager, so tooltips can be shown at all.
        setToolTipText( "");
        
        setRowHeight( 18);
    }
    
    /**
     * Makes clearing the toggled paths publicly accessible.
     */
    public void clearToggledPaths()
    {
        super.clearToggledPaths();
    }
    
    /**
     * Makes firing a property change with Boolean values publicly accessible.
     */
    public void firePropertyChange(String propertyName, Boolean oldValue, Boolean newValue)
    {
        super.firePropertyChange( propertyName, oldValue, newValue);
    }
    
    // Implementation of DragSourceListener
    // ------------------------------------
    /**
     * wants to start a drag
     */
    public void dragGestureRecognized( DragGestureEvent event)
    {    
        //Select item under cursor   
        Point point = event.getDragOrigin();
        // A drag only starts from a press on a row; a press on empty space clears the selection
        // and ends here. The row under the pointer is not used after this check: the drag carries
        // the whole current selection.
        TreePath treePath = getPathForLocation( point.x, point.y);
        if (treePath == null)
        {
            clearSelection();
            return;
        }
        
        int dragAction = event.getDragAction();
        
        // getSelectionPaths returns null when nothing is selected, so there is nothing to drag.
        TreePath[] selPaths = getSelectionPaths();
        if (selPaths == null)
        {
            return;
        }
        Vector theNodes = new Vector();
        // The server id comes from the first FolderNode or ResourceNode in selection order.
        // PlaceNodes are dragged but give no id. If a PlaceNode is selected first and a
        // ResourceNode second, the resource's server is used; a selection of places only leaves
        // the id null.
        ObjectId serverId = null;
        for (int i = 0; i < selPaths.length; i++)
        {
            ViewNode node = (ViewNode)selPaths[i].getLastPathComponent();
            
            if (node == null)
                continue;
            
            // Any other ViewNode type in the selection is skipped and is not part of the drag.
            if (node instanceof FolderNode || node instanceof ResourceNode || node instanceof PlaceNode)
            {
                System.out.println( "Adding viewnodes: " + node._label);
                
                theNodes.addElement ( node);
                
                if (serverId == null)
                {
                    if (node instanceof FolderNode)
                        serverId = ((FolderNode)node).getResourceInfo().getCachedServerId();
                    else if (node instanceof ResourceNode)
                        serverId = ((ResourceNode)node).getResourceInfo().getCachedServerId();
                }
            }
        }
        // If no selected node qualified, no drag is started and the tree stays editable.
        if (theNodes.size() > 0)
        {
            boolean isSameServer = false;
            // isSameServer is true only when a server id was found and equals the local server's
            // cached id. It stays false for a drag of places only.
            if (serverId != null)
                isSameServer =  serverId.equals( _fbHelper.getLocalInfo().getCachedServerId());
            
            // check the TreeModel we're attached to to tell if this is the places tree
            boolean isPlacesTree = getModel() instanceof FolderBrowserMod.MyPlacesTreeModel;
            Transferable transferableViewNodes =
                new TransferableViewNodes( serverId, theNodes, _fbHelper, isSameServer, isPlacesTree);
            
            if (transferableViewNodes == null)
            {
                System.out.println( "Transferable is null!");
                return;
            }
            
            // draw an image of the selected nodes
            int width = 300;
            // Each dragged node gets a 19-pixel strip on a fixed 300-pixel-wide transparent ARGB
            // image. Three nodes give a 300 by 57 image.
            int height = theNodes.size() * 19;
            BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            g2.setFont( getFont().deriveFont( Font.PLAIN, 12));
            g2.setColor( Color.black);
            for (int i = 0; i < theNodes.size(); i++)
            {
                ViewNode node = (ViewNode)theNodes.elementAt( i);
                // In each strip the icon sits at x 8 on the strip's top edge, and the label is
                // drawn from x 26 with its baseline 12 pixels below that edge.
                g2.drawImage( node.getIcon( false).getImage(), 8, i * 19, null);
                g2.drawString( node.getLabel(), 26, 19 * i + 12);
            }
            
            // don't allow editing while dragging
            setEditable( false);
            
            // A null cursor leaves the choice to the drag source until setDragCursor changes it.
            // The zero offset puts the image's top-left corner at the pointer. Passing this as
            // listener makes dragDropEnd run and turn editing back on.
            event.startDrag( null, image, new Point( 0, 0), 
                transferableViewNodes, this); 
        }
    }

    public void dragDropEnd( DragSourceDropEvent event) {
        // This runs at the end of every drag started here, whether the drop succeeded or not, so
        // editing is enabled again either way.
        setEditable( true);
    }
    
    /**
     * Set the cursor according to the drag action
     */
    public void setDragCursor( DragSourceDragEvent dsde)
    {
        // The target's actions are compared for exact equality. A target that offers COPY and MOVE
        // together matches neither branch and gets the null (default) cursor.
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY)
        {
            dsde.getDragSourceContext().setCursor( DragSource.DefaultCopyDrop);
        }
        else if (dsde.getTargetActions() == DnDConstants.ACTION_LINK)
        {
            dsde.getDragSourceContext().setCursor( DragSource.DefaultLinkDrop);
        }
        else
        {
            dsde.getDragSourceContext().setCursor( null);
        }   
    }

    public void dragEnter( DragSourceDragEvent dsde)
    {
        setDragCursor( dsde);
    }

    public void dragOver( DragSourceDragEvent dsde)
    {
        setDragCursor( dsde);
    }

    public void dropActionChanged( DragSourceDragEvent dsde) {
    }

    /**
     * Leaving a drop target resets the cursor to the drag source's default.
     */
    public void dragExit( DragSourceEvent dse)
    {
        dse.getDragSourceContext().setCursor( null);
    }

    // Implementation of DropTargetListener
    // ------------------------------------
    public void drop( DropTargetDropEvent event)
    {
        try
        {
            ViewNode source;
            // The target is the row dragOver last highlighted. If no row was highlighted,
            // including over the places root, the drop goes to the root node.
            if (_destinationPath == null)
                source = _rootNode;
            else
                source = (ViewNode)_destinationPath.getLastPathComponent();

            // The action is worked out again at drop time with the same rules as during dragOver.
            // When it is ACTION_NONE, the drop is not accepted and no flavor is handled, but an
            // FBDroppedObjectEvt is still posted below and the drop is marked complete.
            int _dropAction = getDefaultDropAction( 
                source, event.getDropAction(), event.getCurrentDataFlavorsAsList());
            
            Thread execRunnablesThread = null;
            
            if (_dropAction != DnDConstants.ACTION_NONE)
            {
                // accept the type drop
                event.acceptDrop( _dropAction);
                // Only a move is deep; this flag is passed to the copy event for dragged tree
                // nodes.
                boolean deep = (_dropAction == DnDConstants.ACTION_MOVE);
                
                // Dropping onto a ResourceNode targets the folder that holds it, so the dropped
                // items end up next to the resource and not inside it.
                ViewNode parent = source;
                
                // if we're dropping onto a ResourceNode, use the parent instead
                if (parent instanceof ResourceNode)
                    parent = (ViewNode)parent.getParent();

                Transferable transferable = event.getTransferable();
                Vector runnables = new Vector();
                
                // if we're on the my places main tree and we're dropping ServerInfos,
                // add the things dropped to the places tree
                if (source == _rootNode && getModel() instanceof FolderBrowserMod.MyPlacesTreeModel
                    && transferable.isDataFlavorSupported( TransferableViewNodes.SERVER_INFOS_FLAVOR))
                {
                    // ServerInfos dropped on the root of the places tree are marked as preferred
                    // places. This branch does not end the handling: the flavor checks below still
                    // run on the same transferable.
                    List list = (List)transferable.getTransferData( 
                        TransferableViewNodes.SERVER_INFOS_FLAVOR);
                    for (Iterator it = list.iterator(); it.hasNext();)
                    {
                        ServerInfo info = (ServerInfo)it.next();
                        PlaceManagerMod.getPlaceManager().setPreferred( info.getServerId(), true);
                    }
                }
                
                // view nodes from a tree: do a copy/link
                if (transferable.isDataFlavorSupported( TransferableViewNodes.TVN_FLAVOR))
                {
                    // Dragged tree nodes are handled right away on this thread. The copy event is
                    // posted with the parent's id, so no parent ResourceInfo has to be looked up.
                    Vector vec = (Vector)transferable.getTransferData( 
                        TransferableViewNodes.TVN_FLAVOR);
                    
                    CopyViewNodesEvt evt = new CopyViewNodesEvt(
                        _fbHelper._folderBrowserMod, vec, parent.getId(), deep);
                    _fbHelper._core.postModuleEvt( evt);
                }
                // a file list from an OS window
                else if (transferable.isDataFlavorSupported( DataFlavor.javaFileListFlavor))
                {
                    // The list is final because the anonymous runnable below captures it. The
                    // runnable runs later, on ExecRunnablesThread, after the drop has completed.
                    final List fileList = (List)transferable.getTransferData( 
                        DataFlavor.javaFileListFlavor);

                    // This work is queued and not done now, because the parent ResourceInfo for a
                    // PlaceNode is only found on the background thread, which sets _parentRI just
                    // before run.
                    runnables.add
                    (
                        new ParentRIRunnable()
                        {
                            public void run()
                            {
                                // Each dropped File becomes a FileSystemEntry, with an icon chosen
                                // from its MIME type.
                                Vector entries = new Vector();
                                for (Iterator it = fileList.iterator(); it.hasNext();)
                                {
                                    File file = (File)it.next();
                                    entries.addElement( new FileSystemEntry(
                                        file, IconMapper.getAssociatedIcon( 
                                        MIMETypeFileInfoMapper.getMIMEType( file))));
                                }
                                
                                // bring us to focus
                                _fbHelper.bringFBWndToFront();
                                
                                // create the import resource event
                                AddResourcesEvt addEvt = new AddResourcesEvt(
                                    _fbHelper._folderBrowserMod, entries,
                                    _parentRI.getCachedServerId(), _parentRI.getResourceId(),
                                    false, false, false, _fbHelper._folderBrowserWnd);
                                
                                // post the event            
                                try
                                {
                                    // A failure while posting is printed and swallowed, so the
                                    // runnables queued after this one still run.
                                    _fbHelper._core.postModuleEvt( addEvt);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    );
                }
                // styles
                else if (transferable.isDataFlavorSupported( TransferableSS.TSS_FLAVOR))
                {
                    // The dropped styles are posted as one event aimed at the target's parent
                    // resource, once ExecRunnablesThread has filled in _parentRI.
                    final Vector styles = (Vector)transferable.getTransferData( TransferableSS.TSS_FLAVOR);
                    runnables.add(
                        new ParentRIRunnable()
                        {
                            public void run()
                            {
                                // create the dropped style event
                                CMapDroppedStyleEvt ssEvt = new CMapDroppedStyleEvt(
                                    _fbHelper._folderBrowserMod, styles,
                                    _parentRI.getCachedServerId(), _parentRI.getResourceId());
                                
                                // post the event            
                                try
                                {
                                    _fbHelper._core.postModuleEvt( ssEvt);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    );
                }
                else if (transferable.isDataFlavorSupported( FolderEntry.FOLDER_ENTRIES_FLAVOR))
                {
                    // Folder entries are split by type. LinkEntry items become shortcut resources
                    // in the target, FileSystemEntry items are imported as files, and entries of
                    // any other type are ignored.
                    final Vector entries = (Vector)transferable.getTransferData( 
                        FolderEntry.FOLDER_ENTRIES_FLAVOR);

                    runnables.add
                    (
                        new ParentRIRunnable()
                        {
                            public void run()
                            {
                                Vector shortcutRes = new Vector();
                                Vector fileSystemEntries = new Vector();
                                
                                for (Iterator it = entries.iterator(); it.hasNext();)
                                {
                                    FolderEntry entry = (FolderEntry)it.next();
                                    if (entry instanceof LinkEntry)
                                    {
                                        ResourceLink link = ((LinkEntry)entry).getResourceLink();
                                        ResourceReference ref = link.getResourceReferenceRef();
                                        // The shortcut points at the linked resource's server,
                                        // project and resource ids and copies the link's cached
                                        // name, path and MIME type. The current parent gives the
                                        // place where the shortcut is created.
                                        Object resRef = _fbHelper.createAliasResourceSRE(
                                            ref.getServerId(), ref.getProjectId(), ref.getResourceId(),
                                            link.getCachedResourceName(), link.getCachedPathToResource(),
                                            link.getCachedResourceMIMEType(), null,
                                            _parentRI.getCachedServerId(), _parentRI.getResourceId(),
                                            link.getResourceName());
                                        
                                        shortcutRes.addElement( resRef);
                                    }
                                    else if (entry instanceof FileSystemEntry)
                                        fileSystemEntries.add( entry);
                                }
                                
                                if (shortcutRes.isEmpty() == false)
                                {
                                    // Shortcuts are saved on a thread of their own, so saving may
                                    // overlap with the posting of the file import below.
                                    Thread saveShortcutsThread = new SaveShortcutsThread( shortcutRes);
                                    saveShortcutsThread.start();
                                }
                                
                                if (fileSystemEntries.isEmpty() == false)
                                {
                                    // create the import resource event
                                    AddResourcesEvt addEvt = new AddResourcesEvt(
                                        _fbHelper._folderBrowserMod, fileSystemEntries,
                                        _parentRI.getCachedServerId(), _parentRI.getResourceId(),
                                        false, false, false, _fbHelper._folderBrowserWnd);
                                
                                    // post the event
                                    try
                                    {
                                        _fbHelper._core.postModuleEvt( addEvt);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    );
                }
                else
                {
                    // a URL (hopefully)
                    String url = SysUtils.getURLInTransferable( transferable);
       
                    // When no URL can be read from the transferable, nothing is queued, and only
                    // the FBDroppedObjectEvt below is posted.
                    if (url != null)
                    {
                        // check for a local file
                        List files = SysUtils.getFilesInURL( url);
                        // A URL that names local files is imported like an OS file drop. Any other
                        // URL is added as a web link in the else branch.
                        if (files.isEmpty() == false)
                        {
                            // The file list is copied into a final Vector so the anonymous
                            // runnable can capture it.
                            final Vector filesF = new Vector( files);
                            runnables.add
                            (
                                new ParentRIRunnable()
                                {
                                    public void run()
                                    {
                                        Vector entries = new Vector( filesF.size());
                                        for (Iterator it = filesF.iterator(); it.hasNext();)
                                        {
                                            File file = (File)it.next();
                                            entries.addElement( new FileSystemEntry(
                                                file, IconMapper.getAssociatedIcon( 
                                                MIMETypeFileInfoMapper.getMIMEType( file))));
                                        }
                                        
                                        // bring us to focus
                                        _fbHelper.bringFBWndToFront();
                                
                                        // create the import resource event
                                        AddResourcesEvt addEvt = new AddResourcesEvt(
                                            _fbHelper._folderBrowserMod, entries,
                                            _parentRI.getCachedServerId(), _parentRI.getResourceId(),
                                            false, false, false, _fbHelper._folderBrowserWnd);
                                
                                        // post the event            
                                        try
                                        {
                                            _fbHelper._core.postModuleEvt( addEvt);
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            );
                        }
                        else
                        {
                            // "real" URLs
                            runnables.add
                            (
                                new ParentRIRunnable()
                                {
                                    public void run()
                                    {
                                        // bring us to focus
                                        _fbHelper.bringFBWndToFront();
                                
                                        // probably a web URL
                                        AddURLEvt urlEvt = new AddURLEvt(
                                            _fbHelper._folderBrowserMod, url, "", "",
                                            _parentRI.getCachedServerId(), _parentRI.getResourceId(),
                                            _fbHelper._folderBrowserWnd);
                                        
                                        // post the event
                                        try
                                        {
                                            // The URL is added with empty name and description
                                            // strings, to the parent resolved on
                                            // ExecRunnablesThread.
                                            _fbHelper._core.postModuleEvt( urlEvt);
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            );
                        }
                    }
                }

                // The thread is only created here. It is started after dropComplete, so the
                // drag-and-drop exchange ends before any queued work runs.
                if (runnables.isEmpty() == false)
                {
                    // associate the runnables with the correct parent resource info
                    // and run them in a separate thread
                    execRunnablesThread = new ExecRunnablesThread( parent, runnables);
                }
            }
            
            // process the actual drop command
            // (do it regardless so we can properly log)
            ResourceInfo resInfo = null;
            // The FBDroppedObjectEvt describes the drop target, not the parent used above. A
            // PlaceNode with no PlaceInfo is described by its ServerInfo; every other case uses a
            // ResourceInfo, which is null for a root whose user object is null.
            ServerInfo serverInfo = null;
            if (source instanceof ResourceNode)
                resInfo = ((ResourceNode)source).getResourceInfo();
                
            else if (source instanceof FolderNode)
                resInfo = ((FolderNode)source).getResourceInfo();
            else if (source instanceof PlaceNode)
            {
                PlaceInfo info = ((PlaceNode)source).getPlaceInfo();
                if (info != null)
                    resInfo = info.getRootFolderInfo();
                else
                    serverInfo = ((PlaceNode)source).getServerInfo();
            }
            else
                resInfo = (ResourceInfo)source.getUserObject();
            
            FBDroppedObjectEvt evt;
            if (serverInfo == null)
                evt = new FBDroppedObjectEvt( _fbHelper._folderBrowserMod, event, resInfo);
            else
                evt = new FBDroppedObjectEvt( _fbHelper._folderBrowserMod, event, serverInfo);
            
            _fbHelper._core.postModuleEvt( evt);
            // The drop is reported as successful whenever no exception was thrown, even when the
            // action was ACTION_NONE.
            event.dropComplete( true);
            
            if (execRunnablesThread != null)
                execRunnablesThread.start();
        }
        catch (Exception e)
        {
            System.out.println( "Stack trace #1 in FBTree::drop");
            e.printStackTrace();
            // Any exception while reading the transfer data or posting events marks the drop as
            // failed.
            event.dropComplete( false);
        }
        finally
        {
            // The highlight and _destinationPath are cleared whatever the outcome.
            if (_destinationPath != null)
            {
                // This clears the same highlight that dragOver set and dragExit clears, so a
                // finished drop leaves no row marked as a target.
                ViewNode node = (ViewNode)_destinationPath.getLastPathComponent();
                node.setFocus( false);
                node.setPseudoSelected( false);
                repaint();
            }
            _destinationPath = null;
        }
    }
    
    /**
     * executes runnables for a particular parent
     */
    private class ExecRunnablesThread extends Thread
    {
        /**
         * The drop target's parent node. It is resolved to a ResourceInfo only when run executes,
         * not when the thread is created.
         */
        private ViewNode _parent;
        private Vector _runnables;
        
        public ExecRunnablesThread( ViewNode parent, Vector runnables)
        {
            _parent = parent;
            _runnables = runnables;
        }
        
        public void run()
        {
            ResourceInfo parentRI = null;
            
            // A FolderNode gives its own ResourceInfo field directly. A PlaceNode needs its
            // PlaceInfo looked up first. Any other node is expected to hold a ResourceInfo as its
            // user object.
            if (_parent instanceof FolderNode)
            {
                parentRI = ((FolderNode)_parent)._resourceInfo;
            }
            else if (_parent instanceof PlaceNode)
            {
                PlaceInfo placeInfo = _fbHelper._folderBrowserMod.getPlaceInfoNoXcp( 
                    (PlaceNode)_parent, null);
                // If the place's info cannot be obtained, none of the queued runnables run, and
                // this is not reported.
                if (placeInfo == null)
                    return;    // abort
                
                parentRI = placeInfo.getRootFolderInfo();
            }
            else
                parentRI = (ResourceInfo)_parent.getUserObject();
            
            // The runnables run one after another on this thread, in the order the drop queued
            // them. Each one gets the same parent before it runs.
            for (Iterator it = _runnables.iterator(); it.hasNext();)
            {
                ParentRIRunnable runnable = (ParentRIRunnable)it.next();
                runnable._parentRI = parentRI;
                runnable.run();
            }
        }
    }
    
    /**
     * a runnable class which associates itself with the correct parent resource info
     * at execution time
     */
    private abstract class ParentRIRunnable implements Runnable
    {
        /**
         * Null until ExecRunnablesThread assigns it. Each subclass's run dereferences it, so run
         * must not be called before this field is set.
         */
        public ResourceInfo _parentRI = null;
        
        abstract public void run();
    }
    
    /**
     * Runs FBHelper.saveShortcuts on its own thread, with the alias resources built from dropped
     * LinkEntry items.
     */
    private class SaveShortcutsThread extends Thread
    {
        private Vector _saveResourceEvts;
        
        public SaveShortcutsThread( Vector saveResourceEvts)
        {
            _saveResourceEvts = saveResourceEvts;
        }
        
        public void run()
        {
            _fbHelper.saveShortcuts( _saveResourceEvts);
        }
    }
    
    /**
     * On entry the action is judged against the root node, not the row under the pointer. If that
     * gives ACTION_NONE, the shared listeners are asked in order, and the first answer other than
     * ACTION_NONE wins.
     */
    public void dragEnter( DropTargetDragEvent event)
    {
        int dropAction = getDefaultDropAction( _rootNode, event.getDropAction(), 
            event.getCurrentDataFlavorsAsList());
        for (Iterator it = _dragOverListeners.iterator(); it.hasNext() && 
            dropAction == DnDConstants.ACTION_NONE;)
        {
            DragOverListener listener = (DragOverListener)it.next();
            dropAction = listener.getDropAction( event);
        }
        
        event.acceptDrag( dropAction);
    }
    
    public void dragExit( DropTargetEvent event)
    {
        if (_destinationPath != null)
        {
            // Leaving the tree during a drag removes the highlight, so a later drop or drag starts
            // with no target row.
            ViewNode node = (ViewNode)_destinationPath.getLastPathComponent();
            node.setFocus( false);
            node.setPseudoSelected( false);
            repaint();
        }
        _destinationPath = null;
    }
    
    /**
     * A separate type for paths that dragOver expands after a hover, so code that receives the
     * expanded path can tell it apart by its class.
     */
    public static class DragOverTreePath extends TreePath
    {
        public DragOverTreePath(Object[] path)
        {
            super(path);
        }
    }
    
    public void dragOver( DropTargetDragEvent event)
    // Called during a drag operation when the mouse is within 
    // the geometry of the target.
    {
        // The action is judged against the row under the pointer, or the root when there is none.
        // The shared listeners are asked only when this tree's own rules give ACTION_NONE.
        Point location = event.getLocation();
        TreePath path = getPathForLocation( location.x, location.y);
        boolean mustRepaint = false;
        
        ViewNode source;
        if (path == null)
            source = _rootNode;
        else
            source = (ViewNode)path.getLastPathComponent();
        
        int defaultDropAction = getDefaultDropAction( 
            source, event.getDropAction(), event.getCurrentDataFlavorsAsList());
        
        // allow other drag over listeners to chime in here
        for (Iterator it = _dragOverListeners.iterator(); it.hasNext() && 
            defaultDropAction == DnDConstants.ACTION_NONE;)
        {
            DragOverListener listener = (DragOverListener)it.next();
            defaultDropAction = listener.getDropAction( event);
        }
        
        event.acceptDrag( defaultDropAction);
        
        //Set destinationPath and repaint when needed
        if (path != null)
        {
            // If the pointer stays on the highlighted row, nothing is repainted. The row is
            // expanded once the hover passes DRAG_DELAY: entered at 5000 ms, it expands at a check
            // near 6001 ms, since 1001 > 1000. Setting the time to 0 makes sure this happens only
            // once per entry.
            if (path.equals( _destinationPath))
            {
                // check if it's been 1 second; if so, expand it
                if (_dragEnterTime > 0 && System.currentTimeMillis() - _dragEnterTime > DRAG_DELAY)
                {
                    expandPath( new DragOverTreePath( path.getPath()));
                    _dragEnterTime = 0L;
                }
                
                return;
            }
            
            ViewNode newDestinationNode = (ViewNode)path.getLastPathComponent();
            // The places root is never highlighted. Setting path to null clears the old highlight
            // and leaves _destinationPath null, so a drop here goes to _rootNode.
            if (_fbHelper.isPlacesRootNode( newDestinationNode))
                path = null;    // set to null so we can unset the old one
            else
            {
                newDestinationNode.setPseudoSelected( true);
                newDestinationNode.setFocus( true);
                mustRepaint = true;
            }

            // The hover timer restarts each time the pointer moves to a different row.
            _dragEnterTime = System.currentTimeMillis();
        }
        else
        {
            // Over empty space the timer restarts too. If no row was highlighted, there is nothing
            // to clear and no repaint is needed.
            _dragEnterTime = System.currentTimeMillis();
            
            // needed to be set back to null for new drag actions
            if (_destinationPath == null)
                return;
        }
        
        // The old target row is unmarked after the new one is marked, so a single repaint updates
        // both.
        if (_destinationPath != null)
        {
            ViewNode oldDestinationNode = (ViewNode)_destinationPath.getLastPathComponent();
            oldDestinationNode.setPseudoSelected( false);
            oldDestinationNode.setFocus( false);
            mustRepaint = true;
        }
        if (mustRepaint)
            repaint();
        //reset _destinationPath to new value
        _destinationPath = path;
    }
    
    public void dropActionChanged( DropTargetDragEvent event) {
    }
    
    /**
     * Moves the view one row per call. When the parent is a viewport, bounds.y is the negative
     * scroll offset, so pt.y + bounds.y is the pointer's height in the visible area. For example,
     * with bounds.y of -200 and pt.y of 205 the result is 5, which is within the 12-pixel margin,
     * so the view scrolls up one row; otherwise it scrolls down one row.
     */
    public void autoscroll( Point pt)
    {
        int row = getClosestRowForLocation(pt.x, pt.y);
        
        Rectangle bounds = this.getBounds();
        
        // Row 0 is the lower limit for scrolling up, and the last row, getRowCount() - 1, is the
        // upper limit for scrolling down.
        if (pt.y + bounds.y <= _margin)
        {
            // Need to scroll up.
            if (row < 1)
                row = 0;
            else
                row--;
        }
        else
        {
            // Need to scroll down.
            if (row < getRowCount() - 1)
                row++;
        }
            
        scrollRowToVisible( row);
    }

    public Insets getAutoscrollInsets()
    {
        // The insets mark a band _margin pixels deep along each edge of the visible part of the
        // tree. With the tree at (0,-200) sized 300 by 1000 and the parent at (0,0) sized 300 by
        // 400, the top inset is 0 + 200 + 12 = 212 and the bottom inset is 1000 - 400 - 0 - 200 +
        // 12 = 412. The view then scrolls for y below 212 or above 588.
        Rectangle outer = this.getBounds();
        Rectangle inner = this.getParent().getBounds();
        return new Insets
        (
			inner.y - outer.y + _margin, inner.x - outer.x + _margin,
            outer.height - inner.height - inner.y + outer.y + _margin, 
            outer.width - inner.width - inner.x + outer.x + _margin
        );
    }
    
    // Private Member Attributes
    // -------------------------
    private FBHelper _fbHelper;

    /**
     * The row highlighted as the drop target, or null when the target is the root. dragOver sets
     * it; dragExit and drop clear it.
     */
    private TreePath _destinationPath = null;
    private boolean _allowDropOnNull;
    private ViewNode _rootNode;
    private int _dropAction;
    /**
     * Depth in pixels of the autoscroll band, used by both autoscroll methods.
     */
    private int _margin = 12;
    /**
     * Static, so all FBTree instances share the same listeners. They are consulted only when a
     * tree's own rules refuse a drag.
     */
    private static Vector _dragOverListeners = new Vector();
    /**
     * Time the pointer reached the current row during a drag. A value of 0 means that row has
     * already been expanded.
     */
    private long _dragEnterTime;
    
    /**
     * Returns the action to allow when dropFlavors are dropped on toNode, or ACTION_NONE. A root
     * with no user object accepts only ServerInfos on the places tree, and only as a copy. Other
     * targets need one of the accepted flavors and, for a PlaceNode, a server that is "up". The
     * requested action is kept only for a drag from the target's own server; otherwise it becomes
     * COPY.
     */
    private int getDefaultDropAction( ViewNode toNode, int dropAction, List dropFlavors)
    {
        // don't allow them to drop a resource/folder on the root node
        // (useless for places root)
        // ... except in the case of drag/drop of servers to the MyPlaces tree
        if (toNode.isRoot() && toNode.getUserObject() == null)
        {
            // exception case check: the tree model tells if this is the places tree
            if (toNode.isRoot() && getModel() instanceof FolderBrowserMod.MyPlacesTreeModel
                && dropFlavors.contains( TransferableViewNodes.SERVER_INFOS_FLAVOR) &&
                dropFlavors.contains( TransferableViewNodes.MY_PLACES_FLAVOR) == false)
            {
                // allow it through
                dropAction = DnDConstants.ACTION_COPY;
            }
            else
                dropAction = DnDConstants.ACTION_NONE;
            
            // The root case ends here, so the flavor and server checks below apply only to other
            // nodes.
            return dropAction;
        }

        // only allow the drop if it is of one of the accepted flavors
        boolean allowed = false;
        for (int i = 0; i < dropFlavors.size(); i++)
        {
            DataFlavor flavor = (DataFlavor)dropFlavors.get( i);

            // The text/plain test is a substring match on the MIME type, so any flavor whose type
            // contains text/plain is accepted here.
            if (
                 flavor.equals( TransferableViewNodes.TVN_FLAVOR) ||
                 flavor.equals( FolderEntry.FOLDER_ENTRIES_FLAVOR)||
                 flavor.equals( DataFlavor.javaFileListFlavor)||
                 flavor.getMimeType().indexOf( "text/plain") > -1 ||
                 flavor.equals( TransferableSS.TSS_FLAVOR)
               )
            {
                allowed = true;
                break;
            }
        }

        if (allowed == false)
            return DnDConstants.ACTION_NONE;
        
        // check to make sure the destination is from our server
        ObjectId toServerId = null;
        
        if (toNode instanceof ResourceNode)
            toServerId = ((ResourceNode)toNode).getResourceInfo().getCachedServerId();
        else if (toNode instanceof FolderNode)
            toServerId = ((FolderNode)toNode).getResourceInfo().getCachedServerId();
        else if (toNode instanceof PlaceNode)
        {
            ServerInfo info = ((PlaceNode)toNode).getServerInfo();
            // A PlaceNode whose server status is anything other than "up" refuses all drops.
            if (info.getStatus().equals( "up") == false)
                return DnDConstants.ACTION_NONE;
            
            // The place's server id is wrapped in an ObjectId here, so it can be turned into the
            // same string form as the other branches.
            toServerId = new ObjectId( info.getServerId());
        }
        else
            toServerId = _fbHelper.getLocalInfo().getCachedServerId();
        
        boolean isSameServer = false;
        
        for (int i = 0; i < dropFlavors.size(); i++)
        {
            DataFlavor flavor = (DataFlavor)dropFlavors.get( i);
        
            // determine if the serverid of the sender is the same as the
            // serverid of the receiver
            DataFlavor sameServerFlavor = new DataFlavor( 
                ObjectId.class, toServerId.toString());
            // DataFlavor.equals checks the MIME type and class, not the human-readable name, so
            // the name is compared separately. The name carries the sender's server id. A flavor
            // named with the target's id counts as the same server.
            if (flavor.equals( sameServerFlavor) && 
                flavor.getHumanPresentableName().equals( toServerId.toString()))
            {
                isSameServer = true;
                break;
            }
        }
        
        // When both sides are on the same server, the requested action is kept. Otherwise it
        // becomes COPY, so a MOVE or LINK dragged in from another server is done as a copy.
        if (isSameServer)
            return dropAction;
        
        // set dropAction to copy if we're in a different server
        return DnDConstants.ACTION_COPY;
    }
}
