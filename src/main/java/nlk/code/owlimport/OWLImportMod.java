/*
 * Adds two File/Import menu items to the folder browser and turns an OWL or RDF ontology, read
 * from a chosen file or a typed URL, into concept maps. Each handler asks for the source and the
 * import options, stores the options statically in RDFTransformedGraphWrapper and the split choice
 * in splitMap, then blocks in createOntologyCmap while an OntologyCreator task runs. readModel and
 * createOntologyCmap2 take that task as a parameter and stop early when it is cancelled.
 * createOntologyCmap2 either builds one map or, with splitMap set, creates a project folder, saves
 * the individuals and builds one saved map per category of connected subgraph, all through
 * createCodeCMapWindowFromGraph. The static methods use _core and _this, which initialize sets, so
 * initialize must run before any import.
 */
package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import edu.cyverix.ds.graph.AutolayoutParameters;
import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.code.MonitoredTask;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReverseVectorOfConnectionsEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.mom.MomMod;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.i18nWrapper;

import us.quadenia.swing.MoreInfoPanel;

/**
 * This Module uses Jena to parse an external ontology and
 * create cmaps out of it. The approach pretty much goes as follows in
 * the OntologyCreator class:
 * <ol>
 *    <li> The ontology is read into a Jena Model </li>
 *    <li> The Model is transformed into a graph </li>
 *    <li> The graph is passed to the createCodeCMapWindowFromGraph
 *      method to create and display a cmap. </li>
 * </ol>
 *
 */
public class OWLImportMod implements Module
{
  /**
   * Fallback namespace. It replaces a namespace typed in the options dialog that does not parse as
   * a URL, and it is also the starting value of _defaultNamespaceURL.
   */
  public static final String BASE_ONTOLOGY_URL    = "http://cmap.example/default#";

//	These cmap tags are added to the cmaps built from each ontology,
//	to keep track of where the ontology was loaded from.
	public static final String ORIGIN_OF_ONTOLOGY_CMAP_TAG = "Key describing origin of the cmap ontology";
	/**
	 * Value stored under ORIGIN_OF_ONTOLOGY_CMAP_TAG when createCodeCMapWindowFromGraph gets a
	 * non-null URL.
	 */
	public static final String WEB_ORIGIN_OF_ONTOLOGY_CMAP  = "Ontology loaded from the Web";
	/**
	 * Value stored under ORIGIN_OF_ONTOLOGY_CMAP_TAG when the map comes from a file and no URL is
	 * given.
	 */
	public static final String FILE_ORIGIN_OF_ONTOLOGY_CMAP  = "Ontology loaded from File";
	/**
	 * Key whose value is the full URL for web imports, but only the bare file name for file
	 * imports.
	 */
	public static final String URL_TAG = "URL of the original ontology";
	/**
	 * Prefix under which createOntologyCmap2 keeps a document's declared default namespace when it
	 * differs from the URL the document was loaded from.
	 */
	public static final String INCORRECT_DEFAULT_NAMESPACE_PREFIX = "IncorrectDefaultNameSpacePrefix";
	
	protected Hashtable _uriToQName = new Hashtable();

	protected Hashtable _rdfCmapsImported  = new Hashtable();
	protected Hashtable _cmapWindowsOpened = new Hashtable();
	protected Hashtable _viewCbox2CmapWnd  = new Hashtable();

	/** The URL entry dialog */
	protected GetURLDlg		_getURLDlg = null;

	/**
	 * Last URL the user entered. It is prefilled into the next GetURLDlg, trimmed by
	 * readOntologyFromURL, and used as the title of the text dialog.
	 */
	protected String _ontURL = "";
	/**
	 * Static, so the namespace chosen in one file import carries over to later imports. readModel
	 * passes it to Jena as the base URI.
	 */
	protected static String _defaultNamespaceURL = BASE_ONTOLOGY_URL;

	protected static i18nWrapper _i18n = new i18nWrapper( "nlk.code.owlimport.encodings.OWLImportMod" );

	/**
	 * Window of the most recent map displayed by createCodeCMapWindowFromGraph; getCMapWnd returns
	 * it.
	 */
	private static CMapWnd	_cmapWnd	= null;
	/**
	 * Assigned only in handleImportOntologyFromXML, and handed to each OntologyCreator by the
	 * createOntologyCmap overloads.
	 */
	private static CoreWnd      _fbWnd           = null;
	/**
	 * Static copies set in initialize, so the static methods below can post events and name this
	 * module as the event source.
	 */
	private static Core         _core            = null;
	private static OWLImportMod _this            = null;
	/**
	 * Set from the options dialog just before an import and reset to false right after, so each
	 * choice applies to one import. createOntologyCmap2 reads it to choose between a single map
	 * and split maps.
	 */
	private boolean splitMap = false;
	public Core getCore() { return _core; }
	public static OWLImportMod getOWLImportMod() { return _this; }

  /**
   * Stores the core and this instance in statics. Any import before this call finds _core null.
   */
  public void initialize( Core core ) throws Exception
  {
    _core = core;
	_this = this;
  }

  public void registerDSTypes() throws Exception
  {
  }


  public void registerPopupTypes() throws Exception
  {
  }

  /**
   * The menu paths built here must match the strings passed to registerForWndMenuItemEvt in
   * addEvtHandlers, or the chosen items reach no handler.
   */
  public void addMenus() throws Exception
  {
    Vector vMenuItemParams = null;

    // File / Import menu
    MenuParams mp = new MenuParams( "Import",
                                    8000, KeyEvent.VK_M );
    // Creates the Import submenu under File in every FolderBrowserWnd; the numbers are passed to
    // the core as they stand.
    _core.addWndMenu( this, "FolderBrowserWnd", "File/Import", mp );

    // Import / Ontology Cmap from XML file
    MenuItemParams mipXml = new MenuItemParams( "Ontology Cmap From XML File...",
                         1 );
    _core.addWndMenuItem( this, "FolderBrowserWnd",
                          "File/Import/Ontology Cmap from XML File...",
                          mipXml );

    // Import / Ontology Cmap from URL...
    MenuItemParams mipUrl = new MenuItemParams( "Ontology Cmap From URL...",
                         2 );
    _core.addWndMenuItem( this, "FolderBrowserWnd",
                          "File/Import/Ontology Cmap from URL...",
                          mipUrl );
  }

  /**
   * Handlers are named by method-name strings, so renaming either public handler below also needs
   * the matching string changed here.
   */
  public void addEvtHandlers() throws Exception
  {
    _core.registerForWndMenuItemEvt(this,
        "FolderBrowserWnd",
        "File/Import/Ontology Cmap from XML File...",
        new MenuItemChosenEvt(),
        this,
        "handleImportOntologyFromXML",
        17);

    // Import / Ontology Cmap from URL
    _core.registerForWndMenuItemEvt( this,
        "FolderBrowserWnd",
        "File/Import/Ontology Cmap from URL...",
        new MenuItemChosenEvt(),
        this,
        "handleImportOntologyFromURL",
        17 );
  }

