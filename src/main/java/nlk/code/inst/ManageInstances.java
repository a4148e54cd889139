/*
 * Shows RDF/OWL instances of a class in a Swing table and draws the statements of a chosen
 * instance as propositions in a concept map. There are two paths for loading data. initialize
 * fills a fixed-size DefaultTableModel wrapped in a TableSorter through getColumnHeadings and
 * getAllData. show reads an ontology from a URL, gathers instances with the Pellet reasoner into
 * _evData, and builds a Glazed Lists chain (SortedList, then a FilterList driven by TypeSelect,
 * then an EventTableModel using OntologyTableFormat) placed under a new concept map window. Cell
 * edits go back into the Jena model through updateTableRow, and table changes and meta
 * double-clicks clear the map, insert propositions and post an autolayout event. getAllData must
 * run before OntologyTableFormat is built, because the format copies _headings when it is
 * constructed.
 */
package nlk.code.inst;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.SysUtils;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.code.owlexport.OntologyExportMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.indexer.ShowResult;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.mindswap.pellet.jena.OWLReasoner;

import us.quadenia.swing.TableSorter;

public class ManageInstances implements TableModelListener
{

    /**
     * Instances found by getData; this is the source of the sorted, filtered and table lists built
     * in show, so Add and Delete change it under its write lock while the list listener reads it
     * under the read lock.
     */
    private EventList _evData = new BasicEventList();
    /**
     * Jena model that every lookup, query and edit works on; show replaces it with the ontology it
     * reads, so all later edits and Save use that model.
     */
    private Model _model = null;
    /**
     * Headings of the DefaultTableModel used by initialize: the type's local name first, then
     * predicate local names, then any added columns.
     */
    private String [] _columnHeadings = null;
    /**
     * DefaultTableModel that getData writes into by row and column; it is set only by initialize
     * and is never wrapped in the event-list chain.
     */
    private TableModel _tm = null;
    /**
     * Local names of instances in the order they were first seen; a name's position here is the
     * row it uses in _tm and in _valueTypes, through findData.
     */
    private Vector _data = new Vector();
    private Core _core = null;
    private Module _module = null;
    private CMapComponent _cmc = null;
    /**
     * Kind of each cell value ("literal", "resource", ...), indexed [row][column] like _tm;
     * getData writes the latest kind for each cell and guessType counts them per column.
     */
    private String [][] _valueTypes = null;
    /**
     * Columns appended after the predicate columns by getColumnHeadings; initialize resets it to
     * empty, so a fresh table starts with no added columns.
     */
    private Vector _newColumnHeadings = null;
    private OWLReasoner _reasoner = null;
    /**
     * True while initialize is filling the table, so tableChanged ignores the setValueAt events
     * that the loading step fires.
     */
    private boolean _inInitialize = true;
    /**
     * Type name in slot 0, then each distinct full predicate URI met by getData;
     * OntologyTableFormat turns this list into the event table's columns.
     */
    private Vector _headings = null;
    private Vector _stmtData = null;
    private Hashtable classProperties;
    private Hashtable instanceProperties;
    private JPanel mainPanel;
    private JButton addButton;
    private JButton deleteButton;
    private JTable instanceTable;


    /**
     * setupUi runs first so that instanceTable, the buttons and mainPanel exist before initialize
     * or show use them; core and module are kept for posting events.
     */
    public ManageInstances(Core core, Module module) {
        super();

        setupUi();

        _core = core;
        _module = module;


    }

