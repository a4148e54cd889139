/*
 * Provides the Swing panel behind a search tool. Subclasses supply the query text and the
 * location, type and field restrictions, and this class turns them into index query strings,
 * starts a Search and shows its hits. startSearch builds a SearchSpec on the event dispatch thread
 * from generateQuery's local, server and web strings. resumeUpdates then schedules a task on a
 * shared daemon timer that asks active workers for updates and refreshes the status text until
 * none is active. Double-clicking a hit opens it on a background thread: resource hits go through
 * synchronous events that fetch a reader and show it in a window, and web hits go to an external
 * viewer. A popup menu switches the scroll pane between the hits table, a tree grouped by server
 * or by duplicate resource id, and a workers table.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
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

/**
 * State here is touched from the event dispatch thread, from the thread openResult starts for each
 * opened hit, and from the shared timer thread.
 */
public abstract class BaseSearch extends JPanel {
	/**
	 * The Search last built by startSearch. It is replaced on every new search and read by the
	 * timer task, the popup actions and showWorkers.
	 */
	public Search _currentSearch;
	public ResultTable _results;
	/**
	 * Starts as a fresh model, but it is reassigned to whatever model _results holds whenever a
	 * hit is opened or results are regrouped. updateStatus renames column 0 of whichever model it
	 * points to at that moment.
	 */
	public ResultTableModel _rtm;

	public Core _core;
	public Module _module;
	public I18N _i18n;
	/**
	 * Both values are copied as they are into each SearchSpec. A non-null _encodedCm makes the
	 * search type "CMap Search" instead of "Selection Search".
	 */
	public String _rootWebQuery;
	public String _encodedCm;
	/**
	 * Holds two cards named "hitsTable" and "workersTable". showHits and showWorkers switch
	 * between them by those exact names.
	 */
	public CardPanel displayPane;
	public JTable workersTable;

	/**
	 * startSearch replaces this with a fresh instance each time it reschedules, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask doRequestUpdates = new DoRequestUpdates();
	/**
	 * Static and created as a daemon, so one timer thread serves every instance and never keeps
	 * the JVM alive on its own.
	 */
	private static Timer heartbeatTimer = new Timer(true);

	// which search a query is generated for
	private final static int
		LOCAL = 0,
		SERVER = 1,
		WEB = 2;

	/**
	 * Both values are written only by updateStatus from the current search, and are used to build
	 * the status line.
	 */
	private long _elapsedTime;
	private int _totalFound;

	// for local fields
	private Hashtable _fieldTransTable;

	// menu items
	JPopupMenu _jpum;

	/**
	 * Stays null until sortByPlace or checkForDuplicates builds a tree view. sortByScore uses its
	 * non-null value to know it must swap the hits table back in.
	 */
	IdMapPanel _idmp = null;
	/**
	 * The viewport of this pane alternates between _results and _idmp. The card panel shows the
	 * pane itself.
	 */
	private JScrollPane _jsp = new JScrollPane();

	//-------------------------------------------------------------------------
	public abstract String getQuery();
	/**
	 * Subclass contract: getQuery feeds startSearch and the find step in openCMap. The search*
	 * flags are read into each SearchSpec. generateQuery calls setWeb(false) whenever type
	 * restrictions exist.
	 */
	public abstract boolean setLocal(boolean selected);
	public abstract boolean setPlaces(boolean selected);
	public abstract boolean setWeb(boolean selected);
	public abstract boolean searchLocal();
	public abstract boolean searchPlaces();
	public abstract boolean searchWeb();
	/**
	 * The restriction accessors are read by generateQuery every time it builds a query.
	 * getRestrictedLocations is called twice per query, once as folders and once as servers.
	 */
	public abstract boolean isSearchRestricted();
	public abstract Vector getRestrictedLocations();
	public abstract boolean isPlacesRestriction();
	public abstract boolean isMyCmapsRestriction();
	public abstract boolean isTypeRestricted();
	public abstract Vector getTypeRestrictions();
	public abstract boolean isFieldRestricted();
	public abstract Vector getFieldRestrictions();
	/**
	 * Maps a localized label shown in the UI to its index field name. An unknown label yields
	 * null, which string concatenation in generateQuery writes as the text "null".
	 */
	public String getExternalFieldLabel(String s){
		return (String) _fieldTransTable.get(s);
	}
	public abstract void setSearchMsg(String msg);
	public abstract void startProgress();
	public abstract void stopProgress();

	//--------------------------------------------------------------------------

