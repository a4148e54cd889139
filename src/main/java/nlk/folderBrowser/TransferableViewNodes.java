/*
 * Packages a selection of view nodes for drag-and-drop or clipboard transfer. The constructor
 * looks at each node: resource and folder nodes add a ViewEntry and their id, place nodes add
 * their server info, and other nodes add nothing. From what was collected, it builds the list of
 * flavors it offers. getTransferData hands back the matching collection. The file list and URI
 * list are built only on first request, through the FBHelper, and the URI list reuses the cached
 * file list.
 */
package nlk.folderBrowser;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class TransferableViewNodes extends Vector implements Transferable, ClipboardOwner {
 
  /**
   * Each Class is loaded through classForName the first time a flavor needs it and then reused, so
   * objectIdClass is loaded once across all instances.
   */
  static Class objectIdClass;
  static Class transferableViewNodesClass;
  static Class serverInfoClass;
  static Class myPlacesTreeModelClass;

  /**
   * These flavors are built during class initialization, so if a named class is missing, the
   * NoClassDefFoundError from classForName makes this class fail to load.
   */
  public static final DataFlavor TVN_FLAVOR = new DataFlavor(transferableViewNodesClass == null
                                                             ? (transferableViewNodesClass =
                                                                  classForName("nlk.folderBrowser.TransferableViewNodes"))
                                                             : transferableViewNodesClass, "TransViewNodes");
  public static final DataFlavor SERVER_INFOS_FLAVOR = new DataFlavor(serverInfoClass == null
                                                                      ? (serverInfoClass =
                                                                           classForName("nlk.cmapSrvLoc.ServerInfo"))
                                                                      : serverInfoClass, "ServerInfosFlavor");
  public static final DataFlavor MY_PLACES_FLAVOR = new DataFlavor(myPlacesTreeModelClass == null
                                                                   ? (myPlacesTreeModelClass =
                                                                        classForName("nlk.folderBrowser.FolderBrowserMod$MyPlacesTreeModel"))
                                                                   : myPlacesTreeModelClass, "MyPlacesFlavor");
  /**
   * Its representation class is ObjectId and its presentable name is the server id string; it
   * stays null when no server id is given.
   */
  private DataFlavor SERVER_ID_FLAVOR = null;    //set per instance from the server id

  protected DataFlavor[] flavors;

  private Vector _nodeIds;
  private Vector _fileList = null;
  private FBHelper _fbHelper;
  private Vector _folderEntries;
  private Vector _serverInfos;
  private Vector flavorList;
  private String _uriListStr;


  public TransferableViewNodes(ObjectId svrId, Vector transferNodes, FBHelper fbHelper, boolean isLocalTransfer, 
			       boolean includeMyPlacesFlavor) {
    _fbHelper = fbHelper;

    _folderEntries = new Vector(transferNodes.size());
    _nodeIds = new Vector(transferNodes.size());
    _serverInfos = new Vector();


    ResourceInfo rInfo;

    // Each element must be a ViewNode or the cast fails. _folderEntries and _nodeIds grow
    // together, so their indices match; place nodes go only to _serverInfos.
    for(int i = 0; i < transferNodes.size(); i++) {
      ViewNode cNode = (ViewNode)transferNodes.elementAt(i);

      rInfo = null;

      if(cNode instanceof ResourceNode)
	rInfo = ((ResourceNode)cNode)._resourceInfo;
      else if(cNode instanceof FolderNode)
	rInfo = ((FolderNode)cNode)._resourceInfo;
      else if(cNode instanceof PlaceNode) {
	_serverInfos.addElement(((PlaceNode)cNode).getServerInfo());
      }

      if(rInfo != null) {
	ViewEntry nViewEntry = new ViewEntry(rInfo);
	_folderEntries.addElement(nViewEntry);
	_nodeIds.addElement(cNode.getId());
      }
    }
    flavorList = new Vector();

    // Flavors are added in order of preference, and getTransferDataFlavors reports them in this
    // same order.
    if(svrId != null) {
      SERVER_ID_FLAVOR = new DataFlavor(objectIdClass == null
					? (objectIdClass = classForName("nlk.base.ObjectId"))
					: objectIdClass, svrId.toString());
      flavorList.addElement(SERVER_ID_FLAVOR);
    }

    if(!(_nodeIds.isEmpty()))
      flavorList.addElement(TVN_FLAVOR);

    if(!(_folderEntries.isEmpty()))
      flavorList.addElement(FolderEntry.FOLDER_ENTRIES_FLAVOR);

    // Both file-based flavors are derived from the node ids, so they are offered only for a local
    // transfer that has at least one id.
    if(isLocalTransfer && (!_nodeIds.isEmpty())) {
      flavorList.addElement(DataFlavor.javaFileListFlavor);
      try {
        // The string constructor can throw if the class cannot be found; then only the uri-list
        // flavor is left out and the other flavors are kept.
        flavorList.addElement(new DataFlavor("text/uri-list;class=java.lang.String"));
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
 

    if(!(_serverInfos.isEmpty()))
      flavorList.addElement(SERVER_INFOS_FLAVOR);

    if(includeMyPlacesFlavor) {
      flavorList.addElement(MY_PLACES_FLAVOR);
    }
    
    // Built once here; getTransferDataFlavors returns this same array each time.
    flavors = new DataFlavor[flavorList.size()];
    for(int i = 0; i < flavorList.size(); i++)
      flavors[i] = (DataFlavor)flavorList.elementAt(i);
  }






  public boolean isDataFlavorSupported(DataFlavor df) {
    if(SERVER_ID_FLAVOR != null
       && df.equals(SERVER_ID_FLAVOR)) {
      //The server id is kept in the presentable name, which equals() does not compare
      return df.getHumanPresentableName().equals(SERVER_ID_FLAVOR.getHumanPresentableName());
    } else {
      // contains uses DataFlavor.equals, so a flavor with the same MIME type and class matches
      // whatever its presentable name.
      return flavorList.contains(df);
    }
  }





  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {

    if(df.equals(TVN_FLAVOR))
      return _nodeIds;
    if(df.equals(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
      if(_fileList == null) {
	_fileList = getFileList();
      }
      return _fileList;
    } else if(df.getMimeType().startsWith("text/uri-list")) {
      if(_uriListStr == null) {
        _uriListStr = getUriListStr();
      }
      return _uriListStr;
    } else if(df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
      return _folderEntries;
    } else if(df.equals(SERVER_ID_FLAVOR)) {
      // These two flavors carry no data. For the server id flavor, the id is held in the flavor's
      // presentable name.
      return null;
    } else if(df.equals(SERVER_INFOS_FLAVOR)) {
      return _serverInfos;
    } else if(df.equals(MY_PLACES_FLAVOR)) {
      return null;
    } else {
      System.out.println("Throwing unsupportedFlavorException for df with mimetype " + df.getMimeType());
      throw new UnsupportedFlavorException(df);
    }
  }




  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }


  public void lostOwnership(Clipboard c, Transferable t) {
  }


  private Vector getFileList() {
    Vector files = new Vector();
    for(int i = 0; i < _nodeIds.size(); i++) {
      try {
        // A failure for one id is printed and that id skipped, so the list can be shorter than
        // _nodeIds.
        files.addElement(_fbHelper.getFileRef((ObjectId)_nodeIds.elementAt(i), true));
      } catch (Exception e) { e.printStackTrace(); }
    }
    return files;
  }



  private String getUriListStr() {
    if(_fileList == null)
      _fileList = getFileList();

    String uriTxt = new String();

    File fil;

    // Each file becomes its ASCII URI followed by CRLF, so two files give "uri1\r\nuri2\r\n" and
    // no files give an empty string.
    for(int i = 0; i < _fileList.size(); i++) {
      fil = (File)_fileList.elementAt(i);
      try {
        uriTxt += (fil.toURI().toASCIIString() + "\r\n");
      } catch(Exception e) { e.printStackTrace(); }
    }
    return uriTxt;
  }




    /**
     * Loads the class with the given name, throwing a NoClassDefFoundError
     * if it cannot be found.
     * @param className  the requested class name.
     * @return Class    the class with the requested name
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause; the cast is needed because
            // initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }





}
