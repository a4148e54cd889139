package nlk.code;

import core.base.Module;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

/**
 * A table of search results that starts moving a concept map's nodes, and tells map windows which
 * drop action to allow.
 */
public class PropositionDNDList extends JTable  
  implements DragOverListener, DragSourceListener, DragGestureListener
{
  public PropositionDNDList(Module owner)
  {
    _module = owner;
    
    // Set up our reference table
    ResultTableModel model = new ResultTableModel(IndexerMod._this._i18n);
    setModel(model);

    // Set up the dragging parts
    _dragSource = new DragSource();
    // Only move gestures are recognized, and this table is both the source component and the
    // listener.
    _dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    // Registers with CMapListener so map windows can call getDropAction while a drag passes over
    // them.
    CMapListener.addDragOverListener(this);
  }


  // Callback when the user attempts to drag one of the items in this list.
  public void dragGestureRecognized(DragGestureEvent e)
  {
    // Look up the result in the row under the drag origin
    SearchResult key = ((ResultTableModel)getModel()).getResult(rowAtPoint(e.getDragOrigin()));

    if (key != null)
    {
      // getNodesToDrag returns null when no resource reader is available, and that null is passed
      // into the template as it is.
      Vector list = getNodesToDrag(key);
      
      // Start the drag
      _dragSource.startDrag(e, DragSource.DefaultMoveDrop, 
                            new TransferableTemplate(key, list),
                            this);
    }
  }


  // This method fetches the concept map the user dragged from and molds the nodes
  // into an easy-to-work-with template; key must be a ResourceSearchResult
  private Vector getNodesToDrag(SearchResult key)
  {
    // The list holds the root concept first, then the other concepts and propositions in
    // enumeration order. The GraphicalConceptMap itself is left out. On an IO or ResioXcp failure,
    // whatever was gathered so far is returned.
    Vector list = new Vector();
    ResourceSearchResult sr = (ResourceSearchResult)key;
    new ObjectId(sr.getSid()); // Server ID
    ObjectId pid = new ObjectId(sr.getPid()); // Project ID
    ObjectId rid = new ObjectId(sr.getRid()); // Resource ID

    try
    {
      System.out.println("Reading template...");

      // Read in the concept map from the server
      ResourceReader rr = PrivServer.getPrivServer().getResourceReader(pid, rid);
      
      if (rr == null)
      {
        System.out.println("Could not get resource reader for " + pid + ", " + rid);
        return null;
      }
      ConceptMap conceptMap = (ConceptMap)rr.readResource();

      CMapComponent cMapComp = 
        new CMapComponent((GraphicalConceptMap)conceptMap.getSelectedGraphicalRepRef());

      // Organize the graphical entities to make rudimentary top-down layout. This is so
      // the first concept (the topmost) corresponds to the first concept defined in this
      // proposition.
      GraphicalConcept rootGC = null;
      // The map's own root concept is preferred; the topmost concept is used only when there is
      // none.
      Concept rootConcept = conceptMap.getRootConceptRef();      

      if (rootConcept == null)
        rootConcept = findRootConcept(cMapComp);

      ObjectId rootGCId = rootConcept.getId();      

      for (Enumeration ge = cMapComp.getGraphicalEntities(); ge.hasMoreElements();)
      {
        Object obj = ge.nextElement();
        if (obj instanceof GraphicalConcept)
        {
          GraphicalConcept gc = (GraphicalConcept)obj;
          // Matches by concept id, so this finds the graphical form of the root concept.
          if (gc.getConceptRef().getId().equals(rootGCId))
          {
            rootGC = gc;
          }
          else
          {
            list.addElement(gc);
          }
        }
        else if (!(obj instanceof GraphicalConceptMap))
        {
          // Any entity that is neither a concept nor the map itself is treated as a proposition.
          list.addElement(obj);  // Proposition
        }
      }

      if (rootGC != null) 
        list.insertElementAt(rootGC, 0);  // Must be first in list!
      else
        System.out.println("could not find root");
    } 
    catch (IOException e1) {
      e1.printStackTrace();
    } catch (ResioXcp resioXcp) {
      resioXcp.printStackTrace();
    }

    return list;
  }
  
  // Finds the topmost concept on the cmap, used when the map has no root concept
  private Concept findRootConcept(CMapComponent cMapComp)
  {
    // A smaller y is higher on screen. Only concepts with y below 99999 can be picked, and on
    // equal y the first one enumerated wins.
    int lowestY = 99999;
    GraphicalConcept root = null;

    for (Enumeration ge = cMapComp.getGraphicalEntities(); ge.hasMoreElements();)
    {
      GraphicalEntity ge2 = (GraphicalEntity)ge.nextElement();
      if (ge2 instanceof GraphicalConcept)
      {
        GraphicalConcept gc = (GraphicalConcept)ge2;
        if (gc.getY() < lowestY)
        {
          lowestY = gc.getY();
          root = gc;
        }
      }
    }
    return root.getConceptRef();
  }



  //=============================================
  // DragOverListener Methods
  //=============================================
  
  // Callback for when the mouse is over an object in the concept map
  // This method returns the drop action to the DragOverListener interface
  public int getDropAction(DropTargetDragEvent e)
  {
    // Make sure the transferred object came from a proposition panel
    if (e.getCurrentDataFlavorsAsList().contains(TransferableTemplate._transferableTemplateFlavor))
    {
      System.out.println("Drop action is Move");
      return DnDConstants.ACTION_MOVE;
    }
    else
    {
      return DnDConstants.ACTION_NONE;
    }
  }
    
  
  //=============================================
  // DragSourceListener Methods
  //=============================================  
    // Unused DragSourceListener callbacks
    public void dragDropEnd(DragSourceDropEvent dsde) {}
    public void dragExit(DragSourceEvent dse) {}
    public void dropActionChanged(DragSourceDragEvent dsde) {}
    public void dragOver(DragSourceDragEvent dsde) {}
    public void dragEnter(DragSourceDragEvent dsde) {}


//  ****************    INSTANCE VARIABLES    ********************

  private DragSource _dragSource = null;       
  private Module     _module   = null;
}
