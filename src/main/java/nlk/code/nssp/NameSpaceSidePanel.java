package nlk.code.nssp;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.InfiniteProgressPanel;
import nlk.code.ShowOntologyTerm;
import nlk.code.lint.LintPellet;
import nlk.code.oc.OntologyContentsManager;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

public class NameSpaceSidePanel {

    private JPanel mainPanel;
    private JTable namespaceTable;
    private JTextField newAbbrevField;
    private JTextField newURIField;
    private JButton addButton;
    private JButton removeButton;
    private JPanel topPanel;
    private JSplitPane mainSplitPane;
    private JScrollPane entitySP;
    private JPanel entityPanel;
    private JButton importToCOEMapButton;
    private JButton acceptChangesButton;
    private JLabel filterText;
    private JRadioButton flatRadioButton;
    private JRadioButton hierarchyRadioButton;
    private JTextField queryField;
    private JLabel prevResult;
    private JLabel nextResult;
   private JTree entityTree;

    private EventList _nsData;
    private CMapComponent _cmc;
    private ConceptMap _cm;

    private final static int NS_ADD = 0;
    private final static int NS_REM = 1;
    InfiniteProgressPanel _infPane;
    int _rampTime = 300;
    JPopupMenu _jpum;
    Point _jpumPoint = new Point(0,0);
    private String _treeType = "flat";

    private OntologyContentsManager myOntologyContentsManager;

    private String _oldAbbrev = "";
    private String _oldURI = "";

