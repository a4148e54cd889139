/*
 * Shows a pop-up list of linking-phrase suggestions while a linking phrase in a concept map is
 * being edited, and rewrites that phrase's label when a suggestion is picked. Each map window gets
 * its own suggestion list. The list is built from a default set plus the labels already in that
 * map when the window is shown, and is loaded into the one shared box when the window is
 * activated. A start-edit event on a linking phrase records the node and action id, and key events
 * then drive the box. Selecting or choosing a suggestion posts a text-modify event that carries
 * the same action id. A stop-edit or deselect event hides the box and clears the node.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapComponent;

public class LPSuggesterModHelper implements SuggestionListener {

	private Core _core;

	private Module _module;

	private SuggestionBox _suggestionBox;

	private HashSet _defaultSuggestions;

	/**
	 * Suggestion lists keyed by the window object from the shown event; a window's entry is
	 * removed when that window closes.
	 */
	private Hashtable _suggestions;

	/**
	 * The active window's list, which is the same Vector stored in _suggestions, so labels
	 * appended here stay with that window.
	 */
	private Vector _currentSuggestions;

	/**
	 * The linking phrase being edited; while it is null, the key handlers and the suggestion
	 * callbacks do nothing.
	 */
	private GraphicalNode _currentSelectedGNode = null;

	/**
	 * Action id taken from the start-edit event and copied into every modify event posted during
	 * that edit.
	 */
	private ObjectId _actionId = null;

	private CMapComponent _cmapComp = null;

	private final static String LP_SUGGESTIONS = "lpSuggestions.txt";

	/**
	 * Compared with "individual" by calling equals on it in suggestionChosen, so setType has to
	 * run before a suggestion is chosen.
	 */
	private String _type = null;

	public LPSuggesterModHelper(Core core, Module module) {
		_core = core;
		_module = module;
		_suggestions = new Hashtable(31);
		_defaultSuggestions = getDefaultSuggestions();
		_suggestionBox = new SuggestionBox();
		_suggestionBox.addSuggestionListener(this);
	}

	/**
	 * Uses the given set as the defaults instead of reading the resource file, and seeds the box
	 * with it in the set's iteration order.
	 */
	public LPSuggesterModHelper(Core core, Module module, HashSet suggestions) {
		_core = core;
		_module = module;
		_suggestions = new Hashtable(31);
		_defaultSuggestions = suggestions;
		Vector s = new Vector(suggestions);
		_suggestionBox = new SuggestionBox(s);
		_suggestionBox.addSuggestionListener(this);
	}

	/**
	 * Newline keystrokes are skipped; any other typed key scrolls the box to the node's label as
	 * it stands when this event is handled.
	 */
	public void cmapKeyTypedEvtHdlr(CMapKeyTypedEvt evt) {
		if (_currentSelectedGNode == null)
			return;
		if (evt._kevt.getKeyChar() == '\n')
			return;
		_suggestionBox.scrollTo(_currentSelectedGNode.getNodeLabel());
	}

	public void cmapKeyPressedEvtHdlr(CMapKeyPressedEvt evt) {
		if (_currentSelectedGNode == null) {
			return;
		}
		// Tab accepts the highlighted entry, and Up and Down move the highlight.
		if (evt._kevt.getKeyCode() == KeyEvent.VK_TAB) {
			_suggestionBox.selectCurrent();
		}
		if (evt._kevt.getKeyCode() == KeyEvent.VK_UP) {
			_suggestionBox.selectionUp();
		}
		if (evt._kevt.getKeyCode() == KeyEvent.VK_DOWN) {
			_suggestionBox.selectionDown();
		}
		// Every key except Escape and Tab repositions the box, Up and Down included, so the box
		// follows the node while its text changes.
		if (evt._kevt.getKeyCode() != KeyEvent.VK_ESCAPE && evt._kevt.getKeyCode() != KeyEvent.VK_TAB)
			_suggestionBox.resetLocation();
	}

	/**
	 * Only the node whose edit opened the box is handled. Its finished label is appended to the
	 * active list unless it is already there, so later edits in that map offer it.
	 */
	public void cmapStopTextNodeEvtsHdlr(CMapStopTextEditNodeEvt evt) {
		if (!evt._ge.equals(_currentSelectedGNode))
			return;
		_suggestionBox.hideAndDispose();
		String label = _currentSelectedGNode.getNodeLabel();
		if (_currentSuggestions != null && !_currentSuggestions.contains(label))
			_currentSuggestions.addElement(label);
		_currentSelectedGNode = null;
		_actionId = null;
	}

	public void cmapStartTextNodeEvtHdlr(CMapStartTextEditNodeEvt evt) {
		// Only linking phrases get the box; starting to edit any other node leaves all state
		// untouched.
		if (evt._ge instanceof GraphicalLinkingPhrase) {
			showBoxAtNode(evt);
			return;
		}

		return;
	}

	public void showBoxAtNode(CMapStartTextEditNodeEvt evt) {
		_currentSelectedGNode = (GraphicalNode) evt._ge;
		_actionId = evt._actionId;
		// The cast requires the event's component to sit inside a CMapWnd.
		_suggestionBox.show((CMapWnd) evt._cmapComp.getContainingCoreWnd(), _currentSelectedGNode);
	}

	public void cmapEntityLocationModifiedEvtHdlr(CMapEntityLocationModifiedEvt evt) {
		if (evt._ge == null)
			return;
		if (!evt._ge.equals(_currentSelectedGNode))
			return;
		_suggestionBox.resetLocation();
	}

	public void cmapDeselectEntityEvtHdlr(CMapDeselectEntityEvt evt) {
		if (_currentSelectedGNode == null) {
			return;
		}
		// Unlike stop-edit, this keeps _actionId and does not record the label.
		_suggestionBox.hideAndDispose();
		_currentSelectedGNode = null;
	}

	public void resourceWndShownEvtHdlr(ResourceWndShownEvt evt) {
		if (!(evt.resWnd instanceof CMapWnd))
			return;
		// Builds this window's list: the defaults first, then each distinct linking-phrase label
		// of the focused map. For example, defaults {is a} and map phrases "has", "has" give [is
		// a, has].
		ConceptMap cmap = ((CMapWnd) evt.resWnd).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef(); 
		Enumeration lp = cmap.getLinkingPhraseRefs();
		Vector suggestions = new Vector(_defaultSuggestions);
		if (lp.hasMoreElements()) {
			while (lp.hasMoreElements()) {
				String label = ((LinkingPhrase) lp.nextElement()).getLabel();
				if (suggestions.contains(label))
					continue;
				suggestions.addElement(label);
			}
		}
		_suggestions.put(evt.resWnd, suggestions);
		_suggestionBox.addAllSuggestions(suggestions);
		_currentSuggestions = suggestions;
	}

	/**
	 * Assumes the activated window is a CMapWnd. The box is emptied first, so a window with no
	 * stored list shows nothing; otherwise the list is pruned against the map's current phrases
	 * before it is loaded.
	 */
	public void cmapWndActivatedEvtHdlr(WndActivatedEvt evt) {
		CMapWnd cmapWnd = (CMapWnd) evt._coreWnd;
		_cmapComp = cmapWnd.getCMapComponentInFocus(); 
		_currentSuggestions = (Vector) _suggestions.get(cmapWnd);
		_suggestionBox.clearSuggestions();
		if (_currentSuggestions == null)
			return;
		cleanupSuggestions(_currentSuggestions, _cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
		_suggestionBox.addAllSuggestions(_currentSuggestions);
	}

	public void cmapWndClosedEvtHdlr(WndClosedEvt evt) {
		// Clears the current list and component whichever window closed, not only the active one.
		_suggestions.remove(evt._coreWnd);
		_cmapComp = null;
		_currentSuggestions = null;
	}

	/**
	 * Posts the rewritten label for the edited node but leaves the box open; errors from posting
	 * are printed rather than thrown.
	 */
	public void suggestionSelected(String selectedSuggestion) {
		if (_currentSelectedGNode == null)
			return;
		if (selectedSuggestion == null)
			return;
		String newLabel = getNewLabel(selectedSuggestion);
		CMapModifyConceptTextEvt editEvt = new CMapModifyConceptTextEvt(_module);
		editEvt._actionId = _actionId;
		editEvt._cmapComp = _cmapComp;
		editEvt._ge = _currentSelectedGNode;
		editEvt._text = newLabel;
		try {
			_core.postModuleEvt(editEvt);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public Core get_core() {
		return _core;
	}

	public void set_core(Core _core) {
		this._core = _core;
	}

	public CMapComponent getCmapComp() {
		return _cmapComp;
	}

	public void setCmapComp(CMapComponent comp) {
		_cmapComp = comp;
	}

	/**
	 * Differs from suggestionSelected by hiding the box and returning focus to the map before
	 * posting. Then, when the type is "individual", every graphical view of the node gets the
	 * individual style.
	 */
	public void suggestionChosen(String selectedSuggestion) {
		if (_currentSelectedGNode == null)
			return;
		if (selectedSuggestion == null)
			return;
		_suggestionBox.hideAndDispose();
		String newLabel = getNewLabel(selectedSuggestion);
		CMapModifyConceptTextEvt editEvt = new CMapModifyConceptTextEvt(_module);
		editEvt._actionId = _actionId;
		editEvt._cmapComp = _cmapComp;
		editEvt._ge = _currentSelectedGNode;
		editEvt._text = newLabel;
		_cmapComp.requestFocus();
		try {
			_core.postModuleEvt(editEvt);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		if (_type.equals("individual")) {
			changeStyle(_currentSelectedGNode.getNodeRef(), CodeStyles.getIndividualNodeStyles());
		}
	}

	/**
	 * For a linking phrase, marks the node at the far end of each outgoing connection as
	 * "literal", restyles it and posts a repaint of the whole map; other node types are ignored.
	 * Each connection is checked in both directions, since the phrase may be its first or its
	 * second node.
	 */
	private void changeChildrenToLiterals(GraphicalNode gn, ObjectId changeLpActionId) {
		Vector nodeChanged = new Vector();
		if (gn instanceof GraphicalLinkingPhrase) {
			LinkingPhrase lp = ((GraphicalLinkingPhrase) gn).getLinkingPhraseRef();
			Enumeration conns = lp.getOutgoingConnectionRefs();
			while (conns.hasMoreElements()) {
				Connection conn = (Connection) conns.nextElement();
				if (conn.getFirstNodeRef().equals(lp)) {
					conn.getSecondNodeRef().put("node_type", "literal");
					changeStyle(conn.getSecondNodeRef(), CodeStyles.getLiteralNodeStyles());
					nodeChanged.add(conn.getSecondNodeRef());
				} else if (conn.getSecondNodeRef().equals(lp)) {
					conn.getFirstNodeRef().put("node_type", "literal");
					changeStyle(conn.getFirstNodeRef(), CodeStyles.getLiteralNodeStyles());
					nodeChanged.add(conn.getFirstNodeRef());
				}

			}
			CMapRepaintAllEntitiesEvt repaint = new CMapRepaintAllEntitiesEvt(_module);
			repaint._cmapComp = _cmapComp;
			try {
				_core.postModuleEvt(repaint);
			}
			catch (Exception e) {
				System.out.println("stack trace in LPSuggesterModHelper::changeChildrenToLiterals");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the sheet on every graphical view of the node, so each window showing it changes
	 * together.
	 */
	private void changeStyle(Node n, StyleSheet ss) {
		Enumeration gRefs = n.getGraphicalRepRefs();
		while (gRefs.hasMoreElements()) {
			((GraphicalNode) gRefs.nextElement()).setStyleSheet(ss);
		}
	}

	/**
	 * Splits the old label at newlines into up to three parts and rebuilds it around the
	 * suggestion, whose line count comes from the three is...LineLabel checks. For example, the
	 * old label "????" with "at least" gives "<property>", then "\nat least", then "\n<n>", so
	 * "<property>\nat least\n<n>". A suggestion that is in none of the lists replaces the whole
	 * label.
	 */
	private String getNewLabel(String selectedSuggestion) {
		String oldLabel = _currentSelectedGNode.getNodeLabel();
		int oldLenth = oldLabel.length();
		int firstBreak = oldLabel.indexOf("\n");
		int lastBreak = oldLabel.lastIndexOf("\n");
		int lastBreakAdjustor = 0;
		String line1 = "";
		String line2 = "";
		String line3 = "";
		if (firstBreak < 0)
			line1 = oldLabel;
		else {
			line1 = oldLabel.substring(0, firstBreak);
			if (lastBreak > firstBreak) {
				line2 = oldLabel.substring(firstBreak + 1, lastBreak);
				int secondBreak = line2.indexOf("\n");
				// With four or more lines, the extra middle line joins line1 for a three-line
				// suggestion. For a two-line suggestion it moves into line3 instead, and
				// lastBreakAdjustor records that line3 has to be kept.
				if (secondBreak > 0 && isThreeLineLabel(selectedSuggestion)) {
					line1 = line1 + "\n" + line2.substring(0, secondBreak);
					line2 = line2.substring(secondBreak + 1);
				}
				line3 = oldLabel.substring(lastBreak + 1);
				if (secondBreak > 0 && isTwoLineLabel(selectedSuggestion)) {
					line3 = line2.substring(secondBreak + 1) + "\n" + line3;
					line2 = line2.substring(0, secondBreak);
					lastBreakAdjustor = 1;
				}
			} else
				line2 = oldLabel.substring(firstBreak + 1);
		}

		if (isThreeLineLabel(selectedSuggestion)) {
			if (isTwoLineLabel(line2))
				line1 = line1 + "\n" + line2;
			if (isOneLineLabel(line1))
				line1 = "<property>";
			line2 = "\n" + selectedSuggestion;
			if (line3.equals(""))
				line3 = "\n<n>";
			else
				line3 = "\n" + line3;
		} else if (isTwoLineLabel(selectedSuggestion)) {
			// For example, "p\nat least\n3" with "must be" gives "p\nmust be": the third line is
			// dropped unless lastBreakAdjustor was set, while "is a" as line1 becomes the
			// "<property>" placeholder.
			if (isOneLineLabel(line1)) {
				line1 = "<property>";
			}
			line2 = "\n" + selectedSuggestion;
			if (lastBreakAdjustor != 0)
				line3 = "\n" + line3;
			else
				line3 = "";
		} else {
			line1 = selectedSuggestion;
			line2 = "";
			line3 = "";

		}
		return line1 + line2 + line3;
	}

	/**
	 * Matches are exact and case-sensitive, so a label with extra spacing or line breaks matches
	 * none of them.
	 */
	private boolean isOneLineLabel(String label) {
		return label.equals("????") || label.equals("are") || label.equals("is a") || label.equals("exact opposite of")
				|| label.equals("different from");
	}

	private boolean isTwoLineLabel(String label) {
		return label.equals("must be") || label.equals("must be exactly") || label.equals("can be")
				|| label.equals("(>>=)") || label.equals("(=<<)") || label.equals("(<=>)") || label.equals("(=>=>)")
				|| label.equals("(ObjectProperty)") || label.equals("(DataTypeProperty)")
				|| label.equals("cannot be");
	}

	private boolean isThreeLineLabel(String label) {
		return label.equals("at least") || label.equals("at most") || label.equals("exactly");
	}

	public GraphicalNode getCurrentSelectedGNode() {
		return _currentSelectedGNode;
	}

	public void setCurrentSelectedGNode(GraphicalNode node) {
		_currentSelectedGNode = node;
	}

	/**
	 * Keeps entries that are defaults or labels of the map's current linking phrases and removes
	 * the rest in place. The index only advances when an entry is kept, because a removal shifts
	 * the next entry into the same slot. For example, with "is a" a default and only "bar" in the
	 * map, [is a, foo, bar] becomes [is a, bar].
	 */
	private void cleanupSuggestions(Vector suggestions, ConceptMap cmap) {
		HashSet labels = new HashSet();
		Enumeration lpEnum = cmap.getLinkingPhraseRefs();
		while (lpEnum.hasMoreElements()) {
			LinkingPhrase lp = (LinkingPhrase) lpEnum.nextElement();
			String label = lp.getLabel();
			label.replaceAll("\n", "");
			label.replaceAll("\t", "");
			labels.add(label);
		}
		int i = 0;
		while (i < suggestions.size()) {
			if (_defaultSuggestions.contains(suggestions.elementAt(i))) {
				i++;
				continue;
			}
			if (labels.contains(suggestions.elementAt(i))) {
				i++;
				continue;
			}
			suggestions.removeElementAt(i);
		}
	}

	/**
	 * @return Linking phrase suggestions, as a HashSet
	 */
	private HashSet getDefaultSuggestions() {
		HashSet suggestions = new HashSet();

		// Loads default linking phrases from the bundled resource file
		URL url = LPSuggesterModHelper.class.getResource(LP_SUGGESTIONS);
		// The name is relative, so the file is looked up beside this class; without it, the
		// default set is empty.
		if (url == null) {
			System.err.println("Missing linking phrase file '" + LP_SUGGESTIONS + "'");
			return suggestions;
		}

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			// Lines are trimmed and duplicates collapse in the set; if a read fails, the lines
			// read before the failure are kept.
			while ((line = in.readLine()) != null)
				suggestions.add(line.trim());
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return suggestions;
	}

	protected static void msg(String m) {
		System.out.println("(LPSuggesterMod) " + m);
	}

	public void setType(String type) {
		_type = type;
	}
}