  public void addDSInstances() throws Exception
  {
   
  }

  public void getFromCore() throws Exception
  {
  }

  public void initCompleted()
  {
   }

  public String getName() { return "OWLImportMod"; }

  public String getVersion()
  {
	  return "3.0";
  }

  public String getDescription()
  {
    return _i18n.getstr( "module_description" );
  }

  public boolean okToTerminate()
  {
    return true;
  }

  public void preliminaryCleanup() throws Exception {}
  public void finalCleanup() {}

  /** "information/problems to: " */
  public String getAuthorAddress()
  {
    return "support@owlimport.example;";
  }

  /** Imports an ontology from a file chosen by the user and turns it into cmaps;
   *  optionally the text of the file is shown in a dialog.
   */
  public void handleImportOntologyFromXML(MenuItemChosenEvt evt) throws Exception  {
      // Flow: file chooser, then the options dialog with namespace, then the blocking import, then
      // an optional text view of the file. Any exception is reported in a message box rather than
      // rethrown.
      try {
      msg("Importing Ontology");
      // Uses the first FolderBrowserWnd instance. nextElement throws if none exists, and the catch
      // below then reports that error.
      _fbWnd = (CoreWnd)_core.getAllWndInstances( "FolderBrowserWnd" ).nextElement();

      // Show a file chooser dialog
       SysUtils.HandlePossibleJFileChooserBug();
      JFileChooser jfc = new JFileChooser();
      jfc.setDialogTitle("Ontology Import");
      int iRetVal = jfc.showOpenDialog(_fbWnd.getContentPane());
      // Cancelling the chooser ends the import before any option or model work.
      if (iRetVal == JFileChooser.CANCEL_OPTION) {
        jfc.setVisible( false );
        return;
      }
      
      // The dialog starts with the namespace kept from the previous file import. _okayed is read
      // right after setVisible returns.
      ImportOptionsDlgWithNamespace okDlg = new ImportOptionsDlgWithNamespace(_fbWnd.getDialogParentFrame(), this, _defaultNamespaceURL);
      okDlg.setVisible(true);
      if (okDlg._okayed == false) {
        jfc.setVisible( false );
        return;
      }
      // Use the namespace for the map if the namespace is a valid URL. Otherwise, use the default.
      _defaultNamespaceURL = okDlg.getMyNamespaceText().trim();
      try {
         URL namespace = new URL(_defaultNamespaceURL);
      } catch (java.net.MalformedURLException e) {
          _defaultNamespaceURL = BASE_ONTOLOGY_URL;
      }
      // Options are stored statically in RDFTransformedGraphWrapper, where readModel reads
      // excludeImports and importingEnabled.
      RDFTransformedGraphWrapper.setImportOptions(okDlg);
      splitMap = okDlg._splitMap;
      jfc.setVisible( false );
      File chosen = jfc.getSelectedFile();
      // Blocks until the import task thread ends, so splitMap is reset only after the maps are
      // built.
      createOntologyCmap(chosen);
      // the split chosen in the dialog holds for its import alone
      splitMap = false;
      // Optionally shows the raw file as plain text in a 450 by 600 dialog centred on the folder
      // browser.
      if (okDlg._openText) {
	   TextViewer tv = new TextViewer(this, _core);
	   URL realURL = jfc.getSelectedFile().toURI().toURL();
	   JComponent panel = tv.getComponentWithDisplayedResource(realURL,  new MIMEType("text/plain"), null, "", null);
	   CoreDialog cd = new CoreDialog(_fbWnd, _ontURL);
	   cd.setSize(450, 600);
	   cd.getContentPane().add(panel);
	   cd.centerOnCoreWnd();
	   cd.setVisible(true);
	   cd.show();

     }

	}
    catch (Exception e) {
      msg("\n\n\nXCP importing from URL: ");
      e.printStackTrace();

      // alert the user
      JOptionPane.showMessageDialog( _fbWnd.getDialogParentFrame(),
          "Exception generated while trying to import from file:\n"
          + e.getMessage(),
          "Ontology Import Exception ",
          JOptionPane.ERROR_MESSAGE );
    }
  }

  /** Display the url entry dialog.
   */
  public void handleImportOntologyFromURL(MenuItemChosenEvt evt)
    throws Exception
  {
    // Unlike the file handler, this keeps the folder browser in a local variable and leaves _fbWnd
    // unchanged.
    CoreWnd fbWnd = (CoreWnd)_core.getAllWndInstances( "FolderBrowserWnd" ).nextElement();
    msg ("Display URL entry dialog");
    // The dialog is prefilled with the previous URL so a repeat import needs no retyping.
    _getURLDlg = new GetURLDlg( fbWnd.getDialogParentFrame(), this, _ontURL);
    // Sample ontology URLs, shown inside the expandable MoreInfoPanel that wraps the dialog's own
    // content.
    JTextArea jta = new JTextArea("Examples to try:\nhttp://www.purl.org/net/ontology/beer.owl \t\n" +
                                  "http://www.w3.org/TR/owl-guide/wine.rdf \t\n" +
                                  "http://archive.astro.umd.edu/ont/Science.owl \t\n" +
                                  "http://sweet.jpl.nasa.gov/ontology/earthrealm.owl");
    jta.setBackground(_getURLDlg.getBackground());
    // The panel takes the dialog's original content pane and becomes the new content pane; pack
    // then resizes the dialog to fit it.
    MoreInfoPanel mip = new MoreInfoPanel(_getURLDlg.getContentPane(), jta);
    _getURLDlg.setContentPane(mip);
    _getURLDlg.pack();
    _getURLDlg.setVisible(true);

    if (_getURLDlg.wasOkayed() == true) {

        // The URL is read here, before readOntologyFromURL hides the dialog and drops the
        // reference to it.
        _ontURL = _getURLDlg.getUrlText();

        // This options dialog has no namespace field, so readModel uses whatever
        // _defaultNamespaceURL the last file import left.
        ImportOptionsDlg okDlg = new ImportOptionsDlg(fbWnd.getDialogParentFrame(), this);

        okDlg.setVisible(true);
        if (okDlg._okayed == false) {
            return;
        }
        RDFTransformedGraphWrapper.setImportOptions(okDlg);
		splitMap = okDlg._splitMap;
        // readOntologyFromURL catches every exception itself, so the reset on the next line runs
        // even when the import fails.
        readOntologyFromURL(_ontURL);
        splitMap = false;
		if (okDlg._openText) {
			TextViewer tv = new TextViewer(this, _core);
			// _ontURL was trimmed by readOntologyFromURL, so it is the same URL that was imported.
			URL realURL = new URL(_ontURL);
			JComponent panel = tv.getComponentWithDisplayedResource(realURL,  new MIMEType("text/plain"), null, "", null);
			CoreDialog cd = new CoreDialog(fbWnd, _ontURL);
			cd.setSize(450, 600);
		    cd.getContentPane().add(panel);
		    cd.centerOnCoreWnd();
		    cd.setVisible(true);
		    cd.show();

		}
    }
  }