	public BaseSearch(Core core, Module module) {
		_core = core;
		_module = module;
		// The translation table keys below are looked up through this I18N, so it must be set
		// before the table is filled.
		_i18n = ((SearchMod) SearchMod.getModule()).getI18N();

		// field translation table
		_fieldTransTable = new Hashtable();
		// The "all" label maps to an empty field name, so a field restriction on it produces a
		// term with nothing before the colon.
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
		_fieldTransTable.put(_i18n.getString("sProp"), "cmProp");

		workersTable = new JTable();
		// Hits, workers and the id-map tree all get their own MyMouseListener. That listener
		// accepts events only from those components.
		workersTable.addMouseListener(new MyMouseListener() );
		displayPane = new CardPanel();
		_results = new ResultTable();
		SearchResultDragGestureListener dragListener = new SearchResultDragGestureListener(_results);
		_results.setUpDrag(dragListener);
		_results.setShowGrid(false);
		_results.setFont(GeneralUtils.FONT_TAHOMA_11);
		_results.addMouseListener(new MyMouseListener() );
		// A tall fixed row height leaves room for the multi-line CellTextArea cells drawn by
		// CellAreaRenderer.
		_results.setRowHeight(80);
		_results.setDefaultRenderer(CellTextArea.class, new
				CellAreaRenderer());
		_rtm= new ResultTableModel(_i18n);
		_jsp.setColumnHeaderView(null);
		_jsp.setColumnHeader(null);
		_jsp.getViewport().setView(_results);
		_results.setBounds(0,0,449,0);
		// These card names must match the strings passed to displayPane.showCard in showHits and
		// showWorkers.
		displayPane.add(_jsp, "hitsTable");
		JScrollPane jsp2 = new JScrollPane(workersTable);
		displayPane.add(jsp2, "workersTable");

		// Item menu
		aActionListener aAL = new aActionListener();
		_jpum = new JPopupMenu();

		// aActionListener dispatches on the endings "place", "score", "duplicates" and "Workers"
		// of these texts. Renaming an item without changing that check leaves it with no action.
		JMenuItem jmi1 = new JMenuItem("Sort by place");
		jmi1.addActionListener(aAL);
		_jpum.add(jmi1);

		JMenuItem jmi2 = new JMenuItem("Sort by score");
		jmi2.addActionListener(aAL);
		_jpum.add(jmi2);

		JMenuItem jmi4 = new JMenuItem("Check for duplicates");
		jmi4.addActionListener(aAL);
		_jpum.add(jmi4);

		JMenuItem jmi = new JMenuItem("Show Workers");
		jmi.addActionListener(aAL);
		_jpum.add(jmi);

	}
	//-------------------------------------------------------------------------
	// Result table mouse listener
	public MyMouseListener generateMouseListener() {
	        return new MyMouseListener();
	}

	public class MyMouseListener extends MouseAdapter {
		/**
		 * A right click anywhere in the result views shows the popup. Only a left double-click
		 * goes on to open a hit, and only when it is on the hits table.
		 */
		public void mouseReleased(MouseEvent ev) {
			// mouse events
			Object o = ev.getSource();
			// This raw modifiers value is compared with 18 and 24 below to choose between showing
			// index data and opening the hit.
			int modifiers = ev.getModifiers();
			SearchResult sr = null;
			System.out.println("Modifiers are " + modifiers);
			// Events from any other component fall through to the final else and are ignored.
			if (o == _results || o == _idmp || o == workersTable || o == _idmp.getTree() ) {
				if (ev.getButton() == MouseEvent.BUTTON3) {
					_jpum.show(ev.getComponent(), ev.getX(), ev.getY());
					return;
				}
				// The empty then-branch lets only a left-button double-click continue; every other
				// click returns here.
				if (ev.getClickCount() == 2
                                        && ev.getButton() == MouseEvent.BUTTON1) {
				} else {
					return;
				}
                       // Only the hits table yields a result. Double-clicks on the tree or workers
                       // table leave sr null, so nothing opens.
                       if (o == _results) {
				int row = _results.getSelectedRow();
                                // The model is re-read here because showHits swaps in each
                                // search's own hits model.
                                _rtm = (ResultTableModel) _results.getModel();
                                sr = _rtm.getResult(row); // this is a SearchResult object
                        } 

			if (sr != null) {
                                // Is result a resource or web page result?
				if (sr instanceof ResourceSearchResult) {
					ResourceSearchResult rsr = (ResourceSearchResult) sr;
					// A hit whose three ids are all "0" has nothing to open, so it only beeps.
					if (rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0")) {
						Toolkit.getDefaultToolkit().beep();
					} else if (modifiers == 18 || modifiers == 24) {
						// show a frame with the indexing data
						IndexingDataFrame idf = new IndexingDataFrame();
						// Reached on a double-click whose modifiers equal 18 or 24. Instead of
						// opening the hit, this shows its stored index data and score, followed by
						// its concept resources.
						idf.titleLabel.setText("Indexing data for " + sr.getName());
						String s = ((ResourceSearchResult) sr)._indexData;
						StringBuffer sb1 = new StringBuffer(s);
						sb1.append("Score: " + sr.getScore() );
						// insert new lines to the string
						int ix, kx=0;
						// Inserts a newline before each "tokenized" found in the original string
						// s. kx counts newlines already inserted, to shift positions in sb1.
						// Example: with s "a tokenized b tokenized", ix is 2, so a newline goes in
						// at 2 and kx becomes 1. The next search finds 14, so the second newline
						// goes in at 15.
						String s2 = "tokenized";
						ix = s.indexOf(s2);
						// The test is ix > 0, so a match at index 0 is not split off and ends the
						// loop at once.
						while (ix > 0) {
							sb1.insert(ix+kx, "\n");
							kx++;
							ix = s.indexOf(s2,ix+kx+1);
						}
						sb1.append("\n\nConceptResources\n\n");
						// Each concept resource is appended on its own line using its toString
						// form.
						Vector vr = ((ResourceSearchResult) sr).getConceptResources();
						Enumeration e = vr.elements();
						while (e.hasMoreElements()) {
							sb1.append(e.nextElement()+"\n");
						}
						idf.textPane.setText(sb1.toString());
						idf.setVisible(true);
					} else {
						System.out.println("Opening the resource...");
						openResult(sr);
					}
                                } else {
					openResult(sr);
                                }
			}

			} else { // not from one of the result views
				return;
			}
		}
	}

