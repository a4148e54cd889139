/*
 * Turns an error table, in which each key maps to a Vector of messages, into a single-selection
 * list with one row per message, labelled with a shortened form of the key's label. A parallel
 * vector holds, for each row, the graphical node of that key in the given concept map, or an empty
 * string. Pressing or releasing the mouse on a row with a node posts events through the export
 * module's core. It centers the viewport on the node through a synchronizer, then posts a
 * deselect-all event and a select event for that node.
 */
package nlk.code.owlexport;

import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

/**
 * A list with selectable items, that centers and selects graphical nodes when items are selected.
 */
public class ExportErrorsPanel
    extends JPanel {

  Hashtable _errorsTable = null;
  Vector _elements = null;
  /**
   * Invariant: the same size as _elements, so row i of the list corresponds to entry i here.
   */
  Vector _mapping = null; // Mapping List elements to graphical nodes
  CMapComponent _cmc = null;
  JScrollPane _scrollPane = null;
  JList _list = null;

  public ExportErrorsPanel(Hashtable errors,
                           CMapComponent cmc) {
    _errorsTable = errors;
    _elements = new Vector();
    _mapping = new Vector();
    _cmc = cmc;

    // Get ID of concept map:
    ObjectId cmapID = null;
    try {
      // With a null component, as the folder recurser passes, the exception is caught and cmapID
      // stays null, so no row gets a node and clicks do nothing.
      cmapID = cmc.getGraphicalConceptMapRef().getId();
    }
    catch (Exception e) {
      msg("Couldn't get ID for Graphical Concept Map");
    }

    // create the components and layout the panel
    setLayout(new BorderLayout());

    setDoubleBuffered(true);

    // Fill list:
    Enumeration enGlosa = _errorsTable.keys();
    _elements = new Vector();

    // Parsed Node (Key) and Exception List (Value):
    while (enGlosa.hasMoreElements()) {
      Object pn = enGlosa.nextElement();
      Object pn2 = null;
      Object exceptionTable = null;
      Node gent = null;

      // Get label to display and node reference:
      String lbl;
      // Three kinds of key: a ParsedNode provides its node and label, a Node provides its own
      // label, and any other key, such as a resource name or an output stream, is shown through
      // toString().
      if (pn instanceof ParsedNode) {
        pn2 = (ParsedNode) pn;
        gent = ( (ParsedNode) pn2)._n;
        lbl = ( (ParsedNode) pn2)._label;
      }
      else if (pn instanceof Node) {
        gent = (Node) pn;
        lbl = gent.getLabel();
      }
      else {
        lbl = pn.toString();
      }

      // Try to get graphical node corresponding to Parsed Node (Key), if any:
      GraphicalEntity gentResult = null;
      if ( gent != null && cmapID != null) {
        try {
          gentResult = gent.getGraphicalRepRef(cmapID);
        }
        catch (Exception e) {
          msg("Couldn't find graphical entity");
          // May be there is none...
          gentResult = null;
        }
      }

      // Each label is trimmed, passed through GeneralUtils.noLongerThan with 30, and normalized,
      // once per key.
      String lbl2 = lbl.trim();
      lbl2 = GeneralUtils.noLongerThan(lbl2, 30);
      lbl2 = GeneralUtils.normalizeString(lbl2);

      // Get exception list from exceptionTable and iterate through it:
      exceptionTable = _errorsTable.get(pn);
      // The value is cast to a Vector, and each of its elements becomes a row "[label]  message".
      Enumeration enX = ( (Vector) exceptionTable).elements();
      while (enX.hasMoreElements()) {
        try {
          Object e = enX.nextElement();
          _elements.addElement("[" + lbl2 + "]" + "  " + e);

          // Each row appends exactly one mapping entry, either the node or an empty string, to
          // keep both vectors aligned.
          if (gentResult != null) {
            // Save graphical node mapping, if any:
            _mapping.addElement(gentResult);
          }
          else {
            // Keep Vector sizes synchronized:
            _mapping.addElement("");
          }
        }
        catch (Exception e) {}
      }
    }

    msg("# elements in list: " + _elements.size());

    // Construct list and add to scroll pane:
    _list = new JList(_elements);
    _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _list.setFixedCellWidth(380);
    _list.setFont(new Font("Courier",
                           Font.PLAIN, 14));
    _list.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        handleMouseClicked(evt);
      }

      public void mouseReleased(MouseEvent evt) {
        handleMouseClicked(evt);
      }
    });
    GeneralUtils.setFontTahoma11(_list);
    _scrollPane = new JScrollPane(_list);
    // Minimum and preferred size are both 300 by 200.
    _scrollPane.setMinimumSize(new Dimension(300,
                                             200));
    _scrollPane.setPreferredSize(new Dimension(300,
                                               200));
    _scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

    // Set up component panel (just the list):
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets = new Insets(0, 5, 5, 5);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Use whole width
    gbc.gridx = 0;
    gbc.gridy = 0;

    JPanel spinPlace = new JPanel();

    setLayout(new BorderLayout());
    add(_scrollPane, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));
  }

  private void handleMouseClicked(MouseEvent evt) {
    try {
      // Get selected index, and associate selected graphical node:
      int idx = _list.getSelectedIndex();
      Object mapped = _mapping.elementAt(idx);
      // Empty-string placeholders fail the instanceof test, so rows with no graphical node return
      // without any event.
      GraphicalNode gent = (mapped instanceof GraphicalNode) ? (GraphicalNode) mapped : null;

      if (gent == null) {
        return;
      }

      // Center viewport around concept:
      Rectangle gentRect = gent.getBounds(_cmc.getDrawingContext());

      // Center of the node's bounds: a rectangle at x=100, y=40 with width 60 and height 20 gives
      // the point (130, 50).
      int x = gentRect.x + gentRect.width / 2;
      int y = gentRect.y + gentRect.height / 2;
      Point p = new Point(x,
                          y);

      OntologyExportMod consistMod = (OntologyExportMod) OntologyExportMod.getModule();
      CMapCenterViewPortEvt cvpe = new CMapCenterViewPortEvt(consistMod,
          _cmc,
          p.x,
          p.y);

      // The center event is posted through synchronize, which is set up to expect one
      // CMapCenteredViewPortEvt reply; the deselect and select events are then posted directly to
      // the core.
      EventSynchronizer evtSync = synchronize(consistMod,
                                              cvpe, new CMapCenteredViewPortEvt());

      // Select node:
      // Deselect all entities
      CMapDeselectAllEntitiesEvt de = new CMapDeselectAllEntitiesEvt(consistMod);
      de._cmapComp = _cmc;
      // The deselect-all event is posted before the select event, so the select follows the
      // clearing of the current selection in posting order.
      consistMod.getCore().postModuleEvt(de);

      CMapSelectEntityEvt sc = new CMapSelectEntityEvt(consistMod);
      sc._cmapComp = _cmc;
      sc._ge = gent;
      consistMod.getCore().postModuleEvt(sc);
    }
    catch (Exception e) {
      msg("Exception center viewport and selecting node:");
      e.printStackTrace();
    }
  }

  public int getNumListedExceptions() {
    // Counts message rows, not keys: two keys with three messages each give 6; the folder recurser
    // uses this to decide whether to show the dialog.
    return _elements.size();
  }

  // ===========================================
  // Event invocation and synchronization method:
  protected EventSynchronizer synchronize(OntologyExportMod mod,
                                          ModuleEvt evt,
                                          ModuleEvt expectedReplyEvt) throws
      Exception {
    // Each call builds a fresh synchronizer on the module's core, so no state carries over from
    // one click to the next.
    EventSynchronizer evtSync = new EventSynchronizer(mod.getCore(), mod);

    evtSync.reset();
    evtSync.addEventToPost(evt);
    evtSync.addExpectedReplyEvent(expectedReplyEvt);
    evtSync.setNrExpectedReplies(1);
    evtSync.setTimeout(-1);
    evtSync.go(0L,
               17);
    return evtSync;
  }

  // ================================================================================
  // Msging/log routines:

  private static void msg(String msg) {
    msg = " (ExportErrorsPanel): " + msg;
    OntologyExportMod.msg(msg);
  }
} // class ExportErrorsPanel