  /** Hides the URL dialog and imports the ontology found at the given URL.
   */
  private synchronized void readOntologyFromURL(String urlStr)
    {
    // Needs _getURLDlg non-null, since it hides the dialog and then clears the field. Errors are
    // logged and shown in a message box with no parent window.
    try {
      _ontURL = urlStr.trim();
      _getURLDlg.setVisible(false);
      _getURLDlg = null;
      msgnoh("\n\nThis is the URL: " + _ontURL + "\n");
      createOntologyCmap(_ontURL);
    }
    catch (Exception e) {
      msg("\n\n\nXCP importing from URL: ");
      e.printStackTrace();

      // alert the user
      JOptionPane.showMessageDialog( null,
          "Exception generated while trying to import from URL:\n"
          + e.getMessage(),
          "OWL Import Exception ",
          JOptionPane.ERROR_MESSAGE );
    }
  }

  /**
   * Sets up an ontology creation task involving the given URL
   */
  public synchronized Vector createOntologyCmap(String inURLstr) throws Exception {
      // Shows the resulting map window by default.
      return createOntologyCmap(inURLstr, true);
  }

  /**
   * Sets up an ontology creation task involving the given URL
   */
  public synchronized Vector createOntologyCmap(String inURLstr, boolean bShowCmapWnd) throws Exception
  {
     // Builds the task and waits 500 ms before joining its thread, so the caller, often the menu
     // handler, blocks for the whole import. The result is cast to a Vector of map components.
     // Being synchronized on the module, two imports through these methods cannot overlap.
     OntologyCreator createdCmap = new OntologyCreator( inURLstr, _fbWnd, this, bShowCmapWnd );
     Thread.sleep(500);
     createdCmap.getTaskThread().join();
     return (Vector)createdCmap.getResult();
  }

	/**
	 * Sets up an ontology creation task involving the given file
	 */
	public synchronized Vector createOntologyCmap(File file) throws Exception
	{
		// Same as the URL overload but with no wait before join and no display flag passed.
		OntologyCreator createdCmap = new OntologyCreator( file, _fbWnd, this);
		createdCmap.getTaskThread().join();
		return (Vector)createdCmap.getResult();
	}


  /**
   * Pairs the model read without owl:imports processing with the one read with it. When imports
   * are not excluded, readModel puts the same object in both slots.
   */
  static class Models {
    private Model _m;
    private Model _mi;

    public Models (Model m, Model mi) {
      _m = m;
      _mi = mi;
    }

    public Model getModel() {
      return _m;
    }

    /** return Jena Model that contains imported ontologies */
    public Model getModelWithImports() {
      return _mi;
    }
}


    /**
     * Given an ontology file guess if it is in the N3, TURTLE, RDF/XML-ABBREV or N-TRIPLE format
     * by looking at the characters of the document. This is a simple, mostly correct heuristic.
     *
     * @param	urlStr the URL of the file to be parsed
     *
     * @return	The best guess of the correct file format
     *  <ul>
     *     <li> N3  </li>
     *     <li> TURTLE </li>
     *     <li> RDF/XML-ABBREV </li>
     *     <li> N-TRIPLE </li>
     *
     * </ul>
     *
     */
     public static String determineOntologyFormat(String urlStr) {
	 // Sniffs the syntax from the stream's characters. Once "@p" (as in "@prefix") has been seen,
	 // only the N3 and Turtle patterns are tested: " a " gives N3 and "df:t" (as in "rdf:type")
	 // gives TURTLE, whichever comes first. Before that, "<rdf" gives RDF/XML-ABBREV and "<htt"
	 // gives N-TRIPLE. For example, "<?xml ...?><rdf:RDF" stops at "<rdf". The returned names are
	 // the language names passed to Jena's read.
	 String format = null;
	 boolean found_prefix = false;
	 InputStreamReader reader = null;
	 try {
		URL theUrl = new URL(urlStr);
		URLConnection urlConnection = theUrl.openConnection();
		// Uses the connection's content encoding for the reader when one is reported, otherwise
		// the platform default charset.
		String encoding = urlConnection.getContentEncoding();
		if (encoding == null)
		  reader = new InputStreamReader(urlConnection.getInputStream());
		else
		  reader = new InputStreamReader(urlConnection.getInputStream(), encoding);

		 char ch = 0;
		 char ch1 = '0';
		 char ch2 = '0';
		 char ch3 = '0';
		 // Keeps a four-character window: ch is the current character, ch1 the one before, and ch2
		 // and ch3 further back, so each test below reads its pattern backwards. The '0' seeds
		 // prevent a match before four characters are in. The loop reads until a format is
		 // recognised or the document ends.
		 while (true) {
			int read = reader.read();
			if (read == -1) break;
			ch = (char)read;
			if (ch == 'p' && ch1 == '@') {
				found_prefix = true;
			}
			if (found_prefix) {

				if (ch == ' ' &&
					ch1 == 'a' && ch2 == ' ') {

					format = "N3";
					break;
				} else if (ch == 't' && ch1 == ':' && ch2 == 'f' && ch3 == 'd') {
					format = "TURTLE";
					break;
				}

			} else {

				if (ch == 'f' && ch1 == 'd' && ch2 == 'r' && ch3 == '<') {

					format = "RDF/XML-ABBREV";
					break;
				}
				else if (ch == 't' && ch1 == 't' && ch2 == 'h' && ch3 == '<') {

					format = "N-TRIPLE";
					break;

				}
			}
			ch3 = ch2;
			ch2 = ch1;
			ch1 = ch;

		 }
		 // The finally block closes the reader again, ignoring the IOException, which also covers
		 // the exception paths.
		 reader.close();
	 } catch (FileNotFoundException fnfe) {

	   		// Every failure to open or read the URL falls back to RDF/XML-ABBREV instead of
	   		// propagating, so the error shows up later when Jena reads the same URL.
	   		return "RDF/XML-ABBREV";
	   }
	 catch (java.io.IOException ioe) {

	 	return "RDF/XML-ABBREV";
	   }
	 catch (Exception e) {

	 	return "RDF/XML-ABBREV";
	   }
	 finally {
	 	if (reader != null) {
	 		try { reader.close(); } catch (IOException ce) {}
	 	}
	   }
	 // End of stream with no match: a seen "@p" means N3, anything else RDF/XML-ABBREV.
	 if (format == null) {
		 if (found_prefix) return "N3";
		 return "RDF/XML-ABBREV";
	 }
   return format;
}




	 static synchronized Models readModel(File inFile, OntologyCreator myOc) throws Exception {
		 // Turns a path such as /home/u/beer.owl into "file:/home/u/beer.owl" so the URL overload
		 // can sniff and read it like a web document.
		 String theurl = "file:" + inFile.getAbsolutePath();
		 msg("fileURL: " + theurl);
		 return readModel(theurl, myOc);
	 }