    public void initialize(Model model,String typeURI )
    {
        // Set before anything touches the table, so tableChanged does not redraw the map for each
        // value getData writes.
        _inInitialize = true;

        mainPanel.setSize(700, 500);

        _model = model;

        _newColumnHeadings = new Vector();
        String sType = "Instance";

        // The type name is the text after '#'; if there is no '#', indexOf gives -1 and
        // substring(0) keeps the whole URI.
        if(typeURI != null ) {
            int index = 0;
            index = typeURI.indexOf("#");
            sType = typeURI.substring(index+1);
        } else {
            typeURI = null;
        }

        // The query runs against _model, so the model has to be assigned first; _newColumnHeadings
        // was just emptied, so only the type and predicate columns appear.
        _columnHeadings = getColumnHeadings(sType, typeURI);
        // The table gets a fixed 50000 empty rows, and _valueTypes gets the same row count, so a
        // row index from findData points into both.
        _tm = new DefaultTableModel(_columnHeadings, 50000);
        _stmtData = new Vector();
        _valueTypes = new String[50000][_columnHeadings.length];

        TableSorter sorter = new TableSorter(_tm);
        instanceTable.setModel(sorter);
        sorter.setTableHeader( instanceTable.getTableHeader() );
        for(int i =0; i < _columnHeadings.length; i++) {
            sorter.setSortingEnabled(i, true);
        }
        instanceTable.getTableHeader().setReorderingAllowed(false);

        // The listener is added before the table is filled, but _inInitialize is still true, so
        // the fill does not redraw the map.
        instanceTable.getModel().addTableModelListener(this);
        getAllData(sType, typeURI);
        // A meta (right-button) double-click selects the row under the pointer and draws that
        // instance; holding Shift keeps what the map already shows and adds to it.
        instanceTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                int col = 0;
                if(evt.isMetaDown() && evt.getClickCount() == 2) {
                    Point pt = new Point(evt.getX(),evt.getY());
                    int i = instanceTable.rowAtPoint(pt);
                    instanceTable.getSelectionModel().setSelectionInterval(i,i);
                    if(!evt.isShiftDown()) {
                        clearWindow();
                    }
                    getPropsFromTable(i);
                    layoutWindow();
                }
            }

        });
        // Cells whose column class is JComboBox get a combo-box editor, which is how multi-valued
        // cells built by getData can be edited.
        instanceTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(new JComboBox()));

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected Add");
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected Delete");
            }
        });

        // From here on, every user change to a cell reaches tableChanged and redraws the map.
        _inInitialize = false;

    }

    /**
     * True when the value contains '#', so "ns#Thing" counts as fully specified and "Thing" does
     * not.
     */
    public boolean isFullySpecified(String sVal) {
        if(sVal.indexOf("#") >= 0)
            return true;
        else
            return false;

    }

    /**
     * A resource counts as a literal when Jena says so, or when its string form carries a literal
     * marker tested by the String overload.
     */
    public boolean isLiteral(Resource res)
    {
        if(res.isLiteral())
            return true;
        else
            return isLiteral(res.toString());
    }

    /**
     * Looks for the typed-literal marker "^^" or a language tag "@": "5^^xsd:int" and "hi@en"
     * return true, "ns#Person" returns false.
     */
    public boolean isLiteral(String sLit) {
        if(sLit.indexOf("^^") >= 0 || sLit.indexOf("@") >= 0)
            return true;
        else
            return false;
    }

    /**
     * Replaces one value of sPred on sSub and returns the new object node, or null when no row or
     * column matches or no existing value equals sOldTarget. The subject is found by its exact
     * text in column 0 and the column by the predicate's local name, so both must already be shown
     * in the table.
     */
    public RDFNode updateTableRow(String sSub, String sPred, String sObj, String sOldTarget)
    {



        int nIndex = findInCol(sSub,0);
        int colIndex = findColumn(getLocalNameOrValue(sPred));

        if(nIndex >= 0 && colIndex >= 0) {
            Resource subject = _model.getResource(sSub);
            Property predicate = _model.getProperty(sPred);
            // With no old target given, the first current value of the predicate is the one to
            // replace.
            if(sOldTarget == null){
                Statement oldStmt  = subject.getProperty(predicate);
                if(oldStmt != null) {
                    sOldTarget  = oldStmt.getObject().toString();
                }

            }
            Resource oldObj = _model.getResource(sObj);
            // The subject has no value for this predicate yet, so a new statement with sObj as a
            // resource is added rather than replacing one.
            if(sOldTarget== null) {
                Statement newStmt = _model.createStatement(subject,predicate,oldObj);
                _model.add(newStmt);
                return newStmt.getObject();

            }
            StmtIterator iter = subject.listProperties(predicate);
            while(iter.hasNext()) {
                Statement st = iter.nextStatement();
                System.out.println(st.toString());
                // Values are matched by their full string form, including any "^^type" or "@lang"
                // suffix.
                if(st.getObject().toString().equals(sOldTarget)) {
                    System.out.println("Hazzah!!!!!");



                    RDFNode newObj = null;

                    // The new object takes the kind of the value it replaces: if the old text
                    // looks like a literal, sObj "42^^xsd:int" becomes a typed literal "42" of
                    // type "xsd:int"; otherwise sObj is taken as a resource URI.
                    if(isLiteral(sOldTarget)) {
                        newObj =
                           _model.createTypedLiteral(getLocalNameOrValue(sObj), getDataType(sObj));
                    } else {
                        newObj = _model.createResource(sObj);
                    }

                    // changeObject swaps the object in the model itself, so the table and a later
                    // Save both see the new value.
                    Statement newStmt = st.changeObject(newObj);
                    System.out.println("Statement is now " + newStmt.toString());
                    return newObj;
                }
            }
        }


        return null;
    }

    /**
     * Empties the concept map by selecting all of its graphical entities and posting a
     * delete-selected event for that component; _cmc has to be set first, which show does.
     * Failures are printed and not passed on.
     */
    public void clearWindow()
    {
        _cmc.selectAllGraphicalEntities(null);
        CMapDeleteSelectedEntitiesEvt evt = new CMapDeleteSelectedEntitiesEvt(_module);
        evt._cmapComp = _cmc;
        try {
            _core.postModuleEvt(evt);
        } catch(Exception xcp) {
            System.out.println("stack trace in ManageInstances::copySelectedComponents");
            xcp.printStackTrace();
        }
    }

    /**
     * Asks for a hierarchical layout of _cmc with linking phrases layered, vertical hierarchy, and
     * at least 32 by 48 pixels between nodes, by posting an AutolayoutReqEvt through the core.
     */
    public void layoutWindow()
    {

        AutolayoutParameters opts = new AutolayoutParameters();
        opts._lpLayering = true;
        opts._horizHierarchy = false;
        opts._levelExpansionEnabled = false;
        opts._hierarchicalMethod = true;
        opts._verbose = false;
        opts._lineShape = 1;
        opts._minSpacingX = 32;
        opts._minSpacingY = 48;
        AutolayoutReqEvt alEvt = new AutolayoutReqEvt(_module,
                _cmc, opts);
        try {

            _core.postModuleEvt(alEvt);
        } catch(EvtHandlersFailedXcp xcp) {
            xcp.printStackTrace();
        } catch(InvalidParameterXcp xcp) {
            xcp.printStackTrace();
        }

    }

    /**
     * Get all propositions of the selected instance
     * row: the selected row
     */
    public void getPropsFromTable(int row)
    {
        // A new helper is made for each call and works on the map in _cmc; each non-empty cell of
        // the row becomes one proposition: row name, column predicate, value.
        InstancePropositionHelper iph = new InstancePropositionHelper(_cmc, _core);
        String sTargetValue = "literal";
        if (row < instanceTable.getRowCount()) {
            String sRowName = (String) instanceTable.getValueAt(row,0);
            for (int colIndex = 1; colIndex < instanceTable.getColumnCount(); colIndex++) {

                // In the event table the column name is only a local name, so the full predicate
                // URI is taken from OntologyTableFormat; the DefaultTableModel path has only the
                // local name to use.
                String sPredicate = !(instanceTable.getModel() instanceof EventTableModel)
                        ? instanceTable.getModel().getColumnName(colIndex) :
                        ((OntologyTableFormat) ((EventTableModel) instanceTable.getModel()).getTableFormat()).getColumnFullName(colIndex);
                Object oVal = instanceTable.getValueAt(row, colIndex);
                if (oVal != null && oVal != "" ) {
                    // findData adds the row name to _data when it is missing and never returns a
                    // negative index, so this test passes and records the name for Expand.
                    if(findData(sRowName) >= 0) {
                        if (oVal instanceof String) {
                            String sVal = (String) oVal;
                            // getResource turns the cell text into a URI node, and URI nodes are
                            // concrete, so this chain sets "resource"; the two checks below can
                            // still change that to "class" or "literal".
                            Resource resource = _model.getResource(sVal);
                            com.hp.hpl.jena.graph.Node v1 = resource.asNode();
                            sTargetValue = "literal";
                            if (v1.isLiteral()) {
                                sTargetValue = "literal";
                            } else if (v1.isConcrete()) {
                                sTargetValue = "resource";
                            } else if (v1.isBlank()) {
                                sTargetValue = "anon";
                            } else if (v1.isURI()) {
                                sTargetValue = "uriresource";
                            }

                            // A value that has an rdfs:subClassOf statement in the model is drawn
                            // as a class.
                            Property  sub = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
                            if(_model.contains(resource, sub))
                                sTargetValue = "class";
                            // Literal markers win over everything else: "12^^xsd:int" is sent as
                            // "literal" even if a resource with that URI exists.
                            if(sVal.indexOf("^^") >= 0 || sVal.indexOf("@") >= 0)
                                sTargetValue = "literal";

                            iph.insertProposition(sRowName, sPredicate, sVal, sTargetValue);
                        } else if (oVal instanceof JComboBox) {
                            JComboBox jcbbox = (JComboBox) oVal;
                            for (int comboIndex = 0; comboIndex < jcbbox.getItemCount(); comboIndex++) {
                                iph.insertProposition(sRowName,
                                        sPredicate,
                                        (String) jcbbox.getItemAt(comboIndex),sTargetValue);

                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Create a CMap with the properties of an instance
     * sRow: the selected row
     */

    public void getPropsFromModel(String sRow)
    {
        // Same drawing as getPropsFromTable, but the values come from the model, not from the
        // table cells, and only the first value of each column's predicate is used. The table
        // model has to be the EventTableModel built by show, and sRow must be a full instance URI.
        InstancePropositionHelper iph = new InstancePropositionHelper(_cmc, _core);
        String sTargetValue = "literal";

        for (int colIndex = 1; colIndex < instanceTable.getColumnCount(); colIndex++) {
                String sPredicate =
                        ((OntologyTableFormat) ((EventTableModel) instanceTable.getModel()).getTableFormat()).getColumnFullName(colIndex);
                // getProperty returns a Property, which is also a Resource, so the cast gives the
                // instance resource for sRow; getProperty on it yields one statement or null.
                Statement stmt = ((Resource) _model.getProperty(sRow)).getProperty(_model.getProperty(sPredicate));

                if(stmt != null) {
                    String sVal = stmt.getObject().toString();
                    Resource resource = _model.getResource(sVal);
                    com.hp.hpl.jena.graph.Node v1 = resource.asNode();
                    sTargetValue = "literal";
                    if(v1.isLiteral()) {
                        sTargetValue = "literal";
                    } else if(v1.isConcrete()) {
                        sTargetValue = "resource";
                    } else if(v1.isBlank()) {
                        sTargetValue = "anon";
                    } else if(v1.isURI()) {
                        sTargetValue = "uriresource";
                    }

                    Property  sub = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
                    if(_model.contains(resource, sub))
                        sTargetValue = "class";
                    if(sVal.indexOf("^^") >= 0 || sVal.indexOf("@") >= 0)
                        sTargetValue = "literal";

                    iph.insertProposition(sRow, sPredicate, sVal,sTargetValue);
                }
        }
    }

    /**
     * Majority vote over the kinds recorded in one column. For example 3 "literal" and 5
     * "resource" give "resource". An empty column gives "literal"; on a tie the key that Hashtable
     * enumerates first keeps the win, since only a strictly larger count replaces it.
     */
    private String guessType(int col)
    {
        Hashtable types = new Hashtable();

        for (int row = 0; row < instanceTable.getRowCount(); row++) {

            String valType = _valueTypes[row][col];
            if(valType != null) {
                Integer nCount = (Integer) types.get(valType);
                if(nCount == null ) {
                    types.put(valType, new Integer(1));
                } else {
                    int newCount = nCount.intValue();
                    newCount++;
                    types.put(valType, new Integer(newCount));
                }

            }
        }
        int maxCount = -1;
        String maxType = "literal";
        for (Enumeration keys = types.keys(); keys.hasMoreElements(); ) {
            String sKey = (String) keys.nextElement();
            Integer count = (Integer) types.get(sKey);
               if(count.intValue() > maxCount) {
                   maxCount = count.intValue();
                   maxType = sKey;
               }

        }

        System.out.println("Guessing " + maxType);
        return maxType;
    }


    /**
     * Returns the position of sElem in _data, appending it first if absent, so the result is never
     * negative: with _data ["a"], findData("b") appends and returns 1.
     */
    public int findData(String sElem)
    {
        int nPos = _data.indexOf(sElem);
        if(nPos < 0) {
            _data.add(sElem);
            nPos = _data.indexOf(sElem);
        }

        return nPos;
    }

    /**
     * Find if an j element is in the data model table
     * sElem The property (key) to find
     * nCol The column to search
     */
    public int findInCol(String sElem, int nCol)
    {
        for (int rowIndex = 0; rowIndex < instanceTable.getModel().getRowCount(); rowIndex++) {
              Object oVal = instanceTable.getValueAt(rowIndex, nCol);
              if (oVal != null) {
                  if(oVal instanceof String && oVal.equals(sElem)) {
                      return rowIndex;
                  } else if(oVal instanceof JComboBox) {
                     JComboBox jcbbox = (JComboBox)oVal;
                     for(int i = 0;i < jcbbox.getItemCount(); i++) {
                            if(((String)jcbbox.getItemAt(i)).equals(sElem)) {
                                return rowIndex;
                            }
                     }
                  }
              }
        }
        return -1;
    }

    /**
     * Find the position of the column whose label is sCol
     * sCol the the value of the label
     */
    public int findColumn(String sCol)
    {
        // Compares against the model's column names, which are local names in both table setups,
        // so callers must pass a local name, not a full URI.
        for (int colIndex = 0; colIndex < instanceTable.getColumnCount(); colIndex++) {
            if(instanceTable.getModel().getColumnName(colIndex).equals(sCol) ) {
                return colIndex;
            }
        }
        return -1;
    }

    public void setVisible(boolean bVisible)
    {
        mainPanel.setVisible(bVisible);
    }

    /**
     * The first heading is the type name. Next come the distinct predicates used by instances of
     * rcStr as local names, then the added columns. rcStr is pasted into the query text, so it must
     * be a valid SPARQL term. A null rcStr becomes the variable ?rc, which matches every typed
     * instance.
     */
    String [] getColumnHeadings(String sType, String rcStr)
    {
        // Builds one heading for each distinct predicate used by any instance of the type.
        String sQuery = null;
        Vector headers = new Vector();

        if(rcStr == null)
               rcStr = "?rc";
        String thisRc = rcStr;
        headers.add(sType);

        sQuery =   "PREFIX owl: <http://www.w3.org/2002/07/owl#>\n" +
                        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
                        "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n" +
                        "SELECT DISTINCT ?rel WHERE {"+
                        " \t             ?object  rdf:type " + thisRc + " .\n" +
                   "\t\t           ?object ?rel ?val   " +
                 " }";
        Query query = QueryFactory.create(sQuery);
        QueryExecution qexec = QueryExecutionFactory.create(query, _model);

        try {
              ResultSet results = qexec.execSelect();
            while(results.hasNext()) {
                QuerySolution soln = results.nextSolution();

                RDFNode rel = (RDFNode) soln.get("rel");
                String sRel = rel.toString();

                // Only the text after '#' is kept, so two predicates with the same local name in
                // different namespaces give two equal headings, and findColumn will then return
                // the first.
                String sShortName = sRel.substring(sRel.indexOf("#")+1);
                headers.add(sShortName);
            }
        } finally {
                    qexec.close();
        }
            if(_newColumnHeadings != null) {
                for(int nColPos = 0; nColPos < _newColumnHeadings.size(); nColPos++) {
                    headers.add((String) _newColumnHeadings.elementAt(nColPos));
                }
            }

            String [] cols = (String[])headers.toArray(new String[headers.size()]);
            return cols;

    }

    public void getAllData(String sTypeName, String sType)
    {
        // A new reasoner is built and loaded from _model on each call, so classes and instances
        // reflect the model as it is now.
        _reasoner = new OWLReasoner();

        _headings = new Vector();
        _headings.add(sTypeName);
        try {
              _reasoner.load(_model);

              if(_reasoner.getKB().isConsistent())
                  System.out.println("Ontology is Consistent");
              else {
                  System.out.println("Ontology is not Consistent");
                  // An inconsistent ontology is not rejected; the reasoner is asked to make it
                  // consistent and loading goes on.
                  _reasoner.getKB().ensureConsistency();

              }
          } catch (Exception existsEX) {

              System.out.println("Error Loading reasoner");
              System.out.println(_reasoner.getKB().getExplanation());

              Iterator it = _reasoner.getKB().getExplanationSet().iterator();
              while(it.hasNext()) {
                 System.out.println("Error "+ (it.next().toString()));

              }
          }

        // With no type, every class the reasoner knows is loaded in turn, with a progress dialog:
        // after 3 of 8 classes, 3/8 = 0.375 gives 37 percent.
        if(sType == null ) {
            CoreProgressDialog cpd = new CoreProgressDialog("Loading ontology intances", "Loading...", "",2,false);
            Set cls = _reasoner.getClasses();
            int nElems = cls.size();
            int i = 0;

            cpd.setRange(i, nElems);
            cpd.setVisible(true);
            cpd.show();
            for ( Iterator iter = cls.iterator(); iter.hasNext(); ) {
                  Resource constClass = (Resource) iter.next();
                  getData(sTypeName, constClass.toString());
                  i++;

                  float fVal = (float)i/(float)nElems;
                  int nPercent = (int)(fVal*100);
                  cpd.updatePercentageCompleted(nPercent);
            }
            cpd.setVisible(false);
        } else {
            getData(sTypeName, sType);
        }

    }

    public void getData(String sTypeName, String sType)
    {
        // The class URI is looked up as a Property only to get a resource with that URI, which the
        // reasoner then asks for instances of.
        Property pred = _model.getProperty(sType);
        Set instances = null;
        try {
            instances = _reasoner.getInstances(pred);
        } catch(Exception e) {
            e.printStackTrace();
            // If the reasoner cannot list the instances, this class adds nothing and the caller
            // goes on to the next class.
            return;
        }
        for ( Iterator iter = instances.iterator(); iter.hasNext(); ) {
              Resource instance = (Resource) iter.next();
              // When all classes are loaded, one instance can be returned for several classes; the
              // contains test keeps it once in _evData.
              if(_evData.contains(instance) == false)  {
                  _evData.add(instance);
              }

            String sAll = instance.toString();
            String sName = sAll.substring(sAll.indexOf("#") +1);


            for ( StmtIterator j = instance.listProperties();
              j.hasNext();
                ) {
                  Statement s = j.nextStatement();
                  String sPredAll = s.getPredicate().toString();
                  // Full predicate URIs are gathered without repeats; these become the event
                  // table's columns.
                  if(_headings.contains(sPredAll) == false)
                    _headings.add(sPredAll);

                  String sPredName = sPredAll.substring(sPredAll.indexOf("#")+1);
                  RDFNode object = s.getObject();
                  String sTargetValue = "literal";
                  // Literals become "literal"; any other node is a resource (blank or URI), so it
                  // becomes "resource" and the later branches are not reached.
                  if(object.isLiteral()) {
                      sTargetValue = "literal";
                  } else if(object.isResource()) {
                      sTargetValue = "resource";
                  } else if(object.isAnon()) {
                      sTargetValue = "anon";
                  } else if(object.isURIResource()) {
                      sTargetValue = "uriresource";
                  }

                  String sVal = object.toString();
                  // Newlines are removed so that a multi-line literal stays on one line in its
                  // cell.
                  sVal  = sVal.replace("\n", "");

                  if(findData(sName) < 0) {
                      _data.add(sName);
                  }

                  int nRow = -1;
                  // Instances are keyed by local name, so two instances with the same local name
                  // in different namespaces share one row.
                  nRow = findData(sName);

                  int nCol = -1;
                  nCol = findColumn(sPredName);


                  // A value is stored only when a column with the predicate's local name exists;
                  // on the show path, before any table is set up, none exists, so only _evData,
                  // _headings and _data are filled.
                  if(nRow >= 0 && nCol >= 0) {

                      Object oValue = _tm.getValueAt(nRow, nCol);
                      // Column 0 is always overwritten. Elsewhere, a second different value turns
                      // the cell into a combo box: "a" then "b" gives [a, b], and a later "c"
                      // gives [a, b, c]. A repeat of the same string leaves the cell as it is.
                      if(oValue != null && nCol > 0) {
                          if(oValue instanceof String && oValue.equals(sVal) == false) {
                              JComboBox jcbbox = new JComboBox();
                              jcbbox.addItem(oValue);
                              jcbbox.addItem(sVal);

                              _tm.setValueAt(jcbbox, nRow, nCol);
                          } else if(oValue instanceof JComboBox) {
                              JComboBox jcbbox = (JComboBox)oValue;
                              jcbbox.addItem(sVal);
                              _tm.setValueAt(jcbbox, nRow, nCol);
                          }
                      } else {
                          _tm.setValueAt(sVal, nRow, nCol);
                      }

                      // The kind recorded is that of the latest value written to the cell.
                      _valueTypes[nRow][nCol] = sTargetValue;



                  }


              }

        }

    }

    /**
     * Strips newlines, then keeps the value part of a literal or the local name of a URI:
     * "42^^xsd:int" gives "42", "hi@en" gives "hi", "ns#Person" gives "Person", and "plain" stays
     * "plain".
     */
    private String getLocalNameOrValue(String ss)
    {
        String sValue = ss;
        sValue = sValue.replace("\n", "");
        int nIndex=sValue.indexOf("^^");
        // "@" is looked for only when there is no "^^", so the "@" inside a typed literal's text
        // does not cut it short.
        if(nIndex < 0) {
            nIndex = sValue.indexOf("@");
        }
        if(nIndex >= 0) {
            sValue = sValue.substring(0, nIndex);
        } else if(sValue.indexOf("#") >= 0) {
            sValue = sValue.substring(sValue.indexOf("#")+1);
        }
        return sValue;
    }

    /**
     * Returns the datatype or language part after the literal marker, or null when there is none:
     * "42^^xsd:int" gives "xsd:int" and "hi@en" gives "en".
     */
    private String getDataType(String sValue)
    {
        String sDataType = null;
        sValue = sValue.replace("\n","");

        int nIndex=sValue.indexOf("^^");
        if(nIndex < 0) {
            nIndex = sValue.indexOf("@");
        }
        if(nIndex >= 0) {
             // The marker is two characters for "^^" and one for "@", hence the different offsets.
             sDataType = sValue.startsWith("^^", nIndex) ? sValue.substring(nIndex+2) : sValue.substring(nIndex+1);
        }
        return sDataType;
    }

    public Vector getSelectedRows() {
        return new Vector();

    }

    /**
     * These overloads fill in a fixed default ontology file URL, and show the window unless told
     * not to.
     */
    public CMapComponent show(ResourceInfo res, String sInstType)
    {
        return show(res, sInstType, "file:/c:/phenom2.owl");
    }

    public CMapComponent show(ResourceInfo res, String sInstType, boolean bDoShow)
    {
        return show(res, sInstType, "file:/c:/phenom2.owl", bDoShow);
    }


    public CMapComponent show(ResourceInfo res, String sInstType, String sURL)
    {

        return show(res, sInstType, sURL, true);
    }

    public CMapComponent show(ResourceInfo res, String sInstType, String sURL,boolean bDoShow)
    {
        // Imports are not followed, so only the document at sURL is read; declared prefixes are
        // kept for abbreviated names.
        OntDocumentManager mgr = new OntDocumentManager();
        mgr.setProcessImports( false );
        mgr.setUseDeclaredPrefixes( true );

        // The spec is a copy of OWL_MEM, so setting the document manager here does not change the
        // shared spec.
        OntModelSpec ontModelSpec = new OntModelSpec( OntModelSpec.OWL_MEM );
        ontModelSpec.setDocumentManager( mgr );


        System.out.println("URL to show is " + sURL);
        if(!sURL.startsWith("file:///") && sURL.startsWith("file://")) {
            sURL = sURL.replace("file://","file:///");
        }
        System.out.println("URL to show is after mods is " + sURL);


        OntModel om = ModelFactory.createOntologyModel(ontModelSpec, null);

        om.read(sURL,"RDF/XML-ABBREV" );


        // From here on every lookup, edit and Save works on the ontology just read.
        _model = om;
        System.out.println("Done reading ontology");
        String sType = "Instance";
        if(sInstType != null ) {
            int index = 0;
            index = sInstType.indexOf("#");
            sType = sInstType.substring(index+1);
        } else {
            sInstType = null;
        }
        // This fills _evData and _headings, which the sorted list and OntologyTableFormat below
        // depend on.
        getAllData(sType, sInstType);
        setVisible(true);

        CMapWnd cmw = null;
        try {

            ShowResult sr = new ShowResult(_core,_module);
            cmw = (CMapWnd)
                    RefactorMod.getRefactorMod().newCMap(
                            new MIMEType("x-inst",
                                    "x-storable"),
                            null, true, false, "Instances").getContainingCoreWnd();
            // If the window cannot be made, cmw stays null and the whole panel setup below is
            // skipped.
            _cmc = cmw.getCMapComponentInFocus();
        } catch(Exception xcp) {
            xcp.printStackTrace();
        }


        try{

            if(cmw != null && cmw.getContentPane() != null) {
                // Instances are sorted by local name through OntologyTextComparator.
                SortedList avail_all_categorical_attrs =  new SortedList(this._evData, new OntologyTextComparator());

                // TypeSelect lists the distinct rdf:type values of the sorted instances and acts
                // as the filter's matcher editor.
                TypeSelect ts = new TypeSelect(avail_all_categorical_attrs);

                // Shows only instances whose type is selected in the type list; with nothing
                // selected every instance shows.
                FilterList unique_categorical_attrs = new FilterList(avail_all_categorical_attrs,ts);

                JPanel jp = new JPanel();
                jp.setLayout(new BorderLayout());
                JScrollPane jsc = new JScrollPane(ts.getJList());

                JButton bAdd = new JButton("Add");
                JButton bDel = new JButton("Remove");
                JButton bExpand = new JButton("Expand");
                JButton bSaveCommandDataSet = new JButton("Export Data Set");
                JButton bSave = new JButton("Save");


                bAdd.addActionListener(new AddActionListener(ts));
                bDel.addActionListener(new java.awt.event.ActionListener()
                {
                    // Removes from _evData every instance whose URI equals column 0 of the
                    // selected row; the write lock keeps the list listener, which reads under the
                    // read lock, from seeing a half-done change.
                    public void actionPerformed(java.awt.event.ActionEvent evt)
                    {
                       System.out.println("You selected Delete");
                        _evData.getReadWriteLock().writeLock().lock();
                        try {
                        if(instanceTable  != null ) {
                           int row = instanceTable.getSelectedRow();
                            String sElem = (String)instanceTable.getValueAt(row,0);
                            for(int i = 0; i < _evData.size(); i++) {
                                ResourceImpl res = (ResourceImpl)_evData.get(i);
                                if(res.getURI().equals(sElem)) {
                                    _evData.remove(res);
                                }

                            }
                        }
                        } finally {
                        _evData.getReadWriteLock().writeLock().unlock();
                        }

                    }
                });
                bExpand.addActionListener(new java.awt.event.ActionListener()
                {
                    // For each concept on the map whose label is a known instance name, adds that
                    // instance's model properties, using the URI stored under COMMENT_DISPLAY, and
                    // lays the map out again.
                    public void actionPerformed(java.awt.event.ActionEvent evt)
                    {
                       System.out.println("You selected Expand");
                        Enumeration ents = _cmc.getGraphicalEntities();
                        while(ents.hasMoreElements()) {
                            GraphicalEntity ge = (GraphicalEntity)ents.nextElement();
                            if(ge instanceof GraphicalConcept) {
                                Concept con = ((GraphicalConcept)ge).getConceptRef();
                                String sRow =
                                        (String)con.get("COMMENT_DISPLAY");
                                if(_data.contains(con.getLabel()) ) {
                                    getPropsFromModel(sRow);
                                    layoutWindow();
                                }
                            }
                        }
                    }
                });

                bSaveCommandDataSet.addActionListener(new java.awt.event.ActionListener()
                {
                    // Writes the visible instances as CSV: a fixed header block, then one line per
                    // instance that has a from actor with a name, a to actor with a name, and a
                    // date. Spaces become underscores, a missing topic is left empty, and a fixed
                    // time is appended, so names "red fox" and "owl", no topic and date
                    // "2004-05-01" give "red_fox,owl,,2004-05-01T01:00:00".
                    public void actionPerformed(java.awt.event.ActionEvent evt)
                    {
                        Property from = ManageInstances.this._model.getProperty("http://www.ontology.example/edb#from");
                        Property to = ManageInstances.this._model.getProperty("http://www.ontology.example/edb#to");
                        Property date = ManageInstances.this._model.getProperty("http://localhost/rdf/alibaba_v41#dateOfAssociation-1017");
                        Property topic = ManageInstances.this._model.getProperty("http://localhost/rdf/alibaba_v41#details-1016");
                        Property name = ManageInstances.this._model.getProperty("http://localhost/rdf/alibaba_v41#fullName-1069");

                       System.out.println("You selected ExportDataSet");
                       File fn = getFileToSaveDataSet(_cmc);
                       if(fn != null) {
                           try {
                               FileWriter fw = new FileWriter(fn);
                               try {
                               fw.write("BEGIN_HEADER\nACTOR_VARIABLES,Actor1,Actor2\nTOPIC_VARIABLES,Topic1\nDATE_VARIABLE,Date\nEND_HEADER\n" +
                                       "Actor1,Actor2,Topic1,Date\n");

                               // Only instances passing the current type filter are exported.
                               Iterator iter = unique_categorical_attrs.listIterator();
                               while(iter.hasNext()){
                                   Object o = iter.next();
                                   if(o instanceof ResourceImpl) {
                                       ResourceImpl command = (ResourceImpl)o;
                                       ResourceImpl actor1 = (ResourceImpl)safeGetProperty(command, from);
                                       ResourceImpl actor2 = (ResourceImpl)safeGetProperty(command, to);
                                       RDFNode rn_topic = safeGetProperty(command, topic);
                                       RDFNode rn_date = safeGetProperty(command, date);
                                       RDFNode rn_from = safeGetProperty(actor1, name);
                                       RDFNode rn_to = safeGetProperty(actor2, name);
                                       if (rn_from != null && rn_to != null && rn_date != null) {


                                           String sFrom = null;
                                           String sTo = null;
                                           String sTopic = null;
                                           String sDate = null;

                                           sFrom = rn_from.toString();
                                           sFrom = sFrom.replace(" ", "_");

                                           sTo = rn_to.toString();
                                           sTo = sTo.replace(" ", "_");

                                           if (rn_topic != null)
                                               sTopic = rn_topic.toString().replace(" ", "_");
                                           else
                                               sTopic = "";

                                           sDate = rn_date.toString();
                                           sDate = sDate.replace(" ", "_");
                                           fw.write(sFrom + "," +
                                                   sTo + "," +
                                                   sTopic + "," +
                                                   sDate + "T01:00:00\n");
                                           System.out.println(sFrom + "," +
                                                   sTo + "," +
                                                   sTopic + "," +
                                                   sDate + "T01:00:00\n");

                                       }
                                   }
                               }

                               } finally {
                               // Closed in finally so the file is released even if a write fails.
                               fw.close();
                               }
                           } catch (IOException ex) {
                               ex.printStackTrace();
                               JOptionPane.showMessageDialog(_cmc, "Exception:\n" + ex.getMessage(), "Exception ", 0);
                           }
                        }
                       }
                });

                bSave.addActionListener(new java.awt.event.ActionListener()
                {
                    // Writes the whole model as RDF/XML into the working directory as "O" plus the
                    // resource name plus ".owl" (resource "Crew" gives "OCrew.owl"), then posts a
                    // SaveResourceEvt carrying that file's URL and the resource's cached server
                    // and project ids. Failures are only printed.
                    public void actionPerformed(java.awt.event.ActionEvent evt)
                    {
                       System.out.println("You selected Save");
                        OntologyExportMod ent = null;
                        ent = (OntologyExportMod)OntologyExportMod.getModule();
                        SaveResourceEvt srEvt = null;
                        URL url = null;
                        try {
                            String sProjectDir = CMapSettings.getCMapSettings().getWorkingDirectory();
                            String sFileName = sProjectDir + File.separator + "O" + res.getResourceName()+".owl";
                            File file = new File(sFileName);
                            FileWriter fw = new FileWriter(file);
                            try {
                                _model.write(fw);
                            } finally {
                                fw.close();
                            }
                            url = new URL(file.toURL().toExternalForm());
                            srEvt = new SaveResourceEvt(_module,
                                            res.getCachedServerId(),res.getCachedProjectId(),
                                             res,"guest","guest",url,null);

                             _core.postModuleEvt(srEvt);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InvalidParameterXcp invalidParameterXcp) {
                            invalidParameterXcp.printStackTrace();
                        } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
                            evtHandlersFailedXcp.printStackTrace();
                        }
                }
                });

                JPanel jp2 = new JPanel();
                jp2.add(jsc);
                jp2.add(bAdd);
                jp2.add(bDel);
                jp2.add(bExpand);
                jp2.add(bSaveCommandDataSet);
                jp2.add(bSave);

                jp.add(jp2,BorderLayout.NORTH);



                // The event table reads from the filtered list, and its columns come from
                // _headings as gathered by getAllData above.
                EventTableModel evtm = new EventTableModel(unique_categorical_attrs,
                        new OntologyTableFormat(sInstType));

                // A new table replaces the one from setupUi, so the renderer and listeners are
                // attached to this one.
                instanceTable = new JTable(evtm);

                instanceTable.setDefaultRenderer(Object.class, new ManageInstances.URIRenderer());
                instanceTable.getModel().addTableModelListener(this);
                // When the sorted list changes other than by reordering, the map is cleared and
                // redrawn for the first changed element, mapped to its row in the filtered list;
                // an index past the end or an element hidden by the filter gives -1 and nothing is
                // drawn.
                avail_all_categorical_attrs.addListEventListener(
                    new ListEventListener()
                    {
                        public void listChanged(ListEvent listChanges)
                        {
                            try {
                                // The read lock keeps Add and Delete, which take the write lock,
                                // from changing _evData while the change is handled.
                                _evData.getReadWriteLock().readLock().lock();
                                 if(!listChanges.isReordering()) {

                                       clearWindow();
                                        listChanges.next();
                                       int nIdx = listChanges.getIndex();
                                       int nRow = nIdx < avail_all_categorical_attrs.size() ? unique_categorical_attrs.indexOf(avail_all_categorical_attrs.get(nIdx)) : -1;
                                       if(nRow >= 0)
                                           getPropsFromTable(nRow);
                                       layoutWindow();
                                 }
                                _evData.getReadWriteLock().readLock().unlock();
                            } catch (Exception xcp) {
                                xcp.printStackTrace();
                            }

                        }
                    }
            );

            instanceTable.setCellSelectionEnabled(true);
            // Clicking a header re-sorts the sorted list itself, so the filter and table follow
            // that order.
            TableComparatorChooser tableSorter = new TableComparatorChooser(instanceTable, avail_all_categorical_attrs, true);
                jp.add(new JScrollPane(instanceTable), BorderLayout.CENTER);
                // Same meta double-click behaviour as in initialize, attached to the new table.
                instanceTable.addMouseListener(new java.awt.event.MouseAdapter()
                {
                    public void mouseClicked(java.awt.event.MouseEvent evt)
                    {
                        int row = 0;
                        int col = 0;
                        Point pt = new Point(evt.getX(),evt.getY());
                        row = instanceTable.rowAtPoint(pt);
                        col = instanceTable.columnAtPoint(pt);
                        if(evt.isMetaDown() && evt.getClickCount() == 2) {
                            instanceTable.getSelectionModel().setSelectionInterval(row,row);

                            if(!evt.isShiftDown()) {
                                clearWindow();
                            }
                            getPropsFromTable(row);
                            layoutWindow();
                        }
                    }
                });
                ListSelectionListener lsl = new ListSelectionListener()
                {




                    public void valueChanged(ListSelectionEvent lse)
                    {
                         Object o = lse.getSource();
                        System.out.println("value changed in selection listener for row " + lse.getFirstIndex());

                    }
                };
                instanceTable.getSelectionModel().addListSelectionListener(lsl);



                // The instance panel goes into the bottom split pane of the map window, with the
                // divider at 20 percent and a 0.2 resize weight.
                cmw.getSplitPane().setMinimumSize(new Dimension(75,75));
                cmw.getBotSplitPane().setDividerSize(6);
                cmw.getBotSplitPane().setResizeWeight(0.2);
                cmw.getBotSplitPane().setDividerLocation(0.2);
                cmw.getBotSplitPane().setBottomComponent(jp);

            }
        } catch(Exception xcp) {
            xcp.printStackTrace();
        }
        if(bDoShow) {
            System.out.println("Now showing...");
            cmw.setVisible(true);
        }

        // Stores this manager on the component under "mi", so code holding only the component can
        // reach it.
        _cmc.putClientProperty("mi", this);
        return _cmc;
    }
    /**
     * Loops until the user cancels, picks a file that does not exist yet, or confirms overwriting
     * one. Answering No reopens the dialog, and any other dialog result also loops. Returns null
     * on cancel. After the loop, file still refers to the default "dataset.csv" path, relative to
     * the process working directory. The chosen file is deleted before it is returned.
     */
    public File getFileToSaveDataSet(Component parent)
    {
        File selectedFile = null;
        File file = null;
        File [] files = null;
        String fileNames[] = null;
        // The default name is relative, so the chooser first proposes "dataset.csv" in the current
        // directory.
        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export Command Data Set");
        String sOutputFileName="dataset.csv";

        // if there is a base fileName then set the base file name
        if(sOutputFileName != null) {
            file = new File(sOutputFileName);
            if(file != null) {
                chooser.setSelectedFile(file);
            }
        } while(true) {
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.CANCEL_OPTION)
                return null;

            if(returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    selectedFile = chooser.getSelectedFile();
                    // A file that does not exist yet is accepted at once, with no question asked.
                    if(selectedFile.exists() == false) {
                       break;
                    }
                    int selectedAnswer =
                        JOptionPane.showConfirmDialog(parent, "File " +
                            selectedFile.getName() +
                            " already exists." +
                            "" + " Do you want to overwrite it?","Confirm Overwrite",
                            JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if(selectedAnswer ==JOptionPane.CANCEL_OPTION ) {
                        return null;
                    } else if(selectedAnswer ==JOptionPane.YES_OPTION ) {
                        break;
                    }

                }catch(Exception xcp) {
                    System.out.println("\n\n\nXCP exporting: ");
                    xcp.printStackTrace();
                    JOptionPane.showMessageDialog(parent,
                        "Exception:\n" + xcp.getMessage(),
                                    "Exception ", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // we get here if we have a selected file
        if(file != null ) {
            if(selectedFile != null) {
                selectedFile.delete();
            }
        }
        return selectedFile;
    }
    /**
     * Matcher editor for the type filter. The JList shows the distinct types of the instances it
     * was given, and each selection change fires a new matcher built from the currently selected
     * types.
     */
    public class TypeSelect extends AbstractMatcherEditor implements ListSelectionListener
    {
        EventList typeEventList, typeSelectedList;
        JList typeJList;

        public TypeSelect(EventList evl)
        {
            super();

            IndividualToTypeList individualsToTypeList = new IndividualToTypeList(evl);
            // UniqueList keeps one entry per type string, though many instances share a type.
            typeEventList = new UniqueList(individualsToTypeList);

            EventListModel typeListModel = new EventListModel(typeEventList);
            typeJList = new JList(typeListModel);

            EventSelectionModel selectionModel = new EventSelectionModel(typeEventList);
            typeJList.setSelectionModel(selectionModel);

            // The selected list follows the JList selection, so the matcher can read the chosen
            // types.
            typeSelectedList = selectionModel.getSelected();

            typeJList.addListSelectionListener(this);
        }

        public JList getJList()
        {
            return typeJList;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            fireChanged(new TypesForIndividualsMatcher(typeSelectedList));
        }
    }
    /**
     * Prints each statement of the resource, one per line, to standard output.
     */
    private void showProperties(ResourceImpl res)
    {
        for (StmtIterator i = res.listProperties();
                 i.hasNext(); ) {
                Statement s = i.nextStatement();
                System.out.println(s);
        }

    }
    /**
     * Null-tolerant lookup: returns the object of one value of prop on res, or null when res or
     * prop is null or res has no such value, so the export can chain lookups through missing
     * actors.
     */
    private RDFNode safeGetProperty(ResourceImpl res, Property prop)
    {
        if(res != null && prop!= null) {


            Statement stmt = res.getProperty(prop);
            if (stmt != null) {

                return stmt.getObject();
            }
            else
                return null;
        }

        return null;
    }
    /**
     * Copies the selected type strings when it is built, so later selection changes need a new
     * matcher, which TypeSelect makes.
     */
    public class TypesForIndividualsMatcher implements Matcher
    {
        private Set types = new HashSet();

        public TypesForIndividualsMatcher(Collection values)
        {
            types.addAll(values);
        }

        public boolean matches(Object item)
        {
            if (item == null)
                return false;

            // With no type selected, every instance matches.
            if (types.isEmpty())
                return true;
            else {
                ResourceImpl res = (ResourceImpl)item;
                String sType = (String) ManageInstances.this.getResourceType(res);
                // An instance with no rdf:type ("Unknown") passes every type filter; the others
                // pass only if their first type string is selected.
                return types.contains(sType) || sType.equals("Unknown");


            }
        }
    }

    /**
     * Read-only view that maps each instance to its type string at the same index, giving
     * TypeSelect its list of types.
     */
    public class IndividualToTypeList extends TransformedList
    {
        public IndividualToTypeList(EventList source)
        {
            super(source);
            source.addListEventListener(this);
        }


        /**
         * Reads the element from source at the same index.
         */
        public Object get(int index)
        {
            ResourceImpl res = (ResourceImpl) source.get(index);
            return ManageInstances.this.getResourceType(res);
        }

        public void listChanged(ListEvent listChanges)
        {
            // The mapping is one-to-one by index, so the source's changes can be forwarded
            // unchanged.
            updates.forwardEvent(listChanges);
        }
    }
    private class AddActionListener implements ActionListener
        {
            private final TypeSelect ts;

            public AddActionListener(TypeSelect ts)
            {
                this.ts = ts;
            }

            public void actionPerformed(ActionEvent e)
            {
                // Adds an instance named "new" of the first selected type or, with no selection,
                // of the type of the instance in row 0; it gets an rdf:type statement in the model
                // and is added to _evData under the write lock.
                System.out.println("You selected Add");
                String newDefaultResource = "new";
                ManageInstances.this._evData.getReadWriteLock().writeLock().lock();
                try {
                Property predicate = ManageInstances.this._model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
                RDFNode object = null;

                if (!ts.typeSelectedList.isEmpty())
                {
                    String s = (String) ts.typeSelectedList.get(0);
                    System.out.println("Selected is " + s);
                    object = ManageInstances.this._model.getResource(s);
                }
                else
                {
                    // Row 0 column 0 holds a full instance URI; its first rdf:type value is used
                    // as the type.
                    String modelElement = (String) instanceTable.getModel().getValueAt(0, 0);
                    object = ((Resource) ManageInstances.this._model.getProperty(modelElement)).getProperty(predicate).getObject();
                }

                // In the namespace of its type: RDF/XML holds only absolute URIs, so Save can write it.
                Resource resource = ManageInstances.this._model.createResource(((Resource) object).getNameSpace() + newDefaultResource);
                Statement newStmt = ManageInstances.this._model.createStatement(resource, predicate, object);
                ManageInstances.this._model.add(newStmt);
                System.out.println("New element added is " + newStmt.toString());
                ManageInstances.this._evData.add(resource);
                } finally {
                ManageInstances.this._evData.getReadWriteLock().writeLock().unlock();
                }
            }
        }

    /**
     * Redraws the map for the row of a changed cell. It does nothing while initialize is loading,
     * for events sent by a TableSorter, or for events covering all columns or the header row,
     * since those use index -1.
     */
    public void tableChanged(TableModelEvent tme)
    {
        if(!_inInitialize) {
            Object oSrc = tme.getSource();
            if(! (oSrc instanceof TableSorter) ) {
               int row = tme.getFirstRow();
               int col = tme.getColumn();
               TableModel tm = (TableModel) tme.getSource();
                if(col >= 0 && row >= 0) {
                    String sCol = tm.getColumnName(col);
                    Object oVal = tm.getValueAt(row, col);
                   clearWindow();
                   getPropsFromTable(row);
                   layoutWindow();
                }

            }
        }
    }

    /**
     * A linking phrase whose label is already a column updates values: the concept at the start of
     * its first incoming connection is the subject, and each concept reached by an outgoing
     * connection becomes a new value, all passed as the URIs under COMMENT_DISPLAY. There must be
     * at least one incoming connection. An unknown label adds a column.
     */
    public void updateTableCol(LinkingPhrase linkingPhrase )
    {
        String sCol = (String)linkingPhrase.getLabel();
        if(findColumn(sCol) >= 0) {
            // update table rows
            Enumeration connections =  linkingPhrase.getIncomingConnectionRefs();
            Concept node1 = (Concept) ((Connection)connections.nextElement()).getFirstNodeRef();
            Enumeration outGoing = linkingPhrase.getOutgoingConnectionRefs();
            while(outGoing.hasMoreElements()) {
                Connection con = (Connection)outGoing.nextElement();
                Concept node2  = (Concept)con.getSecondNodeRef();
                updateTableRow((String)node1.get("COMMENT_DISPLAY"),
                               (String)linkingPhrase.get("COMMENT_DISPLAY"),
                               (String)node2.get("COMMENT_DISPLAY"), null);
            }
        } else {
            addColumn(sCol);
        }
    }
    public void addColumn(String sCol)
    {

        // Auto-creation is off so the new column is added by hand as a TableColumn instead of the
        // table rebuilding all its columns.
        instanceTable.setAutoCreateColumnsFromModel(false);

        DefaultTableModel dtm = null;
        TableModel dtmOrig = instanceTable.getModel();
        // Works on the DefaultTableModel of the initialize path, unwrapping the TableSorter if
        // there is one.
        if(dtmOrig instanceof TableSorter) {
            dtm = (DefaultTableModel)((TableSorter)instanceTable.getModel()).getTableModel();
        } else {
            dtm  = (DefaultTableModel)dtmOrig;
        }

        TableColumn td = new TableColumn(dtm.getColumnCount());
        Vector vData = new Vector(instanceTable.getRowCount());
        if (instanceTable.getAutoCreateColumnsFromModel())
            throw new IllegalStateException();

        td.setHeaderValue(sCol);
        instanceTable.addColumn(td);
        dtm.addColumn(sCol,vData);

        // A new sorter is wrapped around the widened model so sorting covers the added column.
        instanceTable.setModel(new TableSorter(dtm));

        // The kind grid grows by one column and keeps the old entries: 50000 rows by 4 columns
        // become 50000 by 5, with the new column empty.
        String [][] newValueTypes = new String[instanceTable.getRowCount()][instanceTable.getColumnCount()];
        for(int nRow = 0;nRow < _valueTypes.length; nRow++) {
            for(int nCol = 0; nCol < _valueTypes[0].length; nCol++) {
                newValueTypes[nRow][nCol] = _valueTypes[nRow][nCol];
            }
        }
        _valueTypes = null;
        _valueTypes = newValueTypes;


    }

    /**
     * Read-only view that shows each String element as its local name or literal value
     * ("ns#Person" gives "Person", "42^^xsd:int" gives "42") and any other element as an empty
     * string.
     */
    public class AbbreviatedList extends TransformedList
  {
        public AbbreviatedList(EventList source)
        {
            super(source);
            source.addListEventListener(this);
        }


        public void listChanged(ListEvent listChanges)
        {
            updates.forwardEvent(listChanges);
        }
        public Object get(int nIndex) {
            Object o = source.get(nIndex);

            String ret = "";
            if(o instanceof String) {
                String sVal = (String)o;
                sVal = sVal.replace("\n","");
                ret = ManageInstances.this.getLocalNameOrValue(sVal);
            }
            return ret;
        }
  }




    /**
     * Orders values by local name, using getLocalName for resources and the text after '#' for
     * strings. compareTo is case-sensitive, so "Bob" sorts before "alice".
     */
    public class OntologyTextComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {

        String sVal1 = "";
        String sVal2 = "";

        if(o1 instanceof String)
          sVal1 = (String)o1;
        else if(o1 instanceof Resource)
            sVal1 = ((Resource)o1).getLocalName();
        else
            sVal1 = o1.toString();

        if(o2 instanceof String)
          sVal2 = (String)o2;
        else if(o2 instanceof Resource)
            sVal2 = ((Resource)o2).getLocalName();
        else
            sVal2 = o2.toString();

        int nIndex  = sVal1.indexOf("#");
        if(nIndex >= 0 ) {
            sVal1 = sVal1.substring(nIndex + 1);

        }

        nIndex  = sVal2.indexOf("#");
        if(nIndex >= 0 ) {
            sVal2 = sVal2.substring(nIndex + 1);

        }
        return (sVal1.compareTo(sVal2));


    }
}

  /**
   * Column layout of the event table, copied from _headings when the format is built; headings
   * that getData adds later are not picked up.
   */
  public class OntologyTableFormat implements WritableTableFormat
  {
      String [] _cols = null;

      public OntologyTableFormat(String sInstType)
      {
          int index = 0;
          String sType = "Instance";
          if(sInstType != null ) {
             index = sInstType.indexOf("#");
            sType = sInstType.substring(index+1);
          } else {
            sInstType = null;
          }
          this._cols = new String[ManageInstances.this._headings.size()];
          for(int i = 0; i < ManageInstances.this._headings.size(); i++) {
              _cols[i] = (String)ManageInstances.this._headings.elementAt(i);
          }
      }

      public int getColumnCount()
      {
          return _cols.length;
      }

      /**
       * Shows the local name: "ns#age" becomes "age", and the type name in column 0, which has no
       * '#', is shown whole.
       */
      public String getColumnName(int col) {

          String sVal = _cols[col];
          return sVal.substring(sVal.indexOf("#") + 1);

      }
      /**
       * Full predicate URI, used wherever the model needs the real property.
       */
      public String getColumnFullName(int col) {
               return _cols[col];

      }

      public boolean isEditable(Object o, int col) {
          return true;
      }
      /**
       * Editing column 0 returns a new resource whose URI is the typed text, which then stands in
       * for the instance in the list. Editing any other column changes the model through
       * updateTableRow and returns the same instance so the list element stays.
       */
      public Object setColumnValue(Object o, Object value, int column)
      {
           Resource rdfNode = (Resource)o;
           String esValue = (String)value;
           String sPred = this.getColumnFullName(column);
           if(column == 0) {
               return ManageInstances.this._model.createResource(esValue);
           }
           else
           ManageInstances.this.updateTableRow(rdfNode.toString(), sPred, esValue,null);
           return o;
      }


      /**
       * Column 0 shows the instance's full string form; any other column shows one value of that
       * column's predicate as a string, or null when the instance has none or the element is not a
       * resource.
       */
      public Object getColumnValue(Object o, int col)
      {

          if(o instanceof String) {
              return o;
          } else {
              RDFNode rdfNode = (RDFNode)o;
              if(col == 0) {
                  return rdfNode.toString();
              } else {

                  String sPred = this.getColumnFullName(col);
                  Property p = ManageInstances.this._model.getProperty(sPred);

                  if(rdfNode.isResource()) {
                      Statement oVal = ((Resource)rdfNode).getProperty(p);
                      if(oVal != null)
                          return oVal.getObject().toString();
                  }

                  return null;
              }
          }
      }
  }

    /**
     * Root panel holding the Add and Delete buttons and the table built in setupUi, for embedding
     * this view.
     */
    public JComponent $$$getRootComponent$$$() {

        return mainPanel;
    }

    /**
     * String form of one rdf:type value of the resource, or "Unknown" when it has none; the type
     * list and the type filter both key on this string.
     */
    public Object getResourceType(ResourceImpl res) {
        Object oRet="Unknown";
        Property prop =  _model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");

        if(prop !=null) {
            Statement stmt  = res.getProperty(prop);
            if(stmt !=null)
                oRet =stmt.getObject().toString();

        }
        return oRet;
    }

 /**
  * Add sits at grid (0,0) and Delete at (1,0), and an empty panel at (2,0) with weightx 1 takes up
  * the spare width; the table's scroll pane fills row 1 across all three columns and takes the
  * spare height.
  */
 private void setupUi() {
     mainPanel = new JPanel();
     mainPanel.setLayout(new GridBagLayout());
     {
         addButton = new JButton();
         addButton.setText("Add");
         GridBagConstraints gridBagConstraints;
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 0;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(0, 10, 3, 5);
         mainPanel.add(addButton, gridBagConstraints);
     }
     {
         final JScrollPane jScrollPane1 = new JScrollPane();
         GridBagConstraints gridBagConstraints;
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.gridwidth = 3;
         gridBagConstraints.weightx = 1.0;
         gridBagConstraints.weighty = 1.0;
         gridBagConstraints.fill = GridBagConstraints.BOTH;
         gridBagConstraints.insets = new Insets(2, 0, 0, 0);
         mainPanel.add(jScrollPane1, gridBagConstraints);
         {
             instanceTable = new JTable();
             instanceTable.setAutoResizeMode(4);
             instanceTable.setShowHorizontalLines(false);
             instanceTable.putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
             jScrollPane1.setViewportView(instanceTable);
         }
     }
     {
         deleteButton = new JButton();
         deleteButton.setText("Delete");
         GridBagConstraints gridBagConstraints;
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 0;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(0, 5, 3, 5);
         mainPanel.add(deleteButton, gridBagConstraints);
     }
     {
         final JPanel panel1 = new JPanel();
         GridBagConstraints gridBagConstraints;
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 2;
         gridBagConstraints.gridy = 0;
         gridBagConstraints.weightx = 1.0;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(0, 5, 3, 0);
         mainPanel.add(panel1, gridBagConstraints);
     }
 }

  /**
   * Table that edits a cell holding a JComboBox with a MultiValueCellEditor built on that combo
   * box; other cells use the normal editor.
   */
  public class InstanceTable extends JTable
  {
        public InstanceTable()
        {
        }

        public TableCellEditor getCellEditor(int row, int col)
        {
            TableCellEditor tmpEditor = null;
            Object oValue = this.getValueAt(row, col);
            if(oValue instanceof JComboBox) {
               tmpEditor =  new MultiValueCellEditor((JComboBox)oValue);
            } else {
                tmpEditor = super.getCellEditor(row, col);
            }



            return tmpEditor;

                }
  }
  /**
   * Only String values are rendered, showing the text from getLocalNameOrValue: "ns#Person" shows
   * as "Person" and "42^^xsd:int" as "42".
   */
  public class URIRenderer extends DefaultTableCellRenderer{
       public URIRenderer()
       {
           super();

       }

      public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean selected, boolean f, int row, int col)
      {
          String s = null;
          if (obj != null) {
              if (obj instanceof String) {
                  s = getLocalNameOrValue((String)obj);

                  return super.getTableCellRendererComponent(jTable, s, selected, f, row, col);
              }
          }
          return null;
      }
  }
}
