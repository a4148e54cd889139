/*
 * Swing panel that takes a query, turns it into index query strings for local, server and web
 * sources, runs a Search on a daemon thread and shows the growing hit list with a status line and
 * a progress bar. The query combo box doubles as a history kept in a static vector shared by every
 * instance and mirrored line by line in queries.txt under CMIndex._timeDir. Buttons, the Enter key
 * and the popup menu reach startSearch and stopSearch through SymAction, SymKey and
 * aActionListener; startSearch builds a SearchSpec from the RestrictPanel checkboxes and
 * restriction vectors, with generateQuery producing the clause strings. While a search runs, a
 * heartbeat TimerTask polls the workers every second, flags running ones for updates and refreshes
 * the status; once none is running it resets the buttons. Double-clicking a result opens it on its
 * own thread behind a progress dialog, posting resource events through EventSynchronizer and
 * waiting for each reply.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.indexer.BaseSearch.CellAreaRenderer;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.Search;
import nlk.resio.PrivServer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;

public class SearchPanelGUI extends JPanel   implements RestrictPanelListener
{

	/**
	 * Base font for every label and button; the bold and one-point-larger variants below copy its
	 * family and size, so they must be declared after it.
	 */
	public Font PLAIN = GeneralUtils.FONT_TAHOMA_11;
	public Font BOLD = new Font(PLAIN.getName(), Font.BOLD, PLAIN.getSize());
	public Font PLAIN12 = new Font(PLAIN.getName(), PLAIN.getStyle(), PLAIN.getSize() + 1);
	
    /**
     * Loaded in init from class resources; openClosedIcon swaps between them as _showStatus flips.
     */
    ImageIcon _showIcon;
    ImageIcon _hideIcon;
    JPanel SearchLayoutPanel = new JPanel();
    JLabel whatLabel = new JLabel();                                        // What:   label
    JButton _searchButton = new JButton();                                  // button starting the search
    JButton _nextButton = new JButton();                                    // button obtaining the next set of results
    JButton _stopButton = new JButton();                                    // button stopping the search
    JLabel whereSearchingLabel = new JLabel();                              // status text field
    JProgressBar _progress = new JProgressBar();                            // progress indicator
    
    /**
     * Editable, so the selected item is either a history entry or whatever the user typed;
     * getQueryField reads it from here.
     */
    JComboBox _queryField = new JComboBox();                                // Editable combo box obtaining the query (and running history of queries)
    /**
     * Editor component of _queryField; key listeners are attached to it because typed keys go to
     * the editor, not to the combo box.
     */
    public JTextField m_textField;
    
    JScrollPane _jsp = new JScrollPane();                                   // Scroll pane showing the search results
    JPanel _expPanel = new JPanel();
    JLabel openClosedIcon;                                                  // Toggle button
    JLabel refineSearchLabel = new JLabel();                                // Show:   label
    JButton _closeButton = new JButton();                                   // Close button
    /**
     * SearchPanelListener instances told about the Show/Hide toggle and the Close button, in the
     * order they were added.
     */
    Vector _listeners = new Vector();
    /**
     * True while the restriction panel is requested shown; passed to listeners by
     * notifyShowClicked after each flip.
     */
    boolean _showStatus = false;
    /**
     * Set by setWsType; when true and the query was typed, startSearch switches the search type to
     * "Extension Search".
     */
    boolean _relatedQuery = false;
    Core _core;
    Module _module;
    I18N _i18n;
   
    /**
     * Ready-made error rows built once in init from localized text; each vector holds
     * ResourceSearchResult error entries.
     */
    public Vector _connectionErrorVector = null;
    public Vector _noResultsVector = null;
    public Vector _emptyQueryVector = null;
    
    /**
     * Copied into each new SearchSpec as encodedCm.
     */
    protected String _encodedCm;
    /**
     * Reset to null by checkQueryAndStart and passed into each new SearchSpec as rootWebQuery.
     */
    public String _rootWebQuery = null;
    public String _query = null;
    public String _rootQuery = null;
    public String _rootRestrictQuery = null;
    
    /**
     * Per-source counters, reset to zero before each Enter-key search.
     */
    int _numLocal = 0;
    int _numServer = 0;
    int _numWeb = 0;
    public ResultTable _hitsTable;
    /**
     * generateQuery points these four at the RestrictPanel's own vectors on every call, so after
     * the first query they are the same objects the panel edits.
     */
    public Vector _serverRestriction = null;
    public Vector _folderRestriction = null;
    public Vector _typeRestriction = null;
    public Vector _fieldRestriction = null;
    /**
     * Maps localized labels from the restriction lists to index field names, e.g. the text for
     * "sImage" maps to "image"; generateQuery uses it for both field and type clauses.
     */
    public Hashtable _fieldTransTable = null;
    public ResultQueue serverResults = new ResultQueue();
    /**
     * Copied into each new SearchSpec; setWsType changes it and derives _relatedQuery from it.
     */
    protected String _wsSearchType = "Selection Search";
    public boolean _localFinished = true;
    public boolean _serverFinished = true;
    public boolean _webFinished = true;
    RestrictPanel _rp;
    
    protected String _resName = "";
    protected String _resDesc = "";
    /**
     * Filled as a side effect of getIcon from the last resource info it fetched.
     */
    protected MIMEType _resMIMEType = null;
     
    public String _searchFolderId = null;
    JPopupMenu _jpum;
    /**
     * Tree view of grouped results currently (or last) placed in the viewport; each sort or
     * duplicate check replaces it.
     */
    private IdMapPanel _idmp = null;
    /**
     * Query kinds for generateQuery's queryType argument: 0 local, 1 server, 2 web.
     */
    public static final int LOCAL = 0;
    public static final int SERVER = 1;
    public static final int WEB = 2;
    /**
     * Query history, oldest first; static, so every panel instance reads and writes the same list
     * and file.
     */
    private static Vector _queryVec = new Vector();
    /**
     * Both are refreshed by updateStatus from the current search.
     */
    int _totalFound = 0;
    long _elapsedTime = 0L;
    /**
     * Daemon timer, so a pending heartbeat does not keep the JVM alive after the UI closes.
     */
    private Timer heartbeatTimer = new Timer(true);
    /**
     * A TimerTask can be scheduled only once, so resumeUpdates replaces this with a new instance
     * before every schedule.
     */
    private TimerTask doRequestUpdates = new DoRequestUpdates();
    /**
     * Null when no search is held; stopSearch clears it, while the heartbeat's own finish path
     * leaves it set so Next can restart it.
     */
    private Search currentSearch = null;
    /**
     * Single shared instance so showHits can remove it before adding it, keeping one registration
     * per model.
     */
    private MyTableModelListener _hitsListener = new MyTableModelListener();
    public JLabel foundAndTime = null;
    private JTable workersTable;
    /**
     * Card container switching between the hits scroll pane and the workers table.
     */
    private CardPanel displayPane;
    /**
     * Set by every typed key and cleared after Go or Next; it decides whether Go records the query
     * in history.
     */
    private boolean _typedQuery = false;
    private Thread _currentSearchThread;
    private CMapComponent _searchCMC = null;
    /**
     * Static counter giving each search thread a distinct name.
     */
    private static int _searchThreadId = 0;
    /**
     * Filled lazily by init the first time a panel is built and reused by later instances.
     */
    static Class cellTextAreaClass; // cached class of CellTextArea

    /**
     * _i18n and _rp must be set before readStoredQueries and enableSearch, since those read
     * localized strings and RestrictPanel checkboxes; Stop and Next start disabled until a search
     * runs.
     */
    public SearchPanelGUI(Core core, Module module, RestrictPanel rp)
    {
        _core = core;
        _module = module;
        _rp = rp;
        _i18n = ((SearchMod)SearchMod.getModule()).getI18N();
        readStoredQueries();
        init();
        enableSearch();
        disableStop();
        disableNext();
    }

    /**
     * Builds a two-column GridBagLayout: the What label; query box with Go, then Next; status
     * text; progress bar with Stop; the results area across both columns; the Show toggle with
     * Close. It also wires listeners and fills the translation table, popup menu and error rows.
     */
    public void init()
    {
    	setSize(478, 410);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(13 , 13, 13, 13)));
        
        // gridBagConstraints is reused for every row of the outer panel, so each later row
        // overwrites only some fields and inherits the rest (anchor, gridwidth, insets) from the
        // row before.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        GridBagConstraints gc = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        whatLabel.setText(_i18n.getString("What"));
        whatLabel.setFont(BOLD);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add(whatLabel, gridBagConstraints);

        JPanel aJPanel = new JPanel();
        aJPanel.setLayout(new GridBagLayout());
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridx = 0;
        gc.gridy = 0;

        _queryField.setFont(PLAIN);
        _queryField.setEditable(true);
        // Cast is valid because the combo box is editable and its default editor component is a
        // JTextField.
        m_textField = ((JTextField) _queryField.getEditor().getEditorComponent());
        m_textField.addKeyListener(new SymKey());
        
        // Watches for the clear-history entry being chosen from the list.
        _queryField.addItemListener(new ClearQuery());
        // Wraps the default renderer so separator items and the clear-history entry draw
        // specially.
        _queryField.setRenderer(new MyComboBoxRenderer(_queryField.getRenderer()));

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0,0,0,0);
        gc.weightx = 1;
        aJPanel.add(_queryField, gc);
        _searchButton.setText(_i18n.getString("Go"));
        _searchButton.setFont(PLAIN);
        _searchButton.setActionCommand("Search");
        // getMargin gives an Insets that is widened to 12 pixels on each side and set back on the
        // button.
        Insets i12 = _searchButton.getMargin();
        i12.left = 12;
        i12.right=12;
        _searchButton.setMargin(i12);

        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(0,11,0,0);
        gc.gridx++;
        gc.weightx = 0;
        aJPanel.add(_searchButton, gc);
        _nextButton.setText(_i18n.getString("next"));
        _nextButton.setFont(PLAIN);
        _nextButton.setActionCommand("Next");
        Insets i13 = _nextButton.getMargin();
        i13.left = 12;
        i13.right= 12;
        _nextButton.setMargin(i13);
        // Row 1: the query box with Go spans column 0 and stretches, and Next sits in column 1 at
        // fixed width.
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(11,0,0,0);
        add(aJPanel,gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(11,11,0,0);
        gridBagConstraints.weightx = 0;
       
        add(_nextButton,gridBagConstraints);
        whereSearchingLabel.setFont(PLAIN);
        // Initial status text names all three locations; searchChanged rewrites it as the
        // checkboxes change.
        whereSearchingLabel.setText(_i18n.getString("SearchingIn") + " " + _i18n.getString("MyCMaps") + ", " + _i18n.getString("Places") + ", " + _i18n.getString("and") + " " + _i18n.getString("theWeb"));
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(13,0,0,0);
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0; 
        add(whereSearchingLabel,gridBagConstraints);

        // Empty string so the bar shows no percentage text.
        _progress.setString("");
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.CENTER; 
        gridBagConstraints.insets = new Insets(5,0,0,0);
        gridBagConstraints.weightx = 1;
        add(_progress,gridBagConstraints);
        _stopButton.setText(_i18n.getString("Stop"));
        _stopButton.setFont(PLAIN);
        _stopButton.setActionCommand("Stop");
        Insets i14 = _stopButton.getMargin();
        i14.left = 12;
        i14.right= 12;
        _stopButton.setMargin(i14);
        gridBagConstraints.gridx++;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.weightx = 0;
        add(_stopButton,gridBagConstraints);

        _expPanel.setLayout(new BorderLayout());
        _expPanel.setBorder(new LineBorder(new Color(170, 170, 170)));
        
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        // Spans both columns and takes all extra height via weighty 1, so the results area grows
        // with the panel.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(9,0,0,0);
        add(_expPanel, gridBagConstraints);
        
        // Shown as the second card when the popup's Show Workers item is used.
        workersTable = new JTable();
        workersTable.addMouseListener(new MyMouseListener());
        displayPane = new CardPanel();
         _jsp.setOpaque(false);
         _jsp.getViewport().setBackground(Color.white);
         
         // Scroll bar is always present so the table width does not change when rows overflow.
         _jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_expPanel.add(_jsp,BorderLayout.CENTER);
        // Result table whose model is replaced by each search's hits model in showHits.
        _hitsTable = new ResultTable();
        
        // Lets rows be dragged out of the table.
        SearchResultDragGestureListener dragListener = new SearchResultDragGestureListener(_hitsTable);
        _hitsTable.setUpDrag(dragListener);
        _hitsTable.setShowGrid(false);
        _hitsTable.setFont(PLAIN);
        _hitsTable.addMouseListener(new MyMouseListener());
      
        Class class1;
        // First use loads CellTextArea by name; classForName turns a missing class into
        // NoClassDefFoundError.
        if(cellTextAreaClass == null)
            class1 = cellTextAreaClass = classForName("nlk.indexer.CellTextArea");
        else
            class1 = cellTextAreaClass;
        // Cells whose column class is CellTextArea are drawn by CellAreaRenderer.
        _hitsTable.setDefaultRenderer(class1,  new CellAreaRenderer());

         // remove column header
         _jsp.setColumnHeaderView(null);
         // Dropping the header leaves only the rows visible in the scroll pane.
         _jsp.setColumnHeader(null);
         
         // add table to scrollpane
         _jsp.getViewport().setView(_hitsTable);
       _hitsTable.setBounds(0,0,449,0);
        // A Swing component has one parent, so adding _jsp to displayPane takes it out of
        // _expPanel, and displayPane then fills _expPanel's center slot instead.
        displayPane.add(_jsp, "hitsTable");
        displayPane.add(new JScrollPane(workersTable), "workersTable");
        _expPanel.add(displayPane,BorderLayout.CENTER);
        // Footer line under the results, indented by two spaces.
        JLabel border = new JLabel("  "+_i18n.getString("tableBorder"));
        border.setFont(PLAIN);
        _expPanel.add(border, BorderLayout.SOUTH);

        try
        {
            // getResource with a relative name resolves inside this class's package, so the icons
            // must ship next to it under encodings.
            Class c = Class.forName("nlk.indexer.SearchPanelGUI");
            _showIcon = new ImageIcon(c.getResource("encodings/show_icon.gif"));
            _hideIcon = new ImageIcon(c.getResource("encodings/hide_icon.gif"));
        }
        catch(ClassNotFoundException ex)
        {
            System.out.println("Couldn't find the searchpanel class");
        }

        JPanel aExp = new JPanel();
        aExp.setLayout(new GridBagLayout());
        GridBagConstraints gp = new GridBagConstraints();
        // Starts with the show icon, matching _showStatus being false.
        openClosedIcon = new JLabel(_showIcon);
        aExp.add(openClosedIcon,gp);
        openClosedIcon.setVisible(true);
        refineSearchLabel.setText(_i18n.getString("Show"));
        refineSearchLabel.setFont(PLAIN);
        gp.gridx = 1;
        gp.insets = new Insets(0,5,0,0);
        aExp.add(refineSearchLabel,gp);

        // Last row: the Show toggle on the left, Close at fixed width on the right.
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx=0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;    
        gridBagConstraints.weightx=1;
        gridBagConstraints.weighty=0;
        gridBagConstraints.insets = new Insets(11,0,0,0);
        gridBagConstraints.gridwidth=1;
        add(aExp,gridBagConstraints);

        _closeButton.setText(_i18n.getString("Close"));
        _closeButton.setFont(PLAIN);
        // Dispatch in SymAction compares event sources, not action commands, so this command
        // string is not used to route the click.
        _closeButton.setActionCommand("jbutton");
        Insets i15 = _closeButton.getMargin();
        i15.left = 12;
        i15.right = 12;
        _closeButton.setMargin(i15);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(11,11,0,0);
        add(_closeButton, gridBagConstraints);
        // One SymAction serves all four buttons and routes by source.
        SymAction lSymAction = new SymAction();
        _searchButton.addActionListener(lSymAction);
        _nextButton.addActionListener(lSymAction);
        _closeButton.addActionListener(lSymAction);
        _stopButton.addActionListener(lSymAction);
        SymMouse aSymMouse = new SymMouse();
        openClosedIcon.addMouseListener(aSymMouse);
        // Empty until the first generateQuery call replaces them with the RestrictPanel vectors.
        _serverRestriction = new Vector();
        _folderRestriction = new Vector();
        _typeRestriction = new Vector();
        _fieldRestriction = new Vector();
        _fieldTransTable = new Hashtable();
        // Keys are localized labels, so a lookup finds a field name only when the restriction list
        // holds the exact same localized text.
        _fieldTransTable.put(_i18n.getString("sAll"), "");
        _fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
        _fieldTransTable.put(_i18n.getString("sImage"), "image");
        _fieldTransTable.put(_i18n.getString("sSound"), "audio");
        _fieldTransTable.put(_i18n.getString("sMovie"), "movie");
        _fieldTransTable.put(_i18n.getString("sText"), "text");
        _fieldTransTable.put(_i18n.getString("sMOM"), "mom");
        _fieldTransTable.put(_i18n.getString("sDT"), "discussionThread");
        _fieldTransTable.put(_i18n.getString("sProject"), "project");
        _fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
        _fieldTransTable.put(_i18n.getString("sKnowledgeSoup"), "soup");
        _fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
        _fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
        _fieldTransTable.put(_i18n.getString("sTitle"), "title");
        _fieldTransTable.put(_i18n.getString("sDescription"), "desc");
        _fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
        _fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
        _fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");
        _fieldTransTable.put(_i18n.getString("sCreator"), "creator");
        // Menu items are routed by the ending of their label text in aActionListener, so renaming
        // an item changes which action it runs.
        aActionListener al = new aActionListener();
        _jpum = new JPopupMenu();

        JMenuItem jmi1 = new JMenuItem("Sort by place");
        jmi1.addActionListener(al);
        _jpum.add(jmi1);

        JMenuItem jmi2 = new JMenuItem("Sort by type");
        jmi2.addActionListener(al);
        _jpum.add(jmi2);

        JMenuItem jmi4 = new JMenuItem("Sort by score");
        jmi4.addActionListener(al);
        _jpum.add(jmi4);

        JMenuItem jmi6 = new JMenuItem("Check for duplicates");
        jmi6.addActionListener(al);
        _jpum.add(jmi6);

        JMenuItem jmi8 = new JMenuItem("Show Workers");
        jmi8.addActionListener(al);
        _jpum.add(jmi8);
        // Error rows for connection failure, for empty results per source and for an empty query.
        _connectionErrorVector = new Vector();
        _connectionErrorVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("conerror"), _i18n.getString("conerror2")));
        _noResultsVector = new Vector();
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noLocalResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noPlacesResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noWebResults"), ""));
        _emptyQueryVector = new Vector();
       
        _emptyQueryVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("empQuery"), _i18n.getString("empQuery2")));
    }

    /**
     * Rebuilds the combo box newest first by walking the oldest-first history backwards; e.g.
     * history [a, b] gives b, a, a separator, then the clear-history entry. With no history a
     * single empty item keeps the list selectable. A non-blank query is selected, otherwise index
     * 0, which is the newest query or the empty item.
     */
    public void updateQueryField(String query)
    {
        _queryField.removeAllItems();
        int size = _queryVec.size();
        for(int i = size; i > 0; i--)
        {
            String temp = (String)_queryVec.elementAt(i - 1);
            _queryField.addItem(temp);
        }

        if(size == 0)
        {
            _queryField.addItem("");
        } else
        {
            _queryField.addItem(new JSeparator());
            _queryField.addItem(_i18n.getString("clearQueries"));
        }
        if(query != null && query.trim().length() != 0)
            _queryField.setSelectedItem(query);
        else
            _queryField.setSelectedIndex(0);
    }

    /**
     * Empties the shared history, overwrites the file with nothing and leaves the combo box
     * holding only an empty item.
     */
    public void clearQueries()
    {
        System.out.println("Clearing stored queries");
        _queryVec.removeAllElements();
        writeStoredQueries();
        updateQueryField(null);
    }

    /**
     * Strips the localized wrapper prefix and, when present after it, the suffix; with prefix P
     * and suffix S, "PcatS more" yields "cat" and "Pcat" yields "cat". Text not starting with the
     * prefix is returned unchanged.
     */
    public String getOrigQuery(String query)
    {
        String wPrefix = _i18n.getString("wrPrefix");
        String wSuffix = _i18n.getString("wrSuffix");
        int length = wPrefix.length();
        if(query.startsWith(wPrefix))
            return query.substring(length, query.indexOf(wSuffix, length) >= 0 ? query.indexOf(wSuffix, length) : query.length());
        else
            return query;
    }

    /**
     * Blank text and the clear-history entry are ignored. A query already present is not moved or
     * re-added, and the file is rewritten only when something was added. The while loop shifts
     * everything left and drops the last slot, losing the oldest entry, until at most 15 remain;
     * e.g. 16 stored plus a new one leaves 15 old plus it. The combo box is rebuilt with this
     * query selected in every non-ignored case.
     */
    public void addToStoredQueries(String query)
    {
        if(query.trim().equals("") || query.trim().equals(_i18n.getString("clearQueries")))
            return;
        if(!_queryVec.contains(query))
        {
            while(_queryVec.size() > 15)
            {
                for(int i = 1; i < _queryVec.size(); i++)
                {
                    String temp = (String)_queryVec.elementAt(i);
                    _queryVec.setElementAt(temp, i - 1);
                }
                _queryVec.removeElementAt(_queryVec.size() - 1);

            }
            _queryVec.add(query);
            writeStoredQueries();
        }
        updateQueryField(query);
    }

    /**
     * Replaces the history with the file's lines, one query per line in file order. If the file
     * cannot be opened the reader stays null, the error is only printed and the combo box is not
     * rebuilt here; otherwise the last line, the newest query, is selected.
     */
    public void readStoredQueries()
    {
        String fileName = CMIndex._timeDir + File.separator + "queries.txt";
        BufferedReader r = null;
        String line;
        if(_queryVec != null)
            _queryVec.removeAllElements();
        try
        {
            r = new BufferedReader(new FileReader(fileName));
            for(line = r.readLine(); line != null; line = r.readLine())
                _queryVec.add(line);

        }
        catch(Exception e)
        {
            System.out.println("Exception reading in stored queries file " + e);
        }
        finally
        {
            if(r != null)
            {
                try
                {
                    r.close();
                }
                catch(Exception exception1) { }
                if(_queryVec.size() > 0)
                    updateQueryField((String)_queryVec.elementAt(_queryVec.size() - 1));
                else
                    updateQueryField(null);
            }
        }
    }

    /**
     * Rewrites the whole file from the history, oldest first, one query per line; failures are
     * printed and otherwise ignored.
     */
    public void writeStoredQueries()
    {
        String fileName = CMIndex._timeDir + File.separator + "queries.txt";
        BufferedWriter w = null;
        try
        {
            w = new BufferedWriter(new FileWriter(fileName));
            Enumeration queries = _queryVec.elements();
            while(queries.hasMoreElements())
            {
                String query = (String)queries.nextElement();
                w.write(query + "\n");
            }

        }
        catch(Exception e)
        {
            System.out.println("Exception writing out stored queries file");
        }
        finally
        {
            if(w != null)
            {
                try
                {
                    w.close();
                }
                catch(Exception exception1) { }
            }
        }
    }

    public JComponent getContentPane()
    {
        return this;
    }

    public JComponent getSplashPane()
    {
        return null;
    }

    /**
     * Groups the rows of the current ResultTableModel by user-friendly MIME type name, using
     * "Unknown" when IconMapper has none, and shows the groups as a tree in place of the table.
     * The cast throws if the table holds a different model.
     */
    public void sortByType()
    {
        System.out.println("Sorting by type");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable idMap = new Hashtable();
        for(int j = 0; j < rtm.getRowCount(); j++)
        {
            SearchResult sr = rtm.getResult(j);
            MIMEType mime = sr.getMIMEType();
            String userType = IconMapper.getUserFriendlyName(mime.toString());
            if(userType == null)
                userType = "Unknown";
            System.out.println("Type is " + userType + " : " + mime.toString());
            // Gets or creates the list for this type; put then stores it whether new or existing.
            Object obj = idMap.get(userType);
            Vector vec = null;
            if(obj != null)
            {
                vec = (Vector)obj;
                vec.add(sr);
            } else
            {
                vec = new Vector();
                vec.add(sr);
            }
            idMap.put(userType, vec);
        }

        showIdMap(idMap, "Sorting results by Type");
        _idmp = new IdMapPanel(new IdMap(idMap, "Sorting results by Type"));
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        _jsp.getViewport().add(_idmp);
        _idmp.setVisible(true);
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }

    /**
     * Groups rows by server and shows them as a tree. Resource server names are cut at the first
     * backslash or slash after position 0, e.g. "host/share" becomes "host", while a name starting
     * with a slash is kept whole. Resource rows whose three ids are all "0" are skipped, web rows
     * use their server as is, and other result kinds are left out.
     */
    public void sortByPlace()
    {
        System.out.println("Sorting by place");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable idMap = new Hashtable();
        for(int j = 0; j < rtm.getRowCount(); j++)
        {
            SearchResult sr = rtm.getResult(j);
            if(sr instanceof ResourceSearchResult)
            {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                if(rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0"))
                {
                    System.out.println("Resource ID is 0 for row " + j);
                } else
                {
                    String server = rsr.getServer();
                    if(server.indexOf("\\") > 0)
                        server = server.substring(0, server.indexOf("\\"));
                    if(server.indexOf("/") > 0)
                        server = server.substring(0, server.indexOf("/"));
                    Object obj = idMap.get(server);
                    Vector vec = null;
                    if(obj != null)
                    {
                        vec = (Vector)obj;
                        vec.add(rsr);
                    } else
                    {
                        vec = new Vector();
                        vec.add(rsr);
                    }
                    idMap.put(server, vec);
                }
            } else
            if(sr instanceof WebSearchResult)
            {
                WebSearchResult wsr = (WebSearchResult)sr;
                Object obj = idMap.get(wsr.getServer());
                Vector vec = null;
                if(obj != null)
                {
                    vec = (Vector)obj;
                    vec.add(wsr);
                } else
                {
                    vec = new Vector();
                    vec.add(wsr);
                }
                idMap.put(wsr.getServer(), vec);
            } else
            {
                System.out.println("Not checking duplicates on non-resource results");
            }
        }

        showIdMap(idMap, "Sorting results by Server");
        _idmp = new IdMapPanel(new IdMap(idMap, "Sorting results by Server"));
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        _jsp.getViewport().add(_idmp);
        _idmp.setBounds(0,0,449,0);
        _idmp.setVisible(true);
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }

    /**
     * Builds a tree panel over the grouped map, removes the table from the scroll pane and shows
     * the tree from the top. Listeners go on both the tree and the panel so double-clicks reach
     * MyMouseListener's JTree branch.
     */
    public void showIdMap(Hashtable idMap, String id)
    {
        _idmp = new IdMapPanel(new IdMap(idMap, id));
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        _jsp.remove(_hitsTable);
        _jsp.getViewport().add(_idmp);
        _idmp.setBounds(0,0,449,0);
        _idmp.setVisible(true);
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }

    /**
     * Does nothing without a current search; otherwise it reattaches the search's hits model and
     * puts the table back in place of any tree view, scrolled to the top.
     */
    public void sortByScore()
    {
        if(currentSearch != null)
        {
            System.out.println("Sorting by score");
            showHits(currentSearch);
            if(_idmp != null)
            {
                _jsp.remove(_idmp);
                _jsp.getViewport().add(_hitsTable);
            }
            _hitsTable.setBounds(0,0,449,0);
            _hitsTable.invalidate();
            _jsp.getViewport().setViewPosition(new Point(0,0));
        }
    }

    /**
     * Maps each resource id to the row numbers where it occurs, then keeps only ids seen in two or
     * more rows and shows them as a tree. Only the resource id is compared, not server or project
     * ids. dupCounter counts extra occurrences: an id in three rows adds two.
     */
    public void checkForDuplicates()
    {
        System.out.println("Checking for duplicates in result set");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable idMap = new Hashtable();
        int dupCounter = 0;
        for(int j = 0; j < rtm.getRowCount(); j++)
        {
            SearchResult sr = rtm.getResult(j);
            if(sr instanceof ResourceSearchResult)
            {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                if(rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0"))
                {
                    System.out.println("Resource ID is 0 for row " + j);
                } else
                {
                    Object obj = idMap.get(rsr.getRid());
                    Vector vec = null;
                    if(obj != null)
                    {
                        System.out.println("Found a duplicate");
                        dupCounter++;
                        vec = (Vector)obj;
                        vec.add(Integer.toString(j));
                    } else
                    {
                        vec = new Vector();
                        vec.add(Integer.toString(j));
                    }
                    idMap.put(rsr.getRid(), vec);
                }
            } else
            {
                System.out.println("Not checking duplicates on non-resource results");
            }
        }

        // Removal here changes idMap while its key enumeration is still being walked.
        for(Enumeration e = idMap.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            Vector vec = (Vector)idMap.get(key);
            System.out.println("Size of vec is " + vec.size());
            if(vec.size() <= 1)
                idMap.remove(key);
        }

        showIdMap(idMap, "Duplicate Resoruces");
        System.out.println("There were " + dupCounter + " duplicate records.");
    }

    public void addListener(SearchPanelListener listener)
    {
        _listeners.add(listener);
    }

    /**
     * The whole body runs in the for update clause; each listener receives the current
     * _showStatus, so callers flip it before notifying.
     */
    public void notifyShowClicked()
    {
        for(Enumeration e = _listeners.elements(); e.hasMoreElements(); ((SearchPanelListener)e.nextElement()).showClicked(_showStatus));
    }

    public void notifyCloseClicked()
    {
        for(Enumeration e = _listeners.elements(); e.hasMoreElements(); ((SearchPanelListener)e.nextElement()).closeClicked());
    }

    public void setRelatedQuery(boolean relQue)
    {
        _relatedQuery = relQue;
    }

    public boolean getRelatedQuery()
    {
        return _relatedQuery;
    }
    
    void disableNext()
    {
        _nextButton.setEnabled(false);
    }
    
    void enableNext() {
        _nextButton.setEnabled(true);
    }
    
    void disableSearch()
    {
        _searchButton.setEnabled(false);
    }
    
    /**
     * Does nothing when no search location is chosen, so the button keeps whatever state it had.
     */
    void enableSearch() {
        if(!anyLocationSelected())
        	return;
        _searchButton.setEnabled(true);
    }
    
    
    void enableStop() 
    {
        _stopButton.setEnabled(true);
    }
    
    void disableStop() {
        _stopButton.setEnabled(false);
    }
    
    /**
     * Passes restart true, so the Runnable continues currentSearch for the next set of results
     * instead of building a new SearchSpec.
     */
    void nextButton_actionPerformed(ActionEvent event)
    {
        startSearch(_typedQuery, true);
        _typedQuery = false;
    }
    
    /**
     * True when any of the three location checkboxes is ticked, or when the restrict button is
     * selected and at least one folder restriction is listed.
     */
    boolean anyLocationSelected(){
    	boolean status = _rp._cmapCheckBox.isSelected() ||
      	  _rp._webCheckBox.isSelected() ||
      	  _rp._placesCheckBox.isSelected();
    	return(status || (_rp.restrictSearchButton.isSelected() && (!_rp._folderRestriction.isEmpty())));
    }

    /**
     * A running search is stopped first, so Go always starts fresh. Only a typed query is recorded
     * in history, because _typedQuery becomes startSearch's addQuery. With no location selected
     * the status asks for a selection and nothing starts.
     */
    void searchButton_actionPerformed(ActionEvent event) {
        if (!(getQueryField().equals(""))) {
    	
	    	if(_stopButton.isEnabled()){
	    		stopSearch();
	    	}
	        if (anyLocationSelected()){
	            resetStatus();
	            startSearch(_typedQuery);
	        }
	        else
	        {
	        	whereSearchingLabel.setText(_i18n.getString("PleaseSelect"));
	        }
	        _typedQuery = false;
        }
        else{//empty query
        	// Empty query: the selection is reset to the empty item and no search starts.
        	_queryField.setSelectedItem("");
        }
    }

    /**
     * Stops before hiding so no heartbeat keeps updating a hidden panel, then tells listeners.
     */
    void closeButton_actionPerformed(ActionEvent event)
    {
        stopSearch();
        setVisible(false);
        notifyCloseClicked();
    }

  
    void stopButton_actionPerformed(ActionEvent event){
        stopSearch();
    }

    /**
     * Flips _showStatus and the icon and label. When opening, the RestrictPanel's field and type
     * boxes are first set from the vectors held here, so they reflect the last query's
     * restrictions.
     */
    void openClosedIcon_mouseReleased(MouseEvent event)
    {
       if(_showStatus == true)
        {
            _showStatus = false;
            openClosedIcon.setIcon(_showIcon);
            refineSearchLabel.setText(_i18n.getString("Show"));
            notifyShowClicked();
        } else
        {
            _showStatus = true;
            openClosedIcon.setIcon(_hideIcon);
            _rp._sf.setBoxes(_fieldRestriction, _typeRestriction);
            refineSearchLabel.setText(_i18n.getString("Hide"));
            notifyShowClicked();
            
        }
    }

    /**
     * Ignored while a search runs so the status line keeps showing progress. locNum is the number
     * of ticked locations minus one and marks where "and" goes. Traced for all three: MyCMaps,
     * then ", " and Places, then ", and" the Web. For MyCMaps plus Web: MyCMaps, then ", and" the
     * Web. With one location locNum becomes -1, so no "and" is added and the SearchingIn2 wording
     * is used.
     */
    public void searchChanged(boolean myCMapsSelected, boolean placesSelected, boolean WebSelected, boolean cmapSelected, boolean restrictSelected)
    {
        if(currentSearch != null && _stopButton.isEnabled())
            return;
        whereSearchingLabel.setFont(PLAIN);
        if(!myCMapsSelected && !placesSelected && !WebSelected)
        {
            StringBuffer buff = new StringBuffer(_i18n.getString("PleaseSelect"));
            whereSearchingLabel.setText(buff.toString());
        } else
        {
            enableSearch();
            StringBuffer buff = new StringBuffer(_i18n.getString("SearchingIn") + " ");
            boolean somethingListed = false;
            int locNum = -1;
            int numListed = 0;
            boolean restrict = false;
            if(myCMapsSelected)
                locNum++;
            if(placesSelected)
                locNum++;
            if(WebSelected)
                locNum++;
            if(locNum <= 0)
                buff = new StringBuffer(_i18n.getString("SearchingIn2") + " ");
            if(locNum == 0)
                locNum = -1;
            if(restrictSelected)
                restrict = true;
            if(myCMapsSelected)
            {
                if(_rp._myCmapsRestriction)
                    buff.append(_i18n.getString("some") + " ");
                buff.append(_i18n.getString("MyCMaps"));
                somethingListed = true;
                numListed++;
            }
            if(placesSelected)
            {
                if(somethingListed)
                {
                    buff.append(", ");
                    somethingListed = false;
                }
                if(locNum == numListed)
                {
                    buff.append(_i18n.getString("and") + " ");
                    // The "in" wording is added only when Places comes last in the list and is
                    // restricted.
                    if(_rp._placesRestriction)
                        buff.append(_i18n.getString("in") + " ");
                }
                if(_rp._placesRestriction )
                    buff.append(_i18n.getString("some") + " ");
                buff.append(_i18n.getString("Places"));
                somethingListed = true;
                numListed++;
            }
            if(WebSelected)
            {
                if(somethingListed)
                {
                    buff.append(", ");
                    somethingListed = false;
                }
                if(locNum == numListed)
                    buff.append(_i18n.getString("and") + " ");
                buff.append(_i18n.getString("theWeb"));
                somethingListed = true;
                numListed++;
            }
            if(restrict)
                buff.append(" " + _i18n.getString("withRestrictions"));
            whereSearchingLabel.setText(buff.toString());
        }
        
    }

    /**
     * Puts a backslash before each '+' or '-' that follows a non-space character, so only
     * term-initial signs stay operators; e.g. "e-mail +x" becomes "e\-mail +x". A sign at position
     * 0 is never escaped.
     */
    public String escapeSpecialCharacters(String str)
    {
        StringBuffer sb = new StringBuffer();
        char characters[] = {
            '+', '-'
        };
        for(int i = 0; i < str.length(); i++)
        {
            for(int j = 0; j < characters.length; j++)
                if(str.charAt(i) == characters[j] && i > 0 && str.charAt(i - 1) != ' ')
                    sb.append("\\");

            sb.append(str.charAt(i));
        }

        return sb.toString();
    }

    /**
     * Only trims; generateQuery relies on this for the implicit operator handling of the index.
     */
    public String addExplicitAnd(String queryStr)
    {
        return queryStr.trim();
    }

    /**
     * Joins bare terms with AND while keeping quoted phrases intact and uppercasing an explicit
     * and/or. Traced: cat dog or "big fish" becomes cat AND dog OR "big fish". lastToken holds the
     * token read ahead after spaces so the next pass handles it.
     */
    public String addExplicitAnd2(String queryStr)
    {
        String explicitQuery = "";
        String lastToken = null;
        queryStr.trim();
        for(StringTokenizer st = new StringTokenizer(queryStr, " \"", true); st.hasMoreTokens() || !st.hasMoreTokens() && lastToken != null;)
        {
            String nextTok;
            if(lastToken == null)
                nextTok = st.nextToken();
            else
            {
                nextTok = lastToken;
                lastToken = null;
            }
            if(nextTok.equals("\""))
            {
                explicitQuery = explicitQuery + nextTok;
                do
                {
                    nextTok = st.nextToken();
                    explicitQuery = explicitQuery + nextTok;
                } while(!nextTok.equals("\""));
                continue;
            }
            if(nextTok.equals(" "))
            {
                for(lastToken = st.nextToken(); lastToken.equals(" "); lastToken = st.nextToken());
                if(lastToken.equalsIgnoreCase("AND") || lastToken.equalsIgnoreCase("OR"))
                {
                    explicitQuery = explicitQuery + " " + lastToken.toUpperCase() + " ";
                    for(lastToken = st.nextToken(); lastToken != null && lastToken.equals(" "); lastToken = st.nextToken());
                } else
                {
                    explicitQuery = explicitQuery + " AND ";
                }
                continue;
            }
            explicitQuery = explicitQuery + nextTok;
        }

        System.out.println("Explict ANDED querystring is " + explicitQuery);
        return explicitQuery;
    }

    /**
     * Web queries (type 2) are only trimmed. For local and server queries the escaped text is
     * wrapped in parentheses unless it is a quoted phrase, then field, type and folder clauses are
     * added. Example: "cat" alone gives "+((cat))"; with image and text types it gives "+((cat))
     * AND +(image:x OR text:x)". A lone "*" yields only restriction clauses, or "" when field
     * restrictions exist. Any type restriction also unticks the web checkbox.
     */
    public String generateQuery(String query, int queryType)
    {
        boolean wildCardFound = false;
        if(query.equals(""))
            return "";
        else
        if(query.equals("*"))
            wildCardFound = true;
        if(queryType == 2)
        {
            System.out.println("Generated Query for Web is " + query.trim());
            return query.trim();
        }
        String queryStr = addExplicitAnd(query.trim());
        String escQuery = escapeSpecialCharacters(queryStr);
        if(!wildCardFound && (queryStr.charAt(0) != '"' || queryStr.charAt(queryStr.length() - 1) != '"'))
            escQuery = "(" + escQuery + ")";
        // Takes the RestrictPanel's vectors by reference, so later edits in that panel are seen
        // here too.
        _typeRestriction = _rp._typeRestriction;
        _fieldRestriction = _rp._fieldRestriction;
        _folderRestriction = _rp._folderRestriction;
        _serverRestriction = _rp._serverRestriction;
        StringBuffer buff = new StringBuffer();
        if(!wildCardFound)
            buff.append("+(");
        // Each chosen field becomes "field:(query)" joined by OR; e.g. a title restriction gives
        // "+(title:(cat))".
        if(_fieldRestriction.size() > 0)
        {
            if(wildCardFound)
                return "";
            System.out.println("There are " + _fieldRestriction.size() + " field restrictions.");
            for(int i = 0; i < _fieldRestriction.size(); i++)
            {
                String field = (String)_fieldRestriction.get(i);
                String restrictField = (String)_fieldTransTable.get(field);
                if(i == 0)
                    buff.append(restrictField + ":" + escQuery);
                else
                    buff.append(" OR " + restrictField + ":" + escQuery);
            }

        } else
        {
            System.out.println("There are no field restrictions.");
            if(!wildCardFound)
            	buff.append(escQuery);
        }
        if(!wildCardFound){
        	buff.append(")");
        }
        if(_typeRestriction.size() > 0)
        {
            _rp._webCheckBox.setSelected(false);
            if(!wildCardFound)
                buff.append(" AND ");
            buff.append("+(");
            System.out.println("There are " + _typeRestriction.size() + " type restrictions.");
            for(int i = 0; i < _typeRestriction.size(); i++)
            {
                String type = (String)_typeRestriction.get(i);
                String restrictType = (String)_fieldTransTable.get(type);
                if(i == 0)
                    buff.append(restrictType + ":x");
                else
                    buff.append(" OR " + restrictType + ":x");
            }

            buff.append(")");
        } else
        {
            System.out.println("There are no type restrictions.");
        }
        // Folder clauses apply only when the restrict button is on; a server query returns early
        // without them unless Places is restricted, and a local query unless MyCMaps is
        // restricted.
        if(_folderRestriction.size() > 0 &&  _rp.restrictSearchButton.isSelected())
        {
            
            if(!_rp._placesRestriction && queryType == 1)
            {
                System.out.println("Server query is " + buff.toString());
                return buff.toString();
            }
            if(!_rp._myCmapsRestriction && queryType == 0)
            {
                System.out.println("Server query is " + buff.toString());
                return buff.toString();
            }
            
            buff.append(" AND +(");
            System.out.println("There are " + _folderRestriction.size() + " folder restrictions.");
            // Folder and server vectors are read by the same index, so both must have the same
            // length. A server id has each ':' turned into 'a', which openCMap and getIcon turn
            // back; a null folder id leaves only the sid clause.
            for(int i = 0; i < _folderRestriction.size(); i++)
            {
                String SiD = (String)_folderRestriction.get(i);
                String ServerSiD = ((String)_serverRestriction.get(i)).replace(':', 'a');
                String PART1 = "";
                if(SiD != null)
                    PART1 = "(parents:" + SiD + " AND ";
                else
                    PART1 = "(";
                if(i == 0)
                    buff.append(PART1 + " sid:" + ServerSiD + " )");
                else
                    buff.append(" OR " + PART1 + " sid:" + ServerSiD + " )");
            }

            buff.append(")");
        } else
        {
            System.out.println("There are no folder restrictions.");
        }
        return buff.toString();
    }

    /**
     * Enter is left to keyTyped; any other key enables or disables Go from the editor's current
     * text.
     */
    void queryField_keyReleased(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.VK_ENTER) {
        }
        else{
        	//Enable search button if there is data in the field
        	String testString = m_textField.getText().trim();
            if (testString.equals("")) { // empty 
            	disableSearch();
            }
            else{
                    enableSearch();
            }
        }
    }

    /**
     * Enter with a non-empty query stops any running search and starts a new one that is always
     * recorded in history; _typedQuery is set afterward, so that search did not see it.
     */
    void queryField_keyTyped(KeyEvent event)
    {
        if(event.getKeyChar() == '\n'){
        	if ( ! (getQueryField().equals(""))){
        		stopSearch();
        		checkQueryAndStart();
        	}
        	else{
        		_queryField.setSelectedItem("");
        	}
        }
        _typedQuery = true;
    }

    /**
     * Clears the root web query and per-source counters before starting, and passes addQuery true
     * so the query goes into history.
     */
    private void checkQueryAndStart()
    {
        _rootWebQuery = null;
        _numLocal = 0;
        _numServer = 0;
        _numWeb = 0;
        String q;
        if(_relatedQuery)
        {
            q = getQueryField();
            int wPrefixLen =  _i18n.getString("wrPrefix").length();
            int wSuffixLen =  _i18n.getString("wrSuffix").length();
            if(q.startsWith(_i18n.getString("wrPrefix")) && q.endsWith(_i18n.getString("wrSuffix")))
            {
                q = q.substring(wPrefixLen, q.length() - wSuffixLen);
            }
        }
        startSearch(true);
    }

    /**
     * Runs on a daemon thread because the open methods block while waiting for event replies; the
     * dialog is disposed once the chosen open method returns, and a result of another kind just
     * shows and closes it.
     */
    protected void openResult(final SearchResult sr){
        Thread progThread = new Thread("SearchPanelGUI-Progress")
        {

            public void run()
            {
                CoreProgressDialog dialog = new CoreProgressDialog(_i18n.getString("openingResult"), _i18n.getString("opening") + " " + sr.getName() + " ...", "", 1, false, 0, 0, _i18n.getString("Cancel"), true);
                dialog.showDialog(1, true);
                if(sr instanceof ResourceSearchResult)
                    openRResult((ResourceSearchResult)sr, dialog);
                else
                if(sr instanceof WebSearchResult)
                    openWResult((WebSearchResult)sr, dialog);
                else
                if(sr instanceof CBRSearchResult)
                    openCResult((CBRSearchResult)sr, dialog);
                dialog.dispose();
            }

        }
;
        progThread.setDaemon(true);
        progThread.start();
    }

    protected void openRResult(ResourceSearchResult sr, CoreProgressDialog progressReporter)
    {
        openCMap(sr.getSid(), sr.getPid(), sr.getRid(), progressReporter);
    }

    /**
     * Opens the URL in an external viewer under a fixed text/html resource description; a
     * malformed URL or viewer error is only printed.
     */
    protected void openWResult(WebSearchResult sr, CoreProgressDialog progressReporter)
    {
        ExternalViewer viewer = new ExternalViewer(_core);
        try
        {
            viewer.getWindowWithDisplayedResource(new URL(sr.getUrl()), new ResourceInfo("web page", "web page", "you", "web search", new MIMEType("text", "html")), progressReporter, "Web Result", null);
        }
        catch(MalformedURLException me)
        {
            System.out.println("Caught a malformed url exeception displaying search result " + me);
        }
        catch(GenericXcp me)
        {
            System.out.println("Caught a generic exeception displaying search result " + me);
        }
    }

    protected void openCResult(CBRSearchResult sr, CoreProgressDialog dialog)
    {
       
    }

    /**
     * Turns an encoded server id back into its colon form, e.g. "Sa123" becomes "S:123", then
     * fetches a reader as guest and waits for the reply. A "C" id that differs from the local
     * private server's id is replaced by the local id. Project aliases are followed to their
     * target, and projects open in a folder browser; other resources open in a viewer window.
     */
    protected void openCMap(String targetServerId, String targetProjectId, String targetResourceId, CoreProgressDialog progressReporter)
    {
        try
        {
            System.out.println("           Opening " + targetServerId + ", " + targetProjectId + ", " + targetResourceId);

            if(targetServerId.startsWith("S")){
            	targetServerId = "S:" + targetServerId.substring(2);
            }
            else if(targetServerId.startsWith("C")){
            	targetServerId = "C:" + targetServerId.substring(2);
            }
            System.out.println("Changed to Opening " + targetServerId + ", " + targetProjectId + ", " + targetResourceId);
            ObjectId sid = new ObjectId(targetServerId);
            ObjectId pid = new ObjectId(targetProjectId);
            ObjectId rid = new ObjectId(targetResourceId);
            ObjectId cmsid = PrivServer.getPrivServer().getServerId();
            
            if((targetServerId.startsWith("C")) && (!sid.equals(cmsid)))
            {
            	System.out.println("Server ID requested is " + sid.toString() + " and this id is " + cmsid.toString() + " resetting it. Probably means index needs to be rebuilt.");
	            sid = cmsid;
	        }

            GetResourceReaderEvt request = new GetResourceReaderEvt(_module, sid, pid, rid, "guest", "guest", progressReporter);
            EventSynchronizer sync = new EventSynchronizer(_core, _module);
            sync.addEventToPost(request);
            sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0L, 17);
            GetResourceReaderRepEvt reply = (GetResourceReaderRepEvt)sync.getReplyEvent();
            // With no reader, an error dialog appears only when the reply carries an exception.
            if(reply._resourceReader == null)
            {
                if(reply._exception != null)
                {
                	JOptionPane.showMessageDialog ( new JFrame(), _i18n.getString("accessError"));
                    reply._exception.printStackTrace();
                    System.out.println("code: " + reply._exception.getCode());
                }
            } else
            {
                ResourceReader rr = reply._resourceReader;
                ResourceInfo ri = rr.getResourceInfo();
                String bType = ri.getResourceMIMETypeRef().getMajorType();
                String tType = null;
                MIMEType mt = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                if(mt != null)
                    tType = mt.getMajorType();
                else
                    tType = null;
                boolean isAlias = false;
                // Only an alias whose target type is a project is resolved; other aliases open
                // like ordinary resources in the branch below.
                if(bType.equals("x-nlk-alias") && tType.equals("x-nlk-project"))
                {
                    AliasResource ar = (AliasResource)rr.readResource();
                    sid = ar.getTargetServerId();
                    pid = ar.getTargetProjectId();
                    rid = ar.getTargetResourceIdRef();
                    isAlias = true;
                }
                if(!bType.equals("x-nlk-project") && !isAlias)
                {
                    try
                    {
                        ShowResourceInWnd_ResReaderEvt e = new ShowResourceInWnd_ResReaderEvt(_module);
                        e.resReader = rr;
                        e.viewHints = "FolderBrowser";
                        e.progressReporter = progressReporter;
                        EventSynchronizer sync2 = new EventSynchronizer(_core, _module);
                        sync2.addEventToPost(e);
                        sync2.addExpectedReplyEvent(new ResourceWndShownEvt());
                        sync2.setNrExpectedReplies(1);
                        sync2.setTimeout(-1);
                        sync2.go(0L, 17);
                        ResourceWndShownEvt reply2 = (ResourceWndShownEvt)sync2.getReplyEvent();
                        if(reply2.resWnd instanceof CMapComponentWndInterface)
                        {
                            // After a five second pause, the focused map in the new window is
                            // searched for the current query with the find tool.
                            Thread.sleep(5000L);
                            CMapComponent cmap = ((CMapComponentWndInterface)reply2.resWnd).getCMapComponentInFocus();
                            FindToolMod find = FindToolMod.getFindToolMod();
                            find.findAll(cmap, getQueryField());
                        }
                    }
                    catch(Exception e)
                    {
                        System.out.println("stack trace #1 in CMIndexSearch::openCMap");
                        e.printStackTrace();
                    }

                } else
                {
                    try
                    {
                        NewFolderBrowserWndEvt e = new NewFolderBrowserWndEvt(_module, sid, pid, rid);
                        EventSynchronizer sync2 = new EventSynchronizer(_core, _module);
                        sync2.addEventToPost(e);
                        sync2.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
                        sync2.setNrExpectedReplies(1);
                        sync2.setTimeout(-1);
                        sync2.go(0L, 17);
                        NewFolderBrowserWndRepEvt reply2 = (NewFolderBrowserWndRepEvt)sync2.getReplyEvent();
                        // A failure in the reply is thrown so the catch below prints it like any
                        // other error.
                        if(reply2._xcp != null)
                            throw reply2._xcp;
                    }
                    catch(Exception e)
                    {
                        System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("stack trace #2 in CMIndexSearch::openResource");
            e.printStackTrace();
        }
    }

    /**
     * Turns every 'a' in the server id into ':', fetches the resource info as guest and returns
     * its icon, or null when there is no info or anything fails. As a side effect it stores the
     * name, description and MIME type in fields.
     */
    protected ImageIcon getIcon(String targetServerId, String targetProjectId, String targetResourceId)
    {
        try
        {
            String fixedSid = targetServerId.replace('a', ':');
            ObjectId sid = new ObjectId(fixedSid);
            ObjectId pid = new ObjectId(targetProjectId);
            ObjectId rid = new ObjectId(targetResourceId);
            GetResourceInfoEvt request = new GetResourceInfoEvt(_module, sid, pid, rid, "guest", "guest", null);
            EventSynchronizer sync = new EventSynchronizer(_core, _module);
            sync.addEventToPost(request);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0L, 17);
            GetResourceInfoRepEvt reply = (GetResourceInfoRepEvt)sync.getReplyEvent();
            if(reply._resourceInfo == null)
            {
                return null;
            } else
            {
                _resName = reply._resourceInfo.getResourceName();
                _resDesc = reply._resourceInfo.getResourceDescription();
                _resMIMEType = reply._resourceInfo.getResourceMIMETypeRef();
                return IconMapper.getResourceIcon(reply._resourceInfo);
            }
        }
        catch(Exception e)
        {
            System.out.println("stack trace #2 in FBHelper::openResource");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any type other than exactly "Selection Search" marks the query as related.
     */
    public void setWsType(String wsST)
    {
        _wsSearchType = wsST;
        if(wsST.equals("Selection Search"))
            _relatedQuery = false;
        else
            _relatedQuery = true;
    }

    public String getEncodedCm()
    {
        return _encodedCm;
    }

    public void setEncodedCm(String encodedCm)
    {
        _encodedCm = encodedCm;
    }

    /**
     * Returns the selected item trimmed and stripped of the localized wrapper, or "" when nothing
     * is selected.
     */
    public String getQueryField()
    {
        String query = (String)_queryField.getSelectedItem();
        if(query != null)
        {
            query = query.trim();
            return getOrigQuery(query);
        } else
        {
            return "";
        }
    }

    /**
     * Trims and records the query, which also selects it in the combo box.
     */
    public void setQueryField(String q)
    {
        q = q.trim();
        addToStoredQueries(q);
    }

    public String getRootWebQuery()
    {
        return _rootWebQuery;
    }

    public void setRootWebQuery(String str)
    {
        _rootWebQuery = str;
    }

    /**
     * Removes empty "" pairs, then returns the prefix-wildcard marker string if a term starts with
     * '?' or '*'. An odd quote count gets a closing quote and is checked again, e.g. "cat becomes
     * "cat". A fully quoted phrase is trimmed inside and checked again, so a phrase holding only
     * spaces collapses to "".
     */
    public String checkQuery(String query)
    {
        String newQuery = query.replaceAll("\"\"", "");
        if(newQuery.startsWith("?") || newQuery.startsWith("*") || newQuery.indexOf(" *") > 0 || newQuery.indexOf(" ?") > 0)
            return "!@#$PrefixWildcard!@#$";
        if(oddNumberOfQuotationMarks(newQuery))
            return checkQuery(newQuery + "\"");
        if(!newQuery.equals("") && newQuery.charAt(0) == '"' && newQuery.charAt(newQuery.length() - 1) == '"')
        {
            String subStr = newQuery.substring(1, newQuery.length() - 1).trim();
            subStr = checkQuery(subStr);
            if(subStr.equals("") || subStr.equals("\"\""))
                newQuery = "";
            else
                newQuery = "\"" + subStr + "\"";
        }
        return newQuery;
    }

    private boolean oddNumberOfQuotationMarks(String query)
    {
        int num = 0;
        for(int i = 0; i < query.length(); i++)
            if(query.charAt(i) == '"')
                num++;

        return num % 2 != 0;
    }

    /**
     * Starts a new search rather than continuing one.
     */
    public boolean startSearch(boolean addQuery)
    {
        return startSearch(addQuery, false);
    }

    /**
     * Validation and button changes run on the calling thread; SearchSpec building and the search
     * itself run on a new daemon thread. It returns false without a thread for a prefix wildcard,
     * the clear-history entry, or an empty query with no location; otherwise it returns true as
     * soon as the thread starts.
     */
    public boolean startSearch(final boolean addQuery, final boolean restart)
    {
        String rawQuery = getQueryField().trim();
        _hitsTable.clear();
        final String query = checkQuery(rawQuery);
        if(query.equals("!@#$PrefixWildcard!@#$"))
        {
            whereSearchingLabel.setFont(BOLD);
            whereSearchingLabel.setText(_i18n.getString("NoWildcard"));
            repaint();
            return false;
        }
        if(_relatedQuery & _typedQuery)
            setWsType("Extension Search");
        if(query.equals(_i18n.getString("clearQueries")))
            return false;
        // An empty query is still allowed when some location is chosen, since restriction clauses
        // alone can form a query.
        if(query.equals("") && !_rp._cmapCheckBox.isSelected() && !(_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected()) && !_rp._placesCheckBox.isSelected() && !(_rp._placesRestriction && _rp.restrictSearchButton.isSelected()) && !_rp._webCheckBox.isSelected())
            return false;
        disableNext();
        enableStop();
        _progress.setIndeterminate(true);
        repaint();
        Runnable r = new Runnable()
        {
        	//on search startup
            public void run()
            {
                if(addQuery)
                    addToStoredQueries(query);
                // A new search reads the checkboxes and restrictions at this moment. Restart
                // reuses currentSearch, so Next works only while a search is still held there.
                if(!restart)
                {
                    SearchSpec spec = new SearchSpec();
                    spec.localQuery = generateQuery(query, 0);
                    spec.serverQuery = generateQuery(query, 1);
                    spec.webQuery = generateQuery(query, 2);
                    // Local and server sources are also searched when only their restriction is
                    // active under the restrict button.
                    spec.searchLocal = _rp._cmapCheckBox.isSelected() || _rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected();
                    spec.searchServer = _rp._placesCheckBox.isSelected() || _rp._placesRestriction && _rp.restrictSearchButton.isSelected();
                    spec.searchWeb = _rp._webCheckBox.isSelected();
                    spec.rootWebQuery = _rootWebQuery;
                    spec.encodedCm = _encodedCm;
                    spec.wsSearchType = _wsSearchType;
                    spec.restrictSelected = _rp.restrictSearchButton.isSelected();
                    spec.restrictedLocations = _rp._serverRestriction;
                    spec.typeRestrictions = _rp._typeRestriction;
                    spec.typeRestrictSelected=! (_rp._typeRestriction == null || _rp._typeRestriction.size() <= 0);
                    spec.cmc = _searchCMC;
                    currentSearch = new Search(spec);
                } else
                {
                    currentSearch.showNextStatus();
                    currentSearch.restart();
                }
                currentSearch.start();
                showHits(currentSearch);
                // Starts the heartbeat, or stops at once if no worker is running.
                resumeUpdates();
            }

        }
;
        _currentSearchThread = new Thread(r, "SearchThread_" + _searchThreadId++);
        _currentSearchThread.setDaemon(true);
        _currentSearchThread.start();
        return true;
    }

    /**
     * Cancels the heartbeat, stops the workers and writes a final status while currentSearch is
     * still set, because updateStatus reads it; clearing it must stay last.
     */
    private void  stopSearch(){
        if(currentSearch != null)
        {
            System.out.println("Stopping Search");
            suspendUpdates();
            currentSearch.stop();
        }
        _progress.setIndeterminate(false);
        updateStatus();
        disableStop();
        disableNext();
        enableSearch();
        currentSearch = null;
    }

    /**
     * If the table does not exist yet, this waits 0.5 s once before using it. The status
     * listener is added to the model only once, however often it is shown.
     */
    private void showHits(Search search)
    {
        if(_hitsTable == null)
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException ie) { }
        if(search != null)
        {
            TableModel ttm = search.getHitsTableModel();
            ttm.removeTableModelListener(_hitsListener);
            ttm.addTableModelListener(_hitsListener);
            // Replaces whatever model the table held, such as a previous search's hits.
            _hitsTable.setModel(ttm);
            // Brings the results card forward in case the workers card was showing.
            displayPane.showCard("hitsTable");
        }
    }

    private void showWorkers(Search search)
    {
        if(search != null)
        {
            workersTable.setModel(search.getWorkersTableModel());
            displayPane.showCard("workersTable");
        }
    }

    /**
     * Cancels the heartbeat and tells each worker that no updates are wanted.
     */
    private void suspendUpdates()
    {
        if(currentSearch != null)
        {
            doRequestUpdates.cancel();
            Iterator iterator = currentSearch.getWorkers().listIterator();
            while(iterator.hasNext()) 
            {
                GenericSearchWorker w = (GenericSearchWorker)iterator.next();
                w.setUpdateNeeded(false);
            }
        }
    }

    /**
     * As soon as a worker has status 0 or 1, a fresh heartbeat is scheduled after 500 ms, then
     * every second, and the method returns. If none has, including an empty list, the search is
     * stopped.
     */
    private void resumeUpdates()
    {
        if(currentSearch != null)
        {
            boolean cancelSearch = true;
            Iterator iterator = currentSearch.getWorkers().listIterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                GenericSearchWorker w = (GenericSearchWorker)iterator.next();
                int status = w.getStatus();
                switch(status)
                {
                case 0:
                case 1:
                    cancelSearch = false;
                    doRequestUpdates.cancel();
                    doRequestUpdates = new DoRequestUpdates();
                    heartbeatTimer.schedule(doRequestUpdates, 500L, 1000L);

                    return;
                }
            } while(true);
            if(cancelSearch)
            {
                System.out.println("Canceling Search because there are no searchers");
                stopSearch();
            }
        }
        repaint();
    }

    /**
     * Shows zero hits and zero elapsed seconds before a new search.
     */
    private void resetStatus()
    {
        float elapsedSecs = (float)(0 / 1000);
        String status =_i18n.getString("searchTotalFound") + " 0" + _i18n.getString("searchElapsedTime") + " " + elapsedSecs + " " + _i18n.getString("secs");
        whereSearchingLabel.setFont(PLAIN);
        whereSearchingLabel.setText(status);
        repaint();
    }

    /**
     * Reads currentSearch once into a local because the timer thread and stopSearch both call
     * this. Under a second prints fractional seconds (750 ms gives " 0.75 secs"). Otherwise whole
     * minutes and the remaining seconds: 125000 ms gives " 2 mins and 5 secs", 61000 ms " 1 min
     * and 1 sec". The hit total is the row count minus the workers' shared correction.
     */
    private void updateStatus()
    {
        Search search = currentSearch;
        if(search != null)
        {
            _elapsedTime = search.getElapsedTime();
            _totalFound = search.getHitsTableModel().getRowCount();
            int elapsedSecs = (int)(_elapsedTime / 1000.0);
            String elapsed1 = " ";
            if(_elapsedTime < 1000L)
                elapsed1 = elapsed1 + _elapsedTime / 1000.0 + " " + _i18n.getString("secs");
            else
            {
                int elapsedMins = elapsedSecs / 60;
                if(elapsedMins > 0)
                {
                    if(elapsedMins > 1)
                        elapsed1 = elapsed1 + elapsedMins + " " + _i18n.getString("mins") + " " + _i18n.getString("and") + " ";
                    else
                        elapsed1 = elapsed1 + elapsedMins + " " + _i18n.getString("min") + " " + _i18n.getString("and") + " ";
                    elapsedSecs -= elapsedMins * 60;
                }
                if(elapsedSecs > 1)
                    elapsed1 = elapsed1 + elapsedSecs + " " + _i18n.getString("secs");
                else
                    elapsed1 = elapsed1 + elapsedSecs + " " + _i18n.getString("sec");
            }
            String status=null;
            status = _i18n.getString("searchTotalFound") + " " + (_totalFound - GenericSearchWorker.getResultTotalCorrection()) + _i18n.getString("searchElapsedTime") + elapsed1;
            whereSearchingLabel.setFont(PLAIN);
            whereSearchingLabel.setText(status);
            repaint();
        }
    }

    /**
     * Next is enabled when at least one worker reports more results for its site, otherwise
     * disabled.
     */
    public void setNextButtonStatus()
    {
        boolean enableNext = false;
        Search search = currentSearch;
        if(search != null)
        {
            Iterator iterator = search.getWorkers().listIterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                GenericSearchWorker w = (GenericSearchWorker)iterator.next();
                if(w.moreResultsToGet(w.getSiteName()))
                    enableNext = true;
            } while(true);
        }
        if(enableNext)
            enableNext();
        else
            disableNext();
    }

    /**
     * Goes through invokeLater because the heartbeat calls this from the timer thread.
     */
    public void stopProgress()
    {
        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                _progress.setIndeterminate(false);
            }

        }
);
    }

    public void setCMC(CMapComponent cmc)
    {
        _searchCMC = cmc;
    }

    public CMapComponent getCMC()
    {
        return _searchCMC;
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps it as cause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

   
    
    private class MyTableModelListener
        implements TableModelListener
    {

        public void tableChanged(TableModelEvent e)
        {
        	//handles update of status at any point when search is running,
        	//only if stop button is enabled and the model is the Results table model.
        	
            if((_hitsTable.getModel() instanceof ResultTableModel) && (e.getType() == TableModelEvent.INSERT))
            {
            	if(_stopButton.isEnabled())
            		updateStatus();
            }
        }
    }

    /**
     * Separator items are returned as their own cell component; the clear-history entry gets a
     * font style derived from the default cell's font. The cast assumes the default renderer
     * returns a JLabel.
     */
    private class MyComboBoxRenderer
        implements ListCellRenderer
    {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if(value != null && (value instanceof JSeparator))
                return (JSeparator)value;
            JLabel cell = (JLabel)_renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value != null && value.equals(_i18n.getString("clearQueries")))
            {
                Font font = cell.getFont();
                Font italicsFont = font.deriveFont(3);
                cell.setFont(italicsFont);
            }
            return cell;
        }

        JSeparator _separator;
        ListCellRenderer _renderer;

        public MyComboBoxRenderer(ListCellRenderer defaultRenderer)
        {
            _renderer = defaultRenderer;
        }
    }

    /**
     * Runs every second on the timer thread. Workers with status 0 or 1 count as running and are
     * flagged to update, and the status line is refreshed after each worker. When none is running,
     * the task cancels itself and resets the buttons, leaving currentSearch set so Next can
     * restart it.
     */
    private class DoRequestUpdates extends TimerTask
    {

        public void run()
        {
            boolean allFinished = true;
            Search search = currentSearch;
            if(search != null)
            {
                Iterator iterator = search.getWorkers().listIterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    GenericSearchWorker w = (GenericSearchWorker)iterator.next();
                    int status = w.getStatus();
                    switch(status)
                    {
                    case 0:
                    case 1:
                        allFinished = false;
                        w.setUpdateNeeded(true);
                        break;
                    }
                    updateStatus();
                } while(true);
            }
            if(allFinished)
            {
                System.out.println("Canceling Search");
                stopProgress();
                cancel();
                setNextButtonStatus();
                enableSearch();
                disableStop();
            }
        }

    }

    /**
     * Acts only on a left double-click on the table, the tree panel or any tree. Tree nodes must
     * hold IdMapCellRenderer user objects. A resource with all-zero ids only beeps, the modifier
     * values 18 and 24 show the indexing data instead of opening, and any other result opens.
     */
    private class MyMouseListener extends MouseAdapter
    {

        public void mouseReleased(MouseEvent e)
        {
            Object obj = e.getSource();
            int modifiers = e.getModifiers();
            SearchResult sr = null;
            System.out.println("Modifiers are " + modifiers);
            if(e.getClickCount() == 2 && e.getButton() == 1)
                if(obj == _hitsTable)
                {
                    int row = _hitsTable.getSelectedRow();
                    ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
                    sr = rtm.getResult(row);
                } else
                if(obj == _idmp)
                {
                    int selRow = _idmp.getTree().getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = _idmp.getTree().getPathForLocation(e.getX(), e.getY());
                    if(selRow != -1)
                    {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);
                        Object uo = node.getUserObject();
                        IdMapCellRenderer idmcr = (IdMapCellRenderer)uo;
                        sr = idmcr.getSearchResult();
                    }
                } else
                if(obj instanceof JTree)
                {
                    JTree tree = (JTree)obj;
                    int selRow = tree.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                    if(selRow != -1)
                    {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);
                        Object uo = node.getUserObject();
                        IdMapCellRenderer idmcr = (IdMapCellRenderer)uo;
                        sr = idmcr.getSearchResult();
                    }
                }
            if(sr != null)
                if(sr instanceof ResourceSearchResult)
                {
                    ResourceSearchResult rsr = (ResourceSearchResult)sr;
                    if(rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0"))
                        Toolkit.getDefaultToolkit().beep();
                    else
                    if(modifiers == 18 || modifiers == 24)
                    {
                        IndexingDataFrame idf = new IndexingDataFrame();
                        idf.titleLabel.setText(_i18n.getString("Idf") + sr.getName());
                        String data = ((ResourceSearchResult)sr)._indexData;
                        StringBuffer sb = new StringBuffer(data);
                        sb.append("Score: " + sr.getScore());
                        int beginIndex = 0;
                        int offset = 0;
                        int i;
                        // Puts a newline before every '<' of the index data; offset counts the
                        // characters already inserted, so "a<b<c" becomes "a\n<b\n<c". The score
                        // appended at the end does not shift these positions.
                        for(i = data.indexOf("<"); i >= 0; i = data.indexOf("<", i + 1))
                        {
                            sb.insert(i + offset, "\n");
                            offset++;
                        }

                        sb.append("\n\nConceptResources\n\n");
                        for(Enumeration en = ((ResourceSearchResult)sr).getConceptResources().elements(); en.hasMoreElements(); sb.append(en.nextElement() + "\n"));
                        idf.textPane.setText(sb.toString());
                        idf.setVisible(true);
                    } else
                    {
                        System.out.println("Opening the resource...");

                        openResult(sr);
                    }
                } else
                {
                    openResult(sr);
                    
                }
        }

        private MyMouseListener()
        {
        }

    }

    /**
     * Forwards typed keys from the combo box or its editor to queryField_keyTyped.
     */
    class SymKey extends KeyAdapter
    {

        public void keyTyped(KeyEvent event)
        {
            Object object = event.getSource();
            if(object == _queryField || object == m_textField)
                queryField_keyTyped(event);
        }

    }

    class SymMouse extends MouseAdapter
    {

        public void mouseReleased(MouseEvent event)
        {
            Object object = event.getSource();
            if(object == openClosedIcon){
                openClosedIcon_mouseReleased(event);
            }
        }

    }

    /**
     * Routes each click to its handler by comparing the event source with each button.
     */
    class SymAction
        implements ActionListener
    {

        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if(object == _searchButton)
                searchButton_actionPerformed(event);
            else
            if(object == _closeButton)
                closeButton_actionPerformed(event);
            else
            if(object == _stopButton)
                stopButton_actionPerformed(event);
            else
            if(object == _nextButton)
                nextButton_actionPerformed(event);
        }

        SymAction()
        {
        }
    }

    /**
     * Matches on label endings: "Sort by place", "Sort by type", "Sort by score", "Check for
     * duplicates" and "Show Workers".
     */
    class aActionListener
        implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            if(obj instanceof JMenuItem)
            {
                JMenuItem item = (JMenuItem)obj;
                String label = item.getText();
                if(label.endsWith("place"))
                    sortByPlace();
                else
                if(label.endsWith("type"))
                    sortByType();
                else
                if(label.endsWith("score"))
                    sortByScore();
                else
                if(label.endsWith("duplicates"))
                    checkForDuplicates();
                else
                if(label.endsWith("Workers"))
                    showWorkers(currentSearch);
            }
        }

        aActionListener()
        {
        }
    }

    /**
     * Ignores separators and any other item; clears the history only when the clear-history entry
     * becomes selected (ItemEvent.SELECTED), not when it is deselected.
     */
    public class ClearQuery
        implements ItemListener
    {

        public void itemStateChanged(ItemEvent ie)
        {
            Object item = ie.getItem();
            if(item instanceof JSeparator)
                return;
            if(!item.equals(_i18n.getString("clearQueries")))
                return;
            if(ie.getStateChange() == 1)
                clearQueries();
        }
    }

}