	  static Models readModel(String urlStr, OntologyCreator myOc) throws Exception {
		// This document manager follows owl:imports. It is the model paired as "with imports" in
		// both branches below.
		OntDocumentManager odoma = new OntDocumentManager();
	    odoma.setProcessImports(true);
	    odoma.setUseDeclaredPrefixes(true);
		OntModelSpec ospec = new OntModelSpec(OntModelSpec.OWL_MEM);
		ospec.setDocumentManager(odoma);
		OntModel model = ModelFactory.createOntologyModel(ospec, null);
		Model f_model = null;
		// determineOntologyFormat opens the URL on its own, so the document is fetched once for
		// sniffing and again for each Jena read below.
		String format = determineOntologyFormat(urlStr);
		// With excludeImports, the import-following model is read with _defaultNamespaceURL as
		// base only when importingEnabled, and otherwise stays empty. A second model that ignores
		// imports is then read from the same URL and returned as the main model.
		if (RDFTransformedGraphWrapper.excludeImports) {
		if (RDFTransformedGraphWrapper.importingEnabled)
			model.read(urlStr, _defaultNamespaceURL, format);
		// Null tells the caller the task was cancelled after the slow import-following read.
		if (myOc.isCancelled()) {
			return null;
		}

		// A second model that does not process imports
		OntDocumentManager ndoma = new OntDocumentManager();
	    ndoma.setProcessImports(false);
	    ndoma.setUseDeclaredPrefixes(true);
		OntModelSpec nospec = new OntModelSpec(OntModelSpec.OWL_MEM);
		nospec.setDocumentManager(ndoma);
		OntModel fmodel = ModelFactory.createOntologyModel(nospec, null);
		fmodel.read(urlStr, format);
		f_model = fmodel;
		} else {
			// Without excludeImports, one import-following model read without a base URI serves as
			// both models.
			model.read(urlStr, format);
			f_model = model;
		}
		return new Models((Model)f_model, (Model)model);
		}

		/**
		 * Copies every statement about each individual in the model into a new OntModel with the
		 * same specification and writes it to instances.owl in the working directory. It then
		 * posts a SaveResourceEvt to store that file in the given project. An individual whose
		 * statements fail to copy is logged and skipped, and an IOException ends the save with
		 * only a stack trace.
		 */
		void saveInstances(OntModel theModel, ObjectId serverId, ObjectId projectId) {
     		// Owner, creator and author stay "me" unless the app settings yield user info, in
     		// which case all three are replaced below.
     		ResourceInfo resInfo = new ResourceInfo( "instances", "desc", "me", "me", new MIMEType("x-inst", "x-storable"));
      	try {
			resInfo.cacheServerId(serverId);
			resInfo.cacheProjectId(projectId);
		} catch (Exception e) {}
      	CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
      	if( cmapSettings != null )
      	{
			UserInfo userInfo = UserInfo.getUserInfo( cmapSettings );
			if( userInfo != null )
			{
	  			resInfo.setResourceOwnerInfo( userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization() );
	  			resInfo.setResourceCreatorInfo( userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization() );
	  			resInfo.setResourceAuthorInfo( userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization() );
			}
		}

		try {
		OntModel instModel = ModelFactory.createOntologyModel(theModel.getSpecification());

			msgnoh("\n\nIndividuals:");
			ExtendedIterator i = theModel.listIndividuals();
			// The individuals are first collected into a sorted Vector, so the Jena iterator can
			// be closed before the statements are copied.
			Enumeration inds = RDFTransformedGraphWrapper.sortIterator(i).elements();
			i.close();
			while (inds.hasMoreElements()) {
				try {
				Individual in = (Individual)inds.nextElement();
				StmtIterator j = in.listProperties();

				while (j.hasNext()) {
				   instModel.add(j.nextStatement());
				   }
				} catch (Exception e) {
				   msg(e.getMessage());
				}
			}

	   	  // The same path is reused, so each import overwrites the previous instances file, which
	   	  // is deleted when the JVM exits.
	   	  String instUrl = CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator + "instances.owl";
  		 File f = new File(instUrl);
  		 f.deleteOnExit();

  		 URL urlOfNewFile = null;
  		 urlOfNewFile = f.toURL();
  		 FileWriter outFile = new FileWriter(f);
		 try {
		 instModel.write(outFile);
		 instModel.close();
		 } finally {
		 outFile.close();
		 }

       	 // Posted through RefactorMod's core with that module as source. Only the two declared
       	 // event exceptions are caught here.
       	 SaveResourceEvt modelProjectRep = new SaveResourceEvt( RefactorMod.getRefactorMod(), serverId, projectId, resInfo, "guest", "guest", urlOfNewFile, null );
       	 try {
            RefactorMod.getRefactorMod()._core.postModuleEvt(modelProjectRep);
            }
          catch (EvtHandlersFailedXcp e) { e.printStackTrace(); }
          catch (InvalidParameterXcp e) { e.printStackTrace(); }

		 } catch (java.io.IOException io) {
		 		io.printStackTrace();
	     }
	}