	/**
	 * Runs on a new thread because the open methods post events and wait for replies. The progress
	 * dialog stays up for the whole open and is disposed afterwards.
	 */
	protected void openResult(final SearchResult sr){
		Thread worker = new Thread("Indexer-BaseSearch") {
                                public void run() {
                                    CoreProgressDialog cpd = new CoreProgressDialog("Opening Result",
                                                                                    "Opening "+ sr.getName()+" ...",
                                                                                    "",
                                                                                     1,
                                                                                     false, 0, 0, "Cancel",
                                                                                     true);
                                    cpd.showDialog(1, true);
                                    // Is result a resource or web page result or cbr result?
                                    if (sr instanceof ResourceSearchResult) {
	                                // Resource hits first, then web hits, then CBR hits. Any other
	                                // SearchResult subtype only shows and disposes the dialog.
	                                openRResult((ResourceSearchResult)sr, cpd);
                                        }
	                            else if (sr instanceof WebSearchResult) {
	                                    openWResult((WebSearchResult)sr, cpd);
	                            }
                                    else if (sr instanceof CBRSearchResult) {
                                            openCResult((CBRSearchResult)sr, cpd);
                                    }
                                    cpd.dispose();
                            }
		};
		worker.start();
	}

	/**
	 * Resource hits carry string server, place and resource ids, which openCMap turns into
	 * ObjectIds.
	 */
	protected void openRResult(ResourceSearchResult sr,
                                   CoreProgressDialog cpd) {
            openCMap(sr.getSid(),sr.getPid(),sr.getRid(),cpd);

	}

	/**
	 * Web hits are opened as text/html pages from their URL in an external viewer. A malformed URL
	 * or viewer error is only printed, and the worker thread still disposes the dialog.
	 */
	protected void openWResult(WebSearchResult wr, CoreProgressDialog cpd) {
		ExternalViewer ev = new ExternalViewer(_core);
		try {
			ev.getWindowWithDisplayedResource(new URL(wr.getUrl()),
              			  new ResourceInfo("web page","web page","you","web search",
                              new MIMEType("text","html")), cpd,
              			  "Web Result",null);
			
		}
		catch (MalformedURLException mue) {
			    System.out.println("Caught a malformed url exeception displaying search result "+mue);
		}
		catch (GenericXcp gxcp) {
       		    System.out.println("Caught a generic exeception displaying search result "+gxcp);
		}
	}