    public NameSpaceSidePanel() {
        $$$setupUI$$$();
       _rampTime = 150;
        _infPane = new InfiniteProgressPanel("Loading ontology...",14, .700f, 15.0f, _rampTime);
     _nsData = new SortedList(new BasicEventList());

        // Query controls are hidden
        queryField.setVisible(false);
        prevResult.setVisible(false);
        nextResult.setVisible(false);

        hierarchyRadioButton.setEnabled(false);
        // add the listener to the add button
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String qName = newURIField.getText();
                String newEntry = newAbbrevField.getText() + ":" + qName;
                addNewQnameURIPair(qName, newEntry);
            }
        });

        // add the listener to the remove button
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String entryToRemove = newAbbrevField.getText() + ":" + newURIField.getText();
                System.out.println("Removing " + entryToRemove);
                _nsData.remove(namespaceTable.getSelectedRow());
                updateMapNamespaceTables(entryToRemove, NS_REM);
            }
        });
        namespaceTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {

                if (evt.getClickCount() == 2) {
                      namespaceElementContents();

                } else {
                   int row = namespaceTable.getSelectedRow();
                   String oldAbbrev = (String) namespaceTable.getModel().getValueAt(row,0);
                   String oldURI = (String) namespaceTable.getModel().getValueAt(row,1);
                   newAbbrevField.setText(oldAbbrev);
                   newURIField.setText(oldURI);
                   _oldAbbrev = oldAbbrev;
                   _oldURI = oldURI;
            }
        }
    });

        acceptChangesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected accept Changes");
                String newAbbrev = newAbbrevField.getText();
                String newURI = newURIField.getText();
                boolean abbrevChanged = false;
                boolean urlChanged = false;

                if (!(newAbbrev.equals(_oldAbbrev))) {
                  abbrevChanged = true;
                }
                if (!(newURI.equals(_oldURI))) {
                  urlChanged = true;
                }
                if ( abbrevChanged && urlChanged) {
                    // Create as a new entry
                   addNewQnameURIPair(newURI, newAbbrev + ":" + newURI);
                } else if (abbrevChanged) {
                   changeQName( _oldAbbrev, newAbbrev);
                    updateNameSpaceSPTable();
                    _oldAbbrev = newAbbrev;

                } else {
                   changeURL(_oldURI, newURI);
                   updateNameSpaceSPTable();
                   _oldURI = newURI;
                }
            }
        });

        importToCOEMapButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You selected import map");
                new Thread() {
                    public void run() {
                            importNamespaceElement();
                         }
                }.start();
            }

        });

        newURIField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You pressed return in the URI textfield");
            }


        });

           newAbbrevField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("You press return in the qname textfield");
            }
        });

        flatRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                _treeType = "flat";
            }
        });

        hierarchyRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                _treeType = "hierarchy";
            }
        });

         queryField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                super.keyTyped(e);
                if (e.getKeyChar() == '\n') {
                    // Query the ontology when Enter is pressed
                    String query = queryField.getText();
                    queryOntologyComponent(query);
                }
            }

        });

        nextResult.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("Get the next Result");
            }

        });

        prevResult.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                System.out.println("Get the previous Result");
            }

        });

   }

   public void queryOntologyComponent( String query) {

       System.out.println("Querying with " + query);

   }

    public void addNewQnameURIPair(String qName, String pairToAdd) {

        if (pairToAdd.indexOf("#") < 0) { // if there is no '#' in string, then add one to end
            pairToAdd += "#";
        }

       System.out.println("Adding " + qName);
       if (!_nsData.contains(qName)) {

        _nsData.add(pairToAdd);
        updateMapNamespaceTables(pairToAdd, NS_ADD);
    }

    }

    private void importNamespaceElement() {
        int[] rowsToModify = namespaceTable.getSelectedRows();
        for (int i=0; i < rowsToModify.length; i++) {
            String url = (String) namespaceTable.getValueAt(rowsToModify[i],1);
            System.out.println("Show the ontology for " + url);
            ShowOntologyTerm sot = new ShowOntologyTerm(RefactorMod.getRefactorMod()._core,RefactorMod.getRefactorMod());
            sot.showURI(url);
        }

   }

     public void namespaceElementContents() {
      if (_cmc != null) {
          _cmc.getContainingCoreWnd().getGlassPane();
          _cmc.getContainingCoreWnd().setGlassPane(_infPane);
          _infPane.start();
      }
              new Thread() {
                    public void run() {
                        try {
                            Set nsUrls = new HashSet();
                            String ontologyname = "";
                            int[] rowsToModify = namespaceTable.getSelectedRows();
                            for (int i=0; i < rowsToModify.length; i++) {

                                ontologyname = (String) namespaceTable.getModel().getValueAt(rowsToModify[i],0);
                                final String url = (String) namespaceTable.getModel().getValueAt(rowsToModify[i],1);
                                final String name = ontologyname;
                                // Swing changes run on the event thread, in the order given
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        newAbbrevField.setText(name);
                                        newURIField.setText(url);
                                        entityPanel.removeAll();
                                    }
                                });
                            nsUrls.add(url);
                        }
                        if ( rowsToModify.length > 1 ) {
                             ontologyname = "Selected Ontologies";
                        } 

                            JComponent theContent = myOntologyContentsManager.getOntologyContents("jtree", ontologyname, _treeType, nsUrls);
                            theContent.setVisible(true);
                            final JScrollPane scrollPane = new JScrollPane(theContent);
                            scrollPane.setVisible(true);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    entityPanel.add(scrollPane,"Center");
                                    entityPanel.revalidate();
                                    mainPanel.invalidate();
                                }
                            });
                        } catch (Exception e) {
                            System.out.println("Exception getting ontology contents " + e);
                            e.printStackTrace();
                        }

                      if (_cmc != null) {
                          try {
                              Thread.sleep(_rampTime + 50);
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                          _infPane.stop();
                      }
                    }
                }.start();
    }

    private void updateMapNamespaceTables(String newEntry,
                                          int addOrRemove) {
        NameSpaceTable namespaceTableObj = NameSpaceTable.getMappingsFromCmap(_cm);

        String newAbrev = newEntry.substring(0,newEntry.indexOf(":"));
        String newURI = newEntry.substring(newEntry.indexOf(":")+1);

        if (addOrRemove == NS_ADD) {
            namespaceTableObj.addMapping(newAbrev, newURI);
            NameSpaceTable.addMappingsToCmap(namespaceTableObj, _cm);
             myOntologyContentsManager.addNamespaceToSemanticSpace(newURI);
        }  else {
            String oldURI = namespaceTableObj.getMapping("");// Instead of removing the mapping, set it to the empty string
            changeQName(newAbrev, "");
            changeURL(newURI, oldURI);
        }

        setCmapModified();
    }

    private void setCmapModified() {
        // Now post an event saying that the conceptmap has been modified:
        try {
        CMapDSChangedEvt cmap = new CMapDSChangedEvt();
        cmap._cmapComp = _cmc;
        cmap._ge = null;
            RefactorMod.getRefactorMod()._core.postModuleEvt(cmap);
        } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
            evtHandlersFailedXcp.printStackTrace();
        } catch (InvalidParameterXcp invalidParameterXcp) {
            invalidParameterXcp.printStackTrace();
        }
    }

    public NameSpaceSidePanel(CMapComponent cmc) {
       this();
       _cmc = cmc;
        _cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();

        updateNameSpaceSPTable();

        setSplitPane(0.75);
    }

    private void clearData() {
        _nsData.clear();
    }


    // This needs to be called if there are changes to the namespace table in the concept map
    // It also happens to be called upon initial call to the NameSpaceSidePanel
    public void updateNameSpaceSPTable() {
        // Step #1: Clear out the list/old data
        clearData();

        // Step #2: Retrieve the data from the ConceptMap
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        Enumeration keys = nst.getKeys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = nst.getMapping(key);
            if (val != null) {
                addData(key + ":" + val);
            } else {
                System.out.println("URL for key " + key + " is null ");
            }
        }

    }



    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void addData(String newData) {

        _nsData.add(newData);
    }

    public void setSplitPane(int location) {
        mainSplitPane.setDividerLocation(location);
    }

    public void setSplitPane(double location) {
        mainSplitPane.setDividerLocation(location);
    }

    public void init() {

       EventTableModel etm = new EventTableModel(_nsData, new NamespaceTableFormat());

       // set the model of namespaceDataTable
       namespaceTable.setModel(etm);

       TableColumn abbrevColumn = namespaceTable.getColumnModel().getColumn(0);
       // set the abbreviation's column width
       abbrevColumn.setPreferredWidth(100);

       TableComparatorChooser tableSorter = new TableComparatorChooser(namespaceTable, (SortedList) _nsData, true); // allows user to sort asc/desc


        // Lastly:  initialize the OntologyContentsManager

        myOntologyContentsManager = new OntologyContentsManager(new HashSet(_nsData));

    }

    /**
     * Changes the QName in node labels
     */
    public void changeQName(String oldQName, String newQName) {

        Enumeration conceptEnum = _cm.getConceptRefs();
        while(conceptEnum.hasMoreElements()) {
            Concept node = (Concept) conceptEnum.nextElement();
            updateNodeQname(node, oldQName, newQName);

        }

        Enumeration linkEnum = _cm.getLinkingPhraseRefs();
       while(linkEnum.hasMoreElements()) {
            LinkingPhrase lp = (LinkingPhrase) linkEnum.nextElement();
            updateNodeQname(lp, oldQName, newQName);
       }

        // Update the mapping to reflect the changes
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String url = nst.getMapping(oldQName);
       nst.removeMapping(oldQName);
       nst.addMapping(newQName, url);
       NameSpaceTable.addMappingsToCmap(nst, _cm);

       setCmapModified();

         _cmc.repaint();

    }

    private void updateNodeQname(Node node, String oldQName, String newQName) {

        String label = node.getLabel();
        // don't change label if it starts with a Simple Property
        for (int i=0; i < Constants.SIMPLE_PROPERTIES.length; i++) {
            String property = Constants.SIMPLE_PROPERTIES[i];
            if (label.startsWith(property)) {
                return;
            }
        }
        if (label.startsWith(oldQName + ":") || oldQName.equals("") && label.indexOf(":") < 0) {

            if (oldQName.equals("")) {
                newQName = newQName + ":";
            }
            String newLabel = label.replaceFirst(oldQName,newQName);
            System.out.println("Changing " + label + " to " + newLabel);
            // Drop a leading colon left over from an empty qname
            if ( newLabel.startsWith(":")) {
                newLabel = newLabel.substring(1);
            }
            setLabel(node, newLabel);

           GraphicalNode gr = (GraphicalNode) node.getGraphicalRepRefs().nextElement();

          // Reset gr's absolute bounds:
           DrawingContext ctx = new DrawingContext();
           gr.computeGraphicalData(ctx);

        }
    }

    // tries to update both the model and the graphical node
    private void setLabel(Node node, String newLabelText) {
        node.setLabel(newLabelText);
       GraphicalNode gr = (GraphicalNode) node.getGraphicalRepRefs().nextElement();

       CMapModifyEntityTextEvt evt = new CMapModifyEntityTextEvt(RefactorMod.getRefactorMod());
       evt._cmapComp = _cmc;
       evt._ge = gr;
       evt._text = newLabelText;
       try {
           RefactorMod.getRefactorMod()._core.postModuleEvt(evt);
       } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
           evtHandlersFailedXcp.printStackTrace();
       } catch (InvalidParameterXcp invalidParameterXcp) {
           invalidParameterXcp.printStackTrace();
       }
   }

   // This sets the comment/display text of the node to the new URL
    private void updateNodeUrl(Node node, String oldUrl, String newUrl) {
        String comment = (String) node.get("COMMENT_DISPLAY");
        if ( comment == null || comment.equals("")) {
            NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
            String url = null;
            String qname = "";

            int colon = node.getLabel().indexOf(":");
            if (colon < 0) {
               qname = "";

               url = nst.getMapping(qname);
               qname = node.getLabel();

            } else {
               qname = node.getLabel().substring(0,colon);
               url = nst.getMapping(qname);
               qname = node.getLabel().substring(colon+1);
            }

            // changeURL updates the table after the nodes: the old URL stands for the new one
            node.put("COMMENT_DISPLAY", (oldUrl.equals(url) ? newUrl : url) + qname);
        } else {

        if (comment.startsWith(oldUrl)) {
            String newUrlComment = newUrl + comment.substring(oldUrl.length());
            System.out.println("Changing " + comment + " to " + newUrlComment);
            node.put("COMMENT_DISPLAY", newUrlComment);

        } else {

            if (comment.startsWith("null")) {
                String newUrlComment = comment.replaceFirst("null", newUrl);
                System.out.println("Changing " + comment + " to " + newUrlComment);
                node.put("COMMENT_DISPLAY", newUrlComment);
            } else {
                System.out.println("Can't change this URL |" + comment + "| from " + oldUrl + " to " + newUrl);
            }
        }
        }
    }

    // Strips out the namespace abbreviation to just return the core term id
    // Returns term id unchanged if there is no abbreviation associated with the term id
    // For Example:  
    //      passing in cmap:Concept will return Concept
    //      passing in Concept will return Concept
    public String withoutQname(String term) {

        int colon = term.indexOf(":");
        if (colon < 0) {
        return term;
        } else {
            return term.substring(colon + 1);
        }
    }

    /**
     * Changes the URL in the namespace table and
     * in the node comments
     */
    public void changeURL(String oldUrl, String newUrl) {

        Enumeration conceptEnum = _cm.getConceptRefs();
        while(conceptEnum.hasMoreElements()) {
           Concept node = (Concept) conceptEnum.nextElement();
            updateNodeUrl(node, oldUrl, newUrl);
        }

        Enumeration linkEnum = _cm.getLinkingPhraseRefs();
       while(linkEnum.hasMoreElements()) {
            LinkingPhrase lp = (LinkingPhrase) linkEnum.nextElement();
            updateNodeUrl(lp, oldUrl, newUrl);

       }

         // Update the mapping to reflect the changes
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String qName = nst.getPrefix(oldUrl);
        if (qName != null) {
            nst.removeMapping(qName);
            nst.addMapping(qName, newUrl);
        }
       NameSpaceTable.addMappingsToCmap(nst, _cm);

        setCmapModified();

         _cmc.repaint();

    }

    public Model getModel() {
        return myOntologyContentsManager.getOntologyContents();
    }

    public OntologyContentsManager getOntologyContentsManager() {
        return myOntologyContentsManager;
    }

    public class NamespaceTableFormat implements WritableTableFormat {

        String[] _cols = null;

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int i) {
              switch (i) {
                  case (0): {
                    return "QName";
                  }
                  case (1): {
                    return "URL";
                  }
                  default: {
                    return "";
                  }
              }
        }

        /*
         * Returns either the abbreviation or the URL depending whether 0 or 1 are passed in for i respectively
         */
        public Object getColumnValue(Object entry, int i) {
            String abbrev = ((String) entry).substring(0,((String) entry).indexOf(":"));
            String URI =   ((String) entry).substring(((String) entry).indexOf(":") + 1 );
            // Return what the table desires
             if ( i == 0) {
                return ( (String)abbrev);
             } else {
                return ( (String)URI);
             }
        }

        public boolean isEditable(Object obj, int i) {
            return false;
        }

        public Object setColumnValue(Object entry, Object val, int i) {
            String abbrev = ((String) entry).substring(0,((String) entry).indexOf(":"));
            String URI =   ((String) entry).substring(((String) entry).indexOf(":") + 1 );

            String newValue = (String) val;
            // Return what the table desires
            setCmapModified();
             if ( i == 0 ) {
                 changeQName(abbrev,newValue);
                 return newValue + ":" + URI;
             } else {
                changeURL(URI, newValue);
                return abbrev + ":" + newValue;
             }
        }
    }

    public static void main(String argv[]) {
        JFrame jf = new JFrame();
        jf.setSize(600,800);
        NameSpaceSidePanel nspm = new NameSpaceSidePanel();
        nspm.setSplitPane((int)(0.75 * jf.getHeight()));
        // the namespaces to show, "prefix:URI" each, come from the arguments
        String[] entries = argv.length > 0 ? argv : new String[] {"ns1:http://maps.example/xml/cmap.dtd", "ns2:http://sample.example/xml/golf.owl"};
        for (int i = 0; i < entries.length; i++)
            nspm.addData(entries[i]);
        nspm.init();
        jf.getContentPane().add(nspm.getMainPanel());

        jf.setVisible(true);
    }

    public Set getSuperClasses(String targetClass) {

        OntModel oclMd = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oclass = oclMd.getOntClass(targetClass);
        LintPellet lintPellet = myOntologyContentsManager.getLintPellet();
        Set superClass = null;
        if (lintPellet != null && oclass != null) {
            superClass = lintPellet.getSuperClasses(oclass);
        }
        return superClass;
    }

    public Set getInstances(String entity) {

        OntModel oclMd = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oclass = oclMd.getOntClass(entity);
        LintPellet lintPellet = myOntologyContentsManager.getLintPellet();
        Set instances = null;
        if ( lintPellet != null && oclass != null) {
            instances = lintPellet.getInstances(oclass);
        }
        return instances;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1));
        mainSplitPane = new JSplitPane();
        mainSplitPane.setDividerLocation(275);
        mainSplitPane.setDividerSize(6);
        mainSplitPane.setOrientation(0);
        mainSplitPane.setResizeWeight(0.75);
        mainPanel.add(mainSplitPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainSplitPane.setLeftComponent(topPanel);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 5), -1, -1, true, false));
        topPanel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("QName:");
        CellConstraints cc = new CellConstraints();
        panel2.add(label1, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newAbbrevField = new JTextField();
        panel2.add(newAbbrevField, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JLabel label2 = new JLabel();
        label2.setText("Full URI:");
        panel2.add(label2, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newURIField = new JTextField();
        panel2.add(newURIField, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JScrollPane scrollPane1 = new JScrollPane();
        topPanel.add(scrollPane1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        namespaceTable = new JTable();
        scrollPane1.setViewportView(namespaceTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        topPanel.add(panel3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        importToCOEMapButton = new JButton();
        importToCOEMapButton.setText("Import to COE Map");
        panel3.add(importToCOEMapButton, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        final Spacer spacer1 = new Spacer();
        panel3.add(spacer1, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        flatRadioButton = new JRadioButton();
        flatRadioButton.setSelected(true);
        flatRadioButton.setText("Flat");
        panel3.add(flatRadioButton, cc.xy(5, 1));
        hierarchyRadioButton = new JRadioButton();
        hierarchyRadioButton.setSelected(false);
        hierarchyRadioButton.setText("Hierarchy");
        panel3.add(hierarchyRadioButton, cc.xy(7, 1));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow"));
        topPanel.add(panel4, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        removeButton = new JButton();
        removeButton.setText("Remove");
        panel4.add(removeButton, cc.xy(5, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        addButton = new JButton();
        addButton.setText("Add");
        panel4.add(addButton, cc.xy(7, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        acceptChangesButton = new JButton();
        acceptChangesButton.setText("Accept Changes");
        panel4.add(acceptChangesButton, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        mainSplitPane.setRightComponent(panel5);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        panel5.add(panel6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        filterText = new JLabel();
        filterText.setText("Entities in selected ontology");
        panel6.add(filterText, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        queryField = new JTextField();
        panel6.add(queryField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        nextResult = new JLabel();
        nextResult.setText("+");
        panel6.add(nextResult, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        prevResult = new JLabel();
        prevResult.setText("-");
        panel6.add(prevResult, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        entityPanel = new JPanel();
        entityPanel.setLayout(new BorderLayout(0, 0));
        panel5.add(entityPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        entitySP = new JScrollPane();
        entityPanel.add(entitySP, BorderLayout.CENTER);
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(flatRadioButton);
        buttonGroup1.add(hierarchyRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