	 /**
	  * Returns the CMapComponents built, or null on cancellation. Steps: repair the default
	  * namespace for URL imports, convert the models into a graph, then build either one map or,
	  * when splitMap is set, a project folder of maps. A project folder exists only in split mode,
	  * so the MoM step at the end runs only then.
	  */
	 Vector createOntologyCmap2(long startTime, Models models, OntologyCreator myOc, boolean bShowCmapWnd, String inURL, File file)
           throws Exception {

	    Vector componentVector = new Vector();
	    ObjectId projectFolderId = null;
	    // Only URL imports get the namespace repair. When inURL is null, the prefixes declared in
	    // the document are kept as they are.
	    if (inURL != null) {
	        String origNs = models.getModel().getNsPrefixURI("");
	        String defNs = inURL;
          	if (inURL.lastIndexOf('#') < 0) {
              defNs = defNs + "#";
            }
	        if (origNs == null) { // namespace missing
	            models.getModel().setNsPrefix("", defNs);
	            models.getModelWithImports().setNsPrefix("", defNs);
	        } else {
	            if (!defNs.equalsIgnoreCase(origNs)) {// namespace incorrect
	            	models.getModel().setNsPrefix("", defNs);
          			if (origNs.lastIndexOf('#') < 0) {
              			origNs = origNs + "#";
            		}
            		models.getModel().setNsPrefix(INCORRECT_DEFAULT_NAMESPACE_PREFIX, origNs);
            		models.getModelWithImports().setNsPrefix("", defNs);

          		}

			}
		}

    	// The casts hold because readModel builds both models as OntModels.
    	RDFTransformedGraphWrapper converter = new RDFTransformedGraphWrapper((OntModel)models.getModel(), (OntModel)models.getModelWithImports());
    	if (myOc.isCancelled()) return null;


   	 	Graph converted = converter.getTransformedGraph();
	 	if (!splitMap) {

	 	// A null folder makes createCodeCMapWindowFromGraph place the map in the folder selected
	 	// in the browser.
	 	Vector v = createCodeCMapWindowFromGraph(converted, converter.getNameSpaceTable(), myOc, bShowCmapWnd, inURL, file, null);
	 	if (v == null) return null;
	 	// Element 0 is the map component and element 1 the CmapWrapper that maps graph edges to
	 	// drawn connections.
	 	CMapComponent newCmapComponent = (CMapComponent)v.elementAt(0);
	 	CmapWrapper wrapper = (CmapWrapper)v.elementAt(1);
	 	// One action id is shared by every reverse event for this map.
	 	ObjectId cmapOID = new ObjectId();
    	// Each edge the converter marks for reversal is flipped in the drawn map with one event
    	// per edge. Cancellation is checked before each event.
    	Enumeration edgesToReverse = converter.getEdgesToReverse();
		while (edgesToReverse.hasMoreElements()) {
             if (myOc.isCancelled()) return null;
              Edge edge = (Edge)edgesToReverse.nextElement();
              GraphicalConnection ge = wrapper.getGConnectionForEdge(edge);
              // An edge that a later merge of the graph took out has no connection in the map.
              if (ge == null) continue;
              CMapReverseConnectionDirectionEvt cmapReverseEvt = new CMapReverseConnectionDirectionEvt( _this );
              cmapReverseEvt._cmapComp = newCmapComponent;
              cmapReverseEvt._ge = ge;
              cmapReverseEvt._bRepaintRequested = true;
              cmapReverseEvt._actionId = cmapOID;
              _core.postModuleEvt( cmapReverseEvt );

      	}
        // Saved layout is restored only for file imports, since it is read from the ontology file
        // itself.
        if (file != null) restoreOntologyMapAppearance(file, wrapper.getCmap(), newCmapComponent);
        componentVector.add(newCmapComponent);
  	  	} else {
	  	String baseName = "";
	  	if (inURL != null) {
          	int inURLIndex = inURL.lastIndexOf('/');
          	if (inURLIndex > -1) {
              baseName  = inURL.substring(inURLIndex + 1);
            }
        } else if (file != null) {
	         baseName = file.getName();
	  	  }
	  	  	int dotIndex = baseName.lastIndexOf('.');
          	if (dotIndex > -1) {
              baseName = baseName.substring(0, dotIndex);
              }
	  	  	ObjectId server = PrivServer.getPrivServer().getServerId();
    // Get the root folder id of this new server.
    		ObjectId rootFolderId = PrivServer.getPrivServer().getRootFolderId();
    		ResourceInfo rootInfo = PrivServer.getPrivServer().getResourceInfo(rootFolderId);
    		String user = rootInfo.getResourceOwner();

              MIMEType t = new MIMEType("x-nlk-project", "x-binary");
              // Looks for an existing project with this name in the root folder and bumps the
              // suffix until none is found, for example "beer", "beer-1", "beer-2". The loop ends
              // only when the id is null, so the creation branch below always runs.
              projectFolderId =
						PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(
							 rootFolderId, baseName , t);
              while (projectFolderId != null) {
				baseName = incrementName(baseName);
				projectFolderId =
					PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(
					 rootFolderId, baseName , t);

			}


            if ( projectFolderId == null ) {
			ResourceInfo rs2 = new ResourceInfo(
                                      baseName,
                                   "Ontology folder for " + baseName,
                                   user,
                                   user,
                              new MIMEType("x-nlk-project", "x-binary") );


			// The folder is created through an event and awaited with no timeout. Its id comes
			// from the CreateFolderRepEvt reply.
			CreateFolderEvt cfe = new CreateFolderEvt( this, server, rootFolderId, baseName, "Ontology folder for " + baseName, new Vector(), user, user, ProjectAclInfo.createDefaultProjectAclInfo(), "", "", null, false  );
			EventSynchronizer es = new EventSynchronizer( _core, _this );
			es.addEventToPost( cfe );
			es.addExpectedReplyEvent( new CreateFolderRepEvt() );
			es.setNrExpectedReplies( 1 );
			es.setTimeout( -1 );
			es.go( 0L, 17 );
			CreateFolderRepEvt cfre = (CreateFolderRepEvt)es.getReplyEvent();
			projectFolderId = cfre._resourceInfo.getResourceId();
			}
			System.out.println("++>   Project ID is " + projectFolderId);
			ResourceInfo projectInfo = PrivServer.getPrivServer().getResourceInfo( projectFolderId );
			// Each namespace mapping is added to the project info as a keyword of the form
			// "<namespace>prefix:uri".
			Enumeration keys = converter.getNameSpaceTable().getKeys();
	    	while (keys.hasMoreElements()) {
				String currentkey = (String)keys.nextElement();
				String value = converter.getNameSpaceTable().getMapping(currentkey);
				projectInfo.addKeyword("<namespace>" + currentkey + ":" + value);
			}
		saveInstances((OntModel)models.getModel(), server, projectFolderId);
	  	Vector vecGraphs = splitGraph(converted);
	  	int scmapCount = 0;
	  	// Reset for each split import. createCodeCMapWindowFromGraph records each map title here
	  	// when it is given a folder, so titles are tracked per import.
	  	usedNames = new Hashtable();
	  	int totalCount = vecGraphs.size();
	  	CoreProgressDialog pd = new CoreProgressDialog( "Importing Ontology",
	                                                  "Creating " + totalCount + " ontology maps",
	                                                  "",
	                                                  2, (CoreWnd)null, false, 0, 0,
	                                                  false);
		// The range is the number of maps, but updates below pass a percentage. With 3 maps, the
		// first completed map gives (1/3)*100 = 33.
		pd.setRange(0, totalCount);	                                                  
        pd.setVisible(true);
	  	for (Enumeration scmaps = vecGraphs.elements(); scmaps.hasMoreElements(); ) {
			Graph subgraph = (Graph)scmaps.nextElement();
			// splitMap is true in this branch, so the display flag is always false and split maps
			// are saved without being opened.
			Vector v = createCodeCMapWindowFromGraph(subgraph, converter.getNameSpaceTable(), myOc, !splitMap && bShowCmapWnd, inURL, file, projectFolderId);
			if (v == null) {
				pd.setVisible(false);
				pd = null;
				return null;
			}
			CMapComponent newCmapComponent = (CMapComponent)v.elementAt(0);
			CmapWrapper wrapper = (CmapWrapper)v.elementAt(1);
			GraphicalConceptMap gcm = newCmapComponent.getGraphicalConceptMapRef();
			ConceptMap newCmap = gcm.getConceptMapRef();

			    newCmap.put("Ontology is split on import or one file", "true");
			// Collects the subgraph's edges so edges marked for reversal can be searched for among
			// them.
			Set edgeSet = new HashSet();
			Enumeration eme = subgraph.getEnumerationEdges();
			while (eme.hasMoreElements()) {
				Edge e = (Edge)eme.nextElement();
				edgeSet.add(e);
			}
			// Reversal is applied only to the class hierarchy map. Its edges were added by
			// combineGraphInFirstGraph, so each marked edge is matched by the labels of its end
			// nodes rather than by identity. Every match with a drawn connection is kept, and the
			// Hashtable keyed by connection drops duplicates.
			if (newCmap.getResourceInfoRef().getResourceName().equals("Class Hierarchies")) {
			ObjectId cmapOID = new ObjectId();
			
			Hashtable edges = new Hashtable();
			int count = 0;
			int delcount = 0;
			int AddCount = 0;
			int addCount = 0;
			Enumeration edgesToReverse = converter.getEdgesToReverse();
			while (edgesToReverse.hasMoreElements()) {
			count++;
			if (myOc.isCancelled()) {
            		pd.setVisible(false);
            		pd = null;
            		return null;
            	}	
			Edge edge = (Edge)edgesToReverse.nextElement();
			boolean found = false;
			Iterator it = edgeSet.iterator();
			while (it.hasNext()) {
				Edge e1 = (Edge)it.next();
				Vertex e1VSource = e1.getSource();
				Vertex esVSource = edge.getSource();
				Vertex e1VTarget = e1.getTarget();
				Vertex esVTarget = edge.getTarget();
				CmapNodeInfo e1VSourceInfo = (CmapNodeInfo)e1VSource.getObject();
				CmapNodeInfo e1VTargetInfo = (CmapNodeInfo)e1VTarget.getObject();
				CmapNodeInfo esVSourceInfo = (CmapNodeInfo)esVSource.getObject();
				CmapNodeInfo esVTargetInfo = (CmapNodeInfo)esVTarget.getObject();
				if (e1VSourceInfo.getLabel().equals(esVSourceInfo.getLabel()) && 
					e1VTargetInfo.getLabel().equals(esVTargetInfo.getLabel())) {
					System.out.println("They are equal");
					
					GraphicalConnection gc1 = wrapper.getGConnectionForEdge(e1);
					if (gc1 != null) edges.put(gc1, "add");
					found = true;
				}
			}
			     // These counts feed only the log line below.
			     if (found) addCount++;
			     else delcount++;
				}
			System.out.println("Found " + addCount + " of " + count + " leaving " + delcount);
			Vector connections = new Vector(edges.keySet());
        	// All matched connections are reversed by one event, unlike the per-edge events of the
        	// single-map branch.
        	CMapReverseVectorOfConnectionsEvt crvec =
                    new CMapReverseVectorOfConnectionsEvt();
        	crvec._cmapComp = newCmapComponent;
        	crvec._vEntities = connections;
        	crvec._bRepaintRequested = true;
        	crvec._actionId = cmapOID;
        	_core.postModuleEvt( crvec );
    	}
    	
			componentVector.add(newCmapComponent);
      		// Each split map is saved through RefactorMod as soon as it is built.
      		RefactorMod.getRefactorMod().save(newCmapComponent);
      		scmapCount++;
      		pd.updatePercentageCompleted((int)((scmapCount*1.0f/(totalCount*1.0f))*100.0f));
			pd.invalidate();
			pd.repaint();

		}     		
		System.out.println("Created " + componentVector.size() + " maps.");
		System.out.println("saved " + usedNames.size() + " maps.");
		
		pd.setVisible(false);
      	pd = null;

	  	}

	  	if (projectFolderId != null) {
	  		MomMod.getMomMod().createMom(projectFolderId, new CMapWnd(_core));
	  	}

		msg("Done importing, time it took == " + (System.currentTimeMillis() - startTime) + " msecs");
		return componentVector;
	}