	protected void openCResult(CBRSearchResult wr, CoreProgressDialog cpd) {
	}
	/**
	 * Fetches a reader for the resource through a synchronous event. A project (folder) opens in a
	 * folder browser window; anything else is shown in a resource window. Concept map windows then
	 * get a find-all for the current query. Errors are printed and end the method without
	 * rethrowing.
	 */
	protected void openCMap(String sid, String pid, String rid,
                                CoreProgressDialog progressReporter)
	{
		try {
			System.out.println("           Opening " + sid + ", " +
						    pid + ", " + rid);
                        // The second character of an id beginning with S or C is replaced by ':'.
                        // For example "Sa12" becomes "S:12", mirroring generateQuery, which writes
                        // sid terms with ':' replaced by 'a'.
                        if (sid.startsWith("S")) {
			      sid = "S:" + sid.substring(2);
                        }
                        else if (sid.startsWith("C")) {
			      sid="C:" + sid.substring(2);
                        }
                        System.out.println("Changed to Opening " + sid+ ", "+pid+", "+rid);
			ObjectId sidObj = new ObjectId(sid);
			ObjectId pidObj = new ObjectId(pid);
			ObjectId ridObj = new ObjectId(rid);

                        ObjectId p = PrivServer.getPrivServer().getServerId();
                        
                         // A C-prefixed server id that differs from the local server's id is
                         // replaced by the local id, so the reader request goes to this machine.
                         if (sid.startsWith("C") && !sidObj.equals(p)) {
                                System.out.println("Server ID requested is " + sidObj.toString() +
                                                    " and this id is " + p.toString() +" resetting it. Probably means index needs to be rebuilt.");
                                sidObj = p;

                         }
                       
			// Get a resource reader 
			GetResourceReaderEvt getResReaderEvt = new GetResourceReaderEvt(_module, sidObj, pidObj,
                                                                            ridObj, "guest", "guest",
                                                                            progressReporter);

			// The same pattern is used three times in this method: post one event, expect one
			// reply of the given type, pass timeout -1, and read the reply right after go returns.
			EventSynchronizer synch = new EventSynchronizer(_core, _module);
			synch.addEventToPost(getResReaderEvt);
			synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			synch.go(0, 17);
			GetResourceReaderRepEvt getResReaderRepEvt =
				(GetResourceReaderRepEvt)synch.getReplyEvent();
			ResourceReader resReader = getResReaderRepEvt._resourceReader;
			// A null reader ends the open. The error dialog appears only when the reply also
			// carries an exception.
			if (resReader == null) {
				if (getResReaderRepEvt._exception != null) {
					JOptionPane.showMessageDialog(null,
                        			    	      "Error accessing resource");
					getResReaderRepEvt._exception.printStackTrace();
                                        System.out.println("code: " + getResReaderRepEvt._exception.getCode());
				}
				return;
			}
			// Show the resource; folders open in a folder browser window
                        if ((resReader.getResourceInfo()).getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                            // For a project, the folder browser is asked to open it. An exception
                            // in its reply is rethrown so the catch below prints it and returns.
                            try {
                                NewFolderBrowserWndEvt nfbEvt =
					new NewFolderBrowserWndEvt(_module, sidObj, pidObj,
                                                                   ridObj);
				EventSynchronizer synch2 =
					new EventSynchronizer(_core, _module);
				synch2.addEventToPost(nfbEvt);
				synch2.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
				synch2.setNrExpectedReplies(1);
				synch2.setTimeout(-1);
				synch2.go(0, 17);
				NewFolderBrowserWndRepEvt nfbRep =
					(NewFolderBrowserWndRepEvt)synch2.getReplyEvent();
				if (nfbRep._xcp != null) {
					throw nfbRep._xcp;
				}
			}
			catch (Exception ex) {
				System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
				ex.printStackTrace();
                                return;
			}
                        } else {
		
			// For non-folders, the reader goes directly to the viewer factory. _bSetVisible asks
			// for the window to be shown, and the progress dialog is passed along for reporting.
			try {
				ShowResourceInWnd_ResReaderEvt showResInWndEvt = new
				ShowResourceInWnd_ResReaderEvt(_module);
			showResInWndEvt.resReader = resReader;

			showResInWndEvt.viewHints = "FolderBrowser";
			showResInWndEvt.progressReporter = progressReporter;
			showResInWndEvt._bSetVisible = true;
			EventSynchronizer synch2 = new EventSynchronizer(_core, _module);
			synch2.addEventToPost(showResInWndEvt);
			synch2.addExpectedReplyEvent(new ResourceWndShownEvt());
			synch2.setNrExpectedReplies(1);
			synch2.setTimeout(-1);
			synch2.go(0, 17);
			ResourceWndShownEvt rwse = (ResourceWndShownEvt)synch2.getReplyEvent();
			// Only concept map windows get the find step. It waits three seconds, then runs
			// findAll on the component in focus with the panel's current query text.
			if(rwse.resWnd instanceof CMapComponentWndInterface) {
			     Thread.sleep(3000);	
				CMapComponent cmc = ((CMapComponentWndInterface)rwse.resWnd).getCMapComponentInFocus();
  			     FindToolMod.getFindToolMod().findAll(cmc,getQuery());
			  
			}

			}
		catch (Exception ex) {
			System.out.println("stack trace #1 in CMIndexSearch::openCMap");
			ex.printStackTrace();
                        return;
		}
                   }
                    
		} catch (Exception ex) {
			// Catches failures before the branches, such as building the ObjectIds or the reader
			// request, and prints them.
			System.out.println("stack trace #2 in CMIndexSearch::openResource");
			ex.printStackTrace();
		}
	}

	/**
	 * The trimmed query is read on the calling thread. Building the spec, starting the search and
	 * installing its hits model all happen later on the event dispatch thread.
	 */
	public void startSearch(final boolean addMethod) {
		final String query = getQuery().trim();
		repaint();
		Runnable buildAndStart = new Runnable() {
			public void run() {
				SearchSpec spec = new SearchSpec();
				// All three generateQuery calls run before searchWeb() is read. A type restriction
				// makes generateQuery call setWeb(false), and this order lets that reach
				// spec.searchWeb.
				spec.localQuery = generateQuery(query, LOCAL);
				spec.serverQuery = generateQuery(query, SERVER);
				spec.webQuery = generateQuery(query, WEB);
				spec.searchLocal = searchLocal();
				spec.searchServer = searchPlaces();
				spec.searchWeb = searchWeb();
				spec.rootWebQuery = _rootWebQuery;
				spec.encodedCm = _encodedCm;
				if (_encodedCm != null) {
					spec.wsSearchType = "CMap Search";
				}
				else {
					spec.wsSearchType = "Selection Search";
				}
				spec.restrictSelected = isSearchRestricted();
				spec.restrictedLocations = getRestrictedLocations();
				spec.typeRestrictSelected = isTypeRestricted();
				spec.typeRestrictions = getTypeRestrictions();
  				// The new Search replaces _currentSearch before resumeUpdates runs, so the timer
  				// polls the new search's workers.
  				_currentSearch = new Search(spec);
				_currentSearch.start();
				resumeUpdates();
				showHits(_currentSearch);
			}
		};
		Runnable search = new Runnable() {
			public void run() {
				// The extra thread only posts buildAndStart with invokeLater and then ends.
				EventQueue.invokeLater(buildAndStart);
			}
		};
		Thread t = new Thread(search, "Start search");
		t.start();
	}

	/**
	 * Escapes '+' and '-' with a backslash unless they start the query or follow a space, so only
	 * operators at the start of a word keep their meaning. Example: "co-op +x" becomes "co\-op
	 * +x".
	 */
	public String escapeSpecialCharacters(String query) {
		char[] specialChars = new char[] {'+', '-'};
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < query.length(); i++) {
			for (int j = 0; j < specialChars.length; j++) {
				if ((query.charAt(i) == specialChars[j]) && (i > 0) && (query.charAt(i - 1) != ' ')) {
					// if character occurs in word other than at beginning of query, escape it
					sb.append("\\");
				}
			}
			sb.append(query.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Only trims. generateQuery calls this one, not addExplicitAnd2.
	 */
	public String addExplicitAnd(String s) {
		return s.trim();

	}
	/**
	 * Rewrites spaces between words into explicit operators. "cat dog" becomes "cat AND dog", "cat
	 * or dog" becomes "cat OR dog", and quoted text is copied unchanged. With an unclosed quote,
	 * nextToken runs out of tokens and throws NoSuchElementException.
	 */
	public String addExplicitAnd2(String s) {
	    String t = "";
	    String next = null;
	    String newtoken = null;
	    s = s.trim();

	    //Handles quoted and non quoted strings.
	    //Adds AND if space is between two tokens and there isn't a operator between.
	    //Removes spaces around AND, OR
	    //Doesn't remove spaces around +,-
	    StringTokenizer st = new StringTokenizer(s," \"",true);
	    // The loop continues while tokens remain or a look-ahead token is still held in next after
	    // the space branch.
	    while (st.hasMoreTokens() ||   ((!st.hasMoreTokens()) && (next != null) ) ) {
	        if (next == null) {

	         newtoken = st.nextToken();

			}
	        else {

	            newtoken = next;
	            next = null;
	        }
	        // Copies tokens through to the closing quote. Spaces inside quotes are never turned
	        // into AND.
	        if (newtoken.equals("\"")) {

	            // copy the quoted part unchanged
	            t= t + newtoken;
	            String stemp = null;
	            do
	            {
	                stemp = st.nextToken();
	                t=t+stemp;

	            }  while (!(stemp.equals("\"")));

	        }
	        else if (newtoken.equals(" ")) {
	            // Skips runs of spaces and keeps the first real token in next. The next iteration
	            // then processes that token instead of reading a new one.
	            next = st.nextToken();
                while (next.equals(" ")) { next = st.nextToken(); }
	            // A user-typed and/or is upper-cased and surrounded by single spaces instead of
	            // having AND inserted.
	            if (next.equalsIgnoreCase("AND") || next.equalsIgnoreCase("OR"))
	            {

	                // Add space if it is an OR or an AND (without spaces).

	                t = t + " " + next.toUpperCase() + " ";

	              //Now eat any spaces
	                next = st.nextToken();
	                // Consumes spaces after the operator, so the word that follows is held in next
	                // for the next iteration.
	                while (next != null && next.equals(" ")) { next = st.nextToken(); }

	            } else {
	            	//Default operator is AND if there is white space inbetween.
					t = t + " AND ";

	            }

	        }
	        else {

	            //otherwise just add things to the new string.
	            t = t + newtoken;

	        }
	    }
	    System.out.println("Explict ANDED querystring is " + t);
	    return t;

	}
	/**
	 * Both helpers return their argument. In generateQuery, folder i and server i therefore come
	 * from element i of the two getRestrictedLocations results.
	 */
	private Vector getFolders(Vector locations){
		return locations;
	}
	private Vector getServers(Vector locations){
		return locations;
	}
	/**
	 * Builds the index query for one target. Web gets the trimmed text. Local and server get "+("
	 * plus the query, optional field and type clauses, and an optional folder clause. Example with
	 * no restrictions: "cat dog" becomes "+((cat dog))". With Title and Concept field restrictions
	 * it becomes "+(title:(cat dog) OR concepts:(cat dog))". A "*" query skips the wrapper, so
	 * only restriction clauses remain.
	 */
	public String generateQuery(String query, int whichSearch) {
		int added = 0;
		// return empty query if empty string,
		if (query.equals("")) return query;
		// indicate that it is the special OnlyCriteria query,
		if (query.equals("*")) added = 1;
		// Web queries get no escaping or restriction clauses, and this return comes before the
		// setWeb(false) call below.
		if (whichSearch == WEB) {
			System.out.println("Generated Query for Web is "+query.trim());
			return query.trim();
		}
		// The query must not be blank after trimming, because charAt(0) below needs a character.
		// startSearch passes it already trimmed.
		String newQuery = addExplicitAnd(query.trim());
		// put parentheses around all queries so we can prepend other restrictions and assure their application
		// but don't have parens around - if a quoted query
		String escQuery = escapeSpecialCharacters(newQuery);
		// A query quoted at both ends is not wrapped in parentheses. "*" is not wrapped either.
		// Everything else is wrapped so the field labels below apply to the whole query.
		if (added == 0  && !( (newQuery.charAt(0) == '"') && (newQuery.charAt(newQuery.length() - 1) == '"') )) escQuery = "(" + escQuery + ")";

		// start with base query
		Vector typeRestricts = getTypeRestrictions();
                Vector fieldRestricts = getFieldRestrictions();
		Vector folders = getFolders(getRestrictedLocations());
		Vector servers = getServers(getRestrictedLocations());

		StringBuffer sb = new StringBuffer();
		// add plus sign on front to indicate a required term
		if (added == 0) sb.append("+(");
		// add field restrictions
	        if (fieldRestricts.size()>0) {
		    // For "*", nothing has been appended yet, so field restrictions make the method return
		    // an empty query.
		    if (added == 1) return sb.toString();
		    System.out.println("There are " + fieldRestricts.size() +" field restrictions.");
		    for (int i=0; i < fieldRestricts.size(); i++) {
                        String fieldName = (String) fieldRestricts.get(i);
			String label = getExternalFieldLabel(fieldName);
			// Each field restriction repeats the whole escaped query under that field, joined with
			// OR.
			if (i == 0 ) sb.append(label+":"+escQuery);
                        else sb.append(" OR "+label+":"+escQuery);
		    }
	        } else {
		    System.out.println("There are no field restrictions.");
		    if (added == 0){
                        sb.append(escQuery);
                    }
	        }
		// Closes the "+(" opened for ordinary queries. A "*" query opened nothing, so nothing is
		// closed.
		if (added == 0){
		     sb.append(")");
		}

		// add type restrictions
		if (typeRestricts.size() > 0) {
			// Changes the subclass's web setting as a side effect of building a local or server
			// query.
			setWeb(false); // no web search with type restrictions
			if (added == 0) sb.append(" AND ");
			sb.append("+(");
			System.out.println("There are " + typeRestricts.size() +" type restrictions.");
			for (int i=0; i < typeRestricts.size(); i++) {
				String label = getExternalFieldLabel((String)typeRestricts.get(i));
				// Each type is written as a term "label:x" on its type field, joined with OR
				// inside a required group. For a "*" query this group is the whole query, for
				// example "+(image:x)".
				if (i == 0) sb.append(label+":x");
				else sb.append(" OR "+label+":x");
			}
			sb.append(")");
		} else {
			System.out.println("There are no type restrictions.");
		}

		// add place restrictions
		if (folders.size() > 0 && isSearchRestricted()){
			//are we considering places in search
			if (!isPlacesRestriction() && whichSearch == SERVER){
				// When places are not part of the restriction, the server query goes out without
				// any folder clause.
				System.out.println("Server query is "+sb.toString());
				return sb.toString();
			}
			// Likewise, the local query skips folder clauses unless the "my cmaps" restriction is
			// on.
			if (!isMyCmapsRestriction() && whichSearch == LOCAL){
				System.out.println("Server query is "+sb.toString());
				return sb.toString();
			}
			// Each location adds a pair of parent folder and server id terms, and the pairs are
			// joined with OR into one required group.
			sb.append(" AND +(");
			System.out.println("There are " + folders.size() +" folder restrictions.");
			for(int i = 0; i < folders.size(); i++) {
				String folderID = (String)folders.get(i);
				String idx= (String)servers.get(i);
                                // The sid term is written with ':' replaced by 'a'. openCMap turns
                                // the second character of a stored sid back into ':'.
                                idx = idx.replace(':','a');
				if (i == 0) sb.append("(parents:"+folderID+" AND sid:"+idx+" )");
				else sb.append(" OR (parents:"+folderID+" AND sid:"+idx+" )");
			}
			sb.append(")");
		} else {
			System.out.println("There are no folder restrictions.");
		}
			
		return sb.toString();
	}

	/**
	 * Stops the timer polling before stopping the search, so no update requests reach the stopping
	 * workers.
	 */
	public void stopSearch(Search currentSearch) {
		if (currentSearch != null) {
			System.out.println("Stopping Search");
			suspendUpdates();
			currentSearch.stop();
		}
	}

	/**
	 * When _results is still null, this waits half a second once. It then installs the search's
	 * own hits model into the table and shows the hits card.
	 */
	public void showHits(Search currentSearch) {
            if (_results == null) {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException iexcp) {}
            }
            if (currentSearch != null) {
                _results.setModel(currentSearch.getHitsTableModel());
                displayPane.showCard("hitsTable");
            }   
	}

	/**
	 * Cancels the polling task and clears every worker's update flag. A task run already in
	 * progress then finds nothing to request.
	 */
	private void suspendUpdates() {
		if (_currentSearch != null) {
			// Tell the timer to suspend itself
			doRequestUpdates.cancel();
			// Unmark all the workers so the timer won't do much if it runs ...
			ListIterator lit = _currentSearch.getWorkers().listIterator();
			while (lit.hasNext()) {
				GenericSearchWorker worker = (GenericSearchWorker)lit.next();
				worker.setUpdateNeeded(false);
			}
		}
	}

	/**
	 * Schedules polling when a worker has status 0 or 1, treated as active: first after 500 ms,
	 * then every 1000 ms. The running task is cancelled first so two tasks never poll at once.
	 */
	private void resumeUpdates() {
		if (_currentSearch != null) {
			// Iterate thru workers and see if we should enable the timer
			ListIterator lit = _currentSearch.getWorkers().listIterator();
			while (lit.hasNext()) {
				GenericSearchWorker worker = (GenericSearchWorker)lit.next();
				switch (worker.getStatus()) {
				case 0:
				case 1:
					// One worker is active, enable the timer and return
					doRequestUpdates.cancel();
					doRequestUpdates = new DoRequestUpdates();
					heartbeatTimer.schedule(doRequestUpdates, 500, 1000);
					return;
				}
			}
		}
		// Reached only when no worker is active or there is no search; the panel is just
		// repainted.
		repaint();
	}

	/**
	 * Runs on the shared timer thread. It asks every active worker for an update and cancels
	 * itself once no worker is active.
	 */
	private class DoRequestUpdates extends TimerTask
	{
		public void run() {
			boolean areWorkersDone = true;
			if (_currentSearch != null) {
				ListIterator lit = _currentSearch.getWorkers().listIterator();
				while (lit.hasNext()) {
					GenericSearchWorker worker = (GenericSearchWorker)lit.next();
					switch (worker.getStatus()) {
					case 0:
					case 1:
						// worker still active, request an update
						worker.setUpdateNeeded(true);
						areWorkersDone = false;
						break;
					}
					// Called once per worker on each tick, so the status text is refreshed as many
					// times as there are workers.
					updateStatus();
				}
			}
			// Also true when there is no current search, so the task stops itself in that case as
			// well.
			if (areWorkersDone) {
				System.out.println("Canceling Search");
				stopProgress();
				cancel();
			}
		}
	}

	/**
	 * Rebuilds the status from the hit count and elapsed time. For example, 42 hits after 2500 ms
	 * gives the searchTotalFound text, " 42", the searchElapsedTime text, then "2.5s". The status
	 * is shown both as the header of column 0 and through setSearchMsg.
	 */
	private void updateStatus() {
		_elapsedTime = _currentSearch.getElapsedTime();
		_totalFound = _currentSearch.getHitsTableModel().getRowCount();
		String status = _i18n.getString("searchTotalFound") + " " +
			_totalFound + _i18n.getString("searchElapsedTime") +
			(double)_elapsedTime / 1000 + "s";
		_rtm.setColumnName(0,status);
		setSearchMsg(status);
		repaint();
		// The progress indicator is stopped here when the search reports it is finished, and also
		// by DoRequestUpdates when no worker is active.
		if (_currentSearch.isFinished()) {
			System.out.println(status);
			stopProgress();
		} else {
                        System.out.println("Current search is not finished");
                }
	}

	/**
	 * Ends the whole JVM, not just this panel.
	 */
	public void quit() {
		System.exit(0);
	}

	/**
	 * Shows the per-worker table for the given search. It does nothing when no search has run.
	 */
	private void showWorkers(Search s)
        {
            if (s != null) {
                workersTable.setModel(s.getWorkersTableModel());
                displayPane.showCard("workersTable");
	    }   
	}
	/**
	 * Picks the action from the ending of the clicked item's text, matching the labels set in the
	 * constructor.
	 */
	class aActionListener implements ActionListener{
		public void actionPerformed (ActionEvent aae) {
			Object o = aae.getSource();
			if ((o != null) && (o instanceof JMenuItem)) {
				JMenuItem jmi = (JMenuItem)o;
				String s = jmi.getText();
				if (s.endsWith("place")) { sortByPlace(); }
				else if (s.endsWith("score")) { sortByScore(); }
				else if (s.endsWith("duplicates")) { checkForDuplicates(); }
				else if (s.endsWith("Workers")) { showWorkers(_currentSearch); }
			} else { return; }
		}
	}

	/**
	 * Groups the current hits by server name, resource and web hits alike, and shows the groups as
	 * a tree in place of the table. Hits whose ids are all "0" and other result types are skipped.
	 */
	public void sortByPlace()
        {
            System.out.println("Sorting by place");
            _rtm = (ResultTableModel) _results.getModel();
            Hashtable h = new Hashtable();
            for (int i = 0; i < _rtm.getRowCount(); i++)
            {
                SearchResult sRes = _rtm.getResult(i);
                if (sRes instanceof ResourceSearchResult)
                {
                    ResourceSearchResult rsRes = (ResourceSearchResult) sRes;
                    if (rsRes.getSid().equals("0") && rsRes.getPid().equals("0") &&
                        rsRes.getRid().equals("0"))
                    {
                        System.out.println("Resource ID is 0 for row " + i);
                    }
                    else
                    {
                        // Hashtable gives no order, so the order of servers in the tree follows
                        // the table's hashing, not the hit order.
                        Object o = h.get(rsRes.getServer());
                        Vector v;
                        if (o != null )
                        {
                            v = (Vector) o;
                            v.add(rsRes);
                        }
                        else
                        {
                            v = new Vector();
                            v.add(rsRes);
                        }
                        h.put(rsRes.getServer(), v);
                    }
                }
                else if (sRes instanceof WebSearchResult)
                {
                    WebSearchResult rsRes = (WebSearchResult) sRes;
                    Object o = h.get(rsRes.getServer());
                    Vector v;
                    if (o != null)
                    {
                        v = (Vector) o;
                        v.add(rsRes);
                    }
                    else
                    {
                        v = new Vector();
                        v.add(rsRes);
                    }
                    h.put(rsRes.getServer(), v);
                }
                else
                {
                    System.out.println("Not checking duplicates on non-resource results");
                }
            }
            // showIdMap builds a panel and installs it in the viewport. The lines below build a
            // second panel from the same map and install that one too, leaving it in _idmp.
            showIdMap(h, "Sorting results by Server");
            IdMap idmap = new IdMap(h,"Sorting results by Server");
            _idmp = new IdMapPanel(idmap);
            _idmp.getTree().addMouseListener(new MyMouseListener() );
            _idmp.addMouseListener(new MyMouseListener() );
            _jsp.getViewport().add(_idmp);
            _idmp.setBounds(0,0,449,0);
            _idmp.setVisible(true);
            _idmp.invalidate();
            _jsp.getViewport().setViewPosition(new Point(0,0));
        }

        /**
         * Replaces the hits table in the viewport with a tree over the map, wiring the shared
         * mouse listener on both the panel and its tree.
         */
        public void showIdMap(Hashtable h, String title)
        {
            IdMap idmap = new IdMap(h,title);
            _idmp = new IdMapPanel(idmap);
            _idmp.getTree().addMouseListener(new MyMouseListener() );
            _idmp.addMouseListener(new MyMouseListener() );
            _jsp.remove(_results);
            _jsp.getViewport().add(_idmp);
            _idmp.setBounds(0,0,449,0);
            _idmp.setVisible(true);
            _idmp.invalidate();
            _jsp.getViewport().setViewPosition(new Point(0,0));
        }

	/**
	 * Reinstalls the search's hits model and puts the table back in the viewport when a tree view
	 * was shown.
	 */
	public void sortByScore()
	{
 		System.out.println("Sorting by score");
		showHits(_currentSearch);
		if (_idmp != null) {
			_jsp.remove(_idmp);
			_jsp.getViewport().add(_results);
		}
		_results.setBounds(0,0,449,0);
		_results.invalidate();
		_jsp.getViewport().setViewPosition(new Point(0,0));
	}

        /**
         * Groups the row numbers of resource hits by resource id and then keeps only ids seen more
         * than once. dupes counts the extra rows: an id appearing three times adds 2. Matching is
         * on the resource id alone, whatever the server.
         */
        public void checkForDuplicates()
        {
            System.out.println("Checking for duplicates in result set");
            _rtm = (ResultTableModel) _results.getModel();
            Hashtable h = new Hashtable();
            int dupes = 0;
            for (int i = 0; i < _rtm.getRowCount(); i++)
            {
                SearchResult sRes = _rtm.getResult(i);
                if (sRes instanceof ResourceSearchResult)
                {
                    ResourceSearchResult rsRes = (ResourceSearchResult) sRes;
                    if (rsRes.getSid().equals("0") &&
                        rsRes.getPid().equals("0") &&
                        rsRes.getRid().equals("0"))
                    {
                        System.out.println("Resource ID is 0 for row " + i);
                    }
                    else
                    {
                        // Row indexes are stored as strings, one per matching row, in table order.
                        Object o = h.get(rsRes.getRid());
                        Vector v;
                        if (o != null )
                        {
                            System.out.println("Found a duplicate");
                            dupes += 1;
                            v = (Vector) o;
                            v.add(Integer.toString(i));
                        }
                        else
                        {
                            v = new Vector();
                            v.add(Integer.toString(i));
                        }
                        h.put(rsRes.getRid(), v);
                    }
                } else {
                    System.out.println("Not checking duplicates on non-resource results");
                }
            }
            // drop the entries that are not duplicated
            Enumeration keys = h.keys();
            // Removing entries during this loop does not throw, because Hashtable's keys()
            // Enumeration is not fail-fast.
            while (keys.hasMoreElements())
            {
                String s = (String) keys.nextElement();
                Vector v = (Vector) h.get(s);
                System.out.println("Size of vec is " + v.size() );
                if (v.size() <= 1)
                {
                    h.remove(s);
                }
            }
            showIdMap(h, "Duplicate Resoruces");
            System.out.println("There were " + dupes + " duplicate records.");
	}

	/**
	 * Expects each cell value to be a CellTextArea and returns that component itself, recoloured,
	 * instead of this renderer.
	 */
	public static class CellAreaRenderer extends DefaultTableCellRenderer {

        	public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

	                // Table colours are used only when the cell is neither selected nor focused. A
	                // focused cell gets selection colours even when it is not selected.
	                if(isSelected==false && hasFocus==false) {
                        (((CellTextArea)value)).setForeground(table.getForeground());
                        (((CellTextArea)value)).setBackground(table.getBackground());
                    }
                else {
                	(((CellTextArea)value)).setForeground(table.getSelectionForeground());
                    (((CellTextArea)value)).setBackground(table.getSelectionBackground());
                    }

        	    return ((CellTextArea)value);
            }
        }
}