	private static Hashtable usedNames;
	/**
	 * Increments a numeric suffix after the last '-', or appends "-1". For example, "beer" gives
	 * "beer-1", "beer-9" gives "beer-10", "a-b-09" gives "a-b-10", and a non-numeric suffix as in
	 * "beer-x" gives "beer-x-1".
	 */
	public static String incrementName(String baseName) {

	  		 int i = baseName.lastIndexOf("-");
	  		 if (i < 0) return baseName + "-1";
    		 String sub = baseName.substring(i + 1);
    		 int num = 0;
    		 try {
    			num = Integer.parseInt(sub);

    		} catch (Exception e) {
    		   return baseName + "-1";
    		}
    		num++;
    		return baseName.substring(0, i + 1) + num;
	  }

    /**
     * Reads saved cmap appearance data that follows the line containing
     * "&lt;!-- Cmap Appearance Data" in the ontology file, and moves the nodes
     * of the map to the saved locations.
     * 
     * @param inFile  The original ontology file
     * @param theCmap The ConceptMap to which this appearance data pertains
     * @param theMap  The CMapComponent showing the map
     * 
     * @exception Exception
     */
     private void restoreOntologyMapAppearance(File inFile, ConceptMap theCmap, CMapComponent theMap) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		String line = null;
		StringBuffer fileBuff = new StringBuffer(1024);
		boolean seenAppearance = false;
		try {
		while ((line = in.readLine()) != null) {
			if (!seenAppearance) {
				if (line.contains("<!-- Cmap Appearance Data")) seenAppearance = true;
				continue;
			} else {
				if (!line.contains("-->")) {
					fileBuff.append(line).append('\n');
				}
			}
		}
		} finally {
		in.close();
		}
		if (!seenAppearance) return;
		// getBytes uses the platform default charset, matching the default-charset reader used
		// above.
		OWLAppearanceImporter appearanceParser = new OWLAppearanceImporter(new ByteArrayInputStream(fileBuff.toString().getBytes()));
		appearanceParser.readCXL();
		Hashtable newLoc = appearanceParser.getNodeAppearanceTable(theCmap);
		Enumeration enumer = newLoc.keys();
		while (enumer.hasMoreElements()) {
			ObjectId curId = (ObjectId)enumer.nextElement();
			String loc = (String)newLoc.get(curId);
			StringTokenizer st = new StringTokenizer(loc, ",");
			int x = Integer.valueOf(st.nextToken()).intValue();
			int y = Integer.valueOf(st.nextToken()).intValue();
			
			CMapModifyEntityLocationEvt mevt = new CMapModifyEntityLocationEvt(_this);
            // Moves the graphical rep currently selected for the entity, looked up by the id from
            // the appearance table.
            mevt._ge = theCmap.getEntityRef(curId).getSelectedGraphicalRepRef();
			mevt._cmapComp = theMap;
			mevt._x = x;
			mevt._y = y;
			_core.postModuleEvt(mevt);
		}
	 }

public static synchronized Vector createCodeCMapWindowFromGraph(Graph afGraph, NameSpaceTable nsTable, MonitoredTask mt, String inURL, File file)
      throws Exception {

      // Shows the map window and lets the map go to the folder selected in the browser.
      return createCodeCMapWindowFromGraph(afGraph, nsTable, mt, true, inURL, file, null);

      }
      
public static synchronized Vector createCodeCMapWindowFromGraph(Graph afGraph,
	NameSpaceTable nsTable, MonitoredTask mt, boolean bDispCmapWnd, String inURL, File file, ObjectId folder)
      throws Exception {

    	// Returns null on cancellation, otherwise a Vector of the map component and the
    	// CmapWrapper. The map name comes from the URL's last segment or the file name, without
    	// extension, or stays "Untitled". The map is laid out by a posted autolayout request. With
    	// a folder, the title comes from the graph name and is made unique within this import.
    	CmapWrapper cw = new CmapWrapper( afGraph, _core, _this );
		if (mt.isCancelled()) {
		    return null;
		}
  		ConceptMap conMap = cw.getCmap();
  		String baseName = "Untitled";
  		// MIME type used further down to look up existing maps with the same title in the target
  		// folder.
  		MIMEType type = new MIMEType("x-cmap", "x-storable");
      	if (inURL != null) {
          	conMap.put(ORIGIN_OF_ONTOLOGY_CMAP_TAG, WEB_ORIGIN_OF_ONTOLOGY_CMAP);
          	conMap.put(URL_TAG, inURL);
          	int inURLIndex = inURL.lastIndexOf('/');
          	if (inURLIndex > -1) {
              baseName  = inURL.substring(inURLIndex + 1);
              int dotIndex = baseName.lastIndexOf('.');
              if (dotIndex > -1) {
              baseName = baseName.substring(0, dotIndex);
              }
            }
   		} else if (file != null) {
   			conMap.put(ORIGIN_OF_ONTOLOGY_CMAP_TAG, FILE_ORIGIN_OF_ONTOLOGY_CMAP);
          	conMap.put(URL_TAG, file.getName());
          	baseName = file.getName();
              int dotIndex = baseName.lastIndexOf('.');
              if (dotIndex > -1) {
              baseName = baseName.substring(0, dotIndex);
              }
		}
      	conMap.put("IS_ONTOLOGY_CMAP", "TRUE");
      	if (nsTable != null)  {
        	NameSpaceTable.addMappingsToCmap(nsTable, conMap);
      	}
      	ResourceInfo ri = new ResourceInfo( conMap, baseName, "Ontology CMap", " ", " ", new MIMEType("x-cmap", "x-storable") );
        // With a folder, the map goes into that project on the PrivServer and the folder browser
        // is not queried.
        if (folder != null) {
        	String fullName = baseName;
			ri.cacheProjectId(folder);
			ri.cacheServerId(PrivServer.getPrivServer().getServerId());

		} else {
      		// Set folder info and server id in ri
      		EventSynchronizer es1 = new EventSynchronizer( _core, _this );
    	    es1.addEventToPost( new GetSelectedViewNodeEvt( _this ) );
      		es1.addExpectedReplyEvent( new GetSelectedViewNodeRepEvt() );
      		es1.setNrExpectedReplies( 1 );
      		es1.setTimeout( -1 );
      		es1.go( 0L, 17 );
      		GetSelectedViewNodeRepEvt sVNode = (GetSelectedViewNodeRepEvt)es1.getReplyEvent();
      		if (mt.isCancelled()) {
            	return null;
            }
      		if (sVNode._folderId != null) {
          		ri.cacheProjectId(sVNode._folderId);
      		} else {
          		ri.cacheProjectId(PrivServer.getPrivServer().getRootFolderId());
      		}

      		if (sVNode._serverId != null) {
          		ri.cacheServerId(sVNode._serverId);
      		} else  {
          	ri.cacheServerId( PrivServer.getPrivServer().getServerId() );
      		}
      	} // finished setting server info
      	ri.putTrans( "SAVED_ONCE", new Integer(0));
      	ri.putTrans( "NODIALOG", new Integer(1));
      	conMap.setResourceInfoRef( ri );
      	// Create the CMapComponent
      	CMapComponent newCmap = new CMapComponent(new GraphicalConceptMap( conMap ));
		DrawingContext dc = newCmap.getDrawingContext();
	
		GraphicalConceptMap gcm = newCmap.getGraphicalConceptMapRef();
		// Graphical data for this drawing context is computed only if not already cached, and
		// before the layout request is posted.
		if (gcm.getTrans( dc)==null)
	    	{
	    		gcm.putTrans( dc, gcm.computeGraphicalData(dc));
	    	}
		if (mt.isCancelled()) {
            return null;
        }
		
			msg( "Posting AutolayoutReqEvt" );
			// Vertical hierarchical layout with layering, no level expansion, and minimum spacing
			// of 32 pixels across and 48 down.
			AutolayoutParameters alParams = new AutolayoutParameters();
      		alParams._lpLayering = true;
      		alParams._horizHierarchy = false;
      		alParams._levelExpansionEnabled = false;
      		alParams._hierarchicalMethod = true;
      		alParams._verbose = false;
      		alParams._lineShape = 1;
      		alParams._minSpacingX = 32;
      		alParams._minSpacingY = 48;
			AutolayoutReqEvt automapEvt = new AutolayoutReqEvt(_this, newCmap, alParams);
    	    _core.postModuleEvt(automapEvt);
		if (folder != null) {
		// Replaces '?' with 'x', ':' with '-' and line breaks or tabs with spaces, for example
		// "a:b?" becomes "a-bx".
		String uniqueTitle = afGraph.getName().replace("?", "x").replace(":", "-").replace("\n", " ").replace("\t", " ").replace("\r", " ");// remove characters that can't be used in URL's
		// A title already used in this import is bumped only while a map with that name also
		// exists in the folder. usedNames must have been created by createOntologyCmap2 before any
		// call with a folder.
		while (usedNames.get(uniqueTitle) != null) {
			if (PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(
								folder, uniqueTitle, type) != null) uniqueTitle = incrementName(uniqueTitle);
			else break;

		}
		usedNames.put(uniqueTitle, "used");
		System.out.println("Import Title is " + uniqueTitle);
		ri.setResourceName(uniqueTitle);
			conMap.setResourceInfoRef( ri );
		}

    Vector retVal = new Vector(2);
	retVal.addElement(newCmap);
	retVal.addElement(cw);
    //Send event to display CMap
    if ( bDispCmapWnd )
    {
      	// Displays the map and waits with no timeout for the window-shown reply before the method
      	// returns.
      	ShowResourceInWnd_Res_ResInfoEvt dispMapEvt = new ShowResourceInWnd_Res_ResInfoEvt( _this );
      	dispMapEvt.resource = conMap;
      	dispMapEvt.resInfo = conMap.getResourceInfoRef();
      	dispMapEvt._bSetVisible = bDispCmapWnd;
      	EventSynchronizer es = new EventSynchronizer( _core, _this );
      	es.addEventToPost( dispMapEvt );
      	es.addExpectedReplyEvent( new ResourceWndShownEvt() );
      	es.setNrExpectedReplies( 1 );
      	es.setTimeout( -1 );
      	es.go( 0L, 17 );
      	ResourceWndShownEvt rwse = (ResourceWndShownEvt)es.getReplyEvent();
      	_cmapWnd = (CMapWnd)rwse.resWnd;
      	// The window shows the map in a component of its own, which is the one handed back.
      	retVal.setElementAt(((CMapWnd)rwse.resWnd).getCMapComponentInFocus(), 0);
		if (mt.isCancelled()) {
		    return null;
		}
     }

      return retVal;
  }

  public CMapWnd getCMapWnd()
  {
    return _cmapWnd;
  }

  // Splits the graph into its separate subgraphs and groups them into class hierarchy,
  // property, same-as and different-from graphs. Subgraphs linked by "is a" go into none of them.
  private Vector splitGraph(Graph superGraph) {
      // Each connected component is classified by its linking vertices. "same as", "different
      // from" and "is a" end the scan at once, "are" is ignored, and any other label marks a
      // property graph while scanning goes on. For example, a component with a property link
      // before a "same as" link goes to the same-as graph. A component with no other linking label
      // goes to the class graph.
      Vector vInGraphs = findsSperateSubraphs(superGraph);
      Vector vOutGraphs = new Vector();
      
      Graph classGraph = new Graph("Class Hierarchies", 0);
      Graph individualsGraph = new Graph("Individuals Definitions", 0);
      Graph propertiesGraph = new Graph("Properties Definitions", 0);
      Graph sameAsGraph = new Graph("Same-As Definitions", 0);
      Graph differentGraph = new Graph("Different-from Definitions", 0);
      
      for(Enumeration enumerationOfInGraphs = vInGraphs.elements(); enumerationOfInGraphs.hasMoreElements();) 
      {
      	Graph inGraph = (Graph)enumerationOfInGraphs.nextElement();
	boolean isSameAsDefinitionGraph = false;
	boolean isDifferentFromDefinitionGraph = false;
	boolean hasIsALink = false;
	boolean isPropertyGraph = false;
	for (Vertex v = inGraph.getFirstVertex(); v!=null;v=v.getNextVertex()) {
	    if ((v.isLinking()) && v.getObject() instanceof CmapNodeInfo) {
		CmapNodeInfo info = (CmapNodeInfo)v.getObject();
		String nodeLabel = info.getLabel();
		if (nodeLabel.equals("same as")) {
		    isSameAsDefinitionGraph = true;
		    break;
		}else if (nodeLabel.equals("different from")) {
		    isDifferentFromDefinitionGraph = true;
		    break;		    
		}else if (nodeLabel.equals("is a")) {
		    hasIsALink = true;
		    break;
		}else if (nodeLabel.equals("are")) {
		} else {
		    isPropertyGraph = true;
		}
	    }
	}
	if (isSameAsDefinitionGraph == true) {
	    combineGraphInFirstGraph(sameAsGraph,inGraph);
	}else if (isDifferentFromDefinitionGraph == true) {
	    combineGraphInFirstGraph(differentGraph,inGraph);
	}else if (hasIsALink) {
	    // not added to any of the graphs
	}else if (isPropertyGraph == true) {	    
	    combineGraphInFirstGraph(propertiesGraph,inGraph);
	} else{
	    combineGraphInFirstGraph(classGraph,inGraph);
	}
      }
      // Only non-empty graphs are returned, always in the order class, individuals, properties,
      // same-as, different-from.
      if (classGraph.getNumVertices() > 0) vOutGraphs.add(classGraph);
      if (individualsGraph.getNumVertices() > 0) vOutGraphs.add(individualsGraph);
      if (propertiesGraph.getNumVertices() > 0) vOutGraphs.add(propertiesGraph);
      if (sameAsGraph.getNumVertices() > 0) vOutGraphs.add(sameAsGraph);
      if (differentGraph.getNumVertices() > 0) vOutGraphs.add(differentGraph);
      return vOutGraphs;
    }
    
    //Returns vector of seperate subgraphs.
  private Vector findsSperateSubraphs(Graph inGraph) {
    // Each vertex not yet in a found component starts a new one, gathered by visitSubgraphNode
    // over edges in both directions. allNodesFound keeps each component from being emitted twice.
    Vector graphs = new Vector();
    Set allNodesFound = new HashSet();
    for (Vertex v = inGraph.getFirstVertex(); v!=null; v = v.getNextVertex()) {
       if (allNodesFound.contains(v)) {
       } else {
	  	//Subgraph of current vertex.
       	Vector curSubgraphVertices = new Vector();
		visitSubgraphNode(v, curSubgraphVertices);
		allNodesFound.addAll(curSubgraphVertices);
		Graph newG = inGraph.getSubgraph("", curSubgraphVertices);
		graphs.add(newG);
       }
    }
    return graphs;
  }
    
  private void combineGraphInFirstGraph(Graph g1, Graph g2) {
    // A null graph on either side makes the merge a no-op.
    if (g1 == null) {
	return;
    }
    if (g2 == null) {
	return;
    }
    // All vertices are copied first, by id, so each addEdge below finds both of its end vertices.
    for (Vertex v = g2.getFirstVertex(); v!=null; v = v.getNextVertex()) {
	g1.addVertex(v.getId(), v.getObject(), v.getFlags());
    }
    for (Vertex v = g2.getFirstVertex(); v!=null; v = v.getNextVertex()) {
	// Edges are walked through each vertex's in-edges, so each edge, which has one target, is
	// copied exactly once.
	for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
	    g1.addEdge(e.getSource().getId(), e.getTarget().getId(), e.getEdgeObject());
	}
    }
  }
  
    
  private void visitSubgraphNode(Vertex thisNode, Vector curSubgraphVertices) {
    // Recursive depth-first walk. Vector.contains is a linear scan, so the cost grows with the
    // square of the component's size. A self-loop resolves to this node, which is already present
    // and so is skipped.
    curSubgraphVertices.add(thisNode);
    for (Enumeration edges = nodeEdges(thisNode);
	 edges.hasMoreElements();) {
      Edge e = (Edge) edges.nextElement();
      Vertex nextNode = e.getTarget();
      if (nextNode == thisNode) {
          nextNode = e.getSource();
      }
      if (curSubgraphVertices.contains(nextNode)) {
      } else {
          visitSubgraphNode(nextNode, curSubgraphVertices);
      }
    } // for edges
}

  /*Returns an enum of the edges connected to the specified node, including directed edges into node and out of node. */
  private Enumeration nodeEdges(Vertex v) {
       // Both out edges and in edges.
      Vector<Edge> edges = new Vector<Edge>();
      // In-edges come before out-edges in the returned enumeration.
      for (Edge in=v.getFirstEdgeIn(); in!=null; in=in.getNextInEdge()) {
	  edges.addElement(in);
      }
      for (Edge out=v.getFirstEdgeOut();out!=null;out=out.getNextOutEdge()) {
	  edges.addElement(out);
      }
      return edges.elements();
  }


	static String intl(String text) {
		return _i18n.getstr(text);
	}

	static void msg(String line) {
		// Tags every log line with the module name; msgnoh below prints the line without the tag.
		System.out.println("OWLImportMod: " + line);
	}

    static void msgnoh(String line) {
      System.out.println(line);
    }
}
