/*
 * Shows a modal dialog where the user builds a directory search filter, runs the search on a
 * background thread and picks one Principal from the results. The constructor asks the
 * FolderFetcher for the server's filter fields, lays out a SearchFilterPanel, the result list and
 * the OK/Cancel buttons. The search button toggles between starting and stopping a search.
 * doSearch and each GetPrincipalsThread coordinate through _getPrincipalsThread and
 * _searchingLabel under a lock on _getPrincipalsThreadSync, and a thread keeps working only while
 * it is still the current one. Callers call showDlg and, when it returns OK_SELECTED, read the
 * chosen principal with getSelection.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPSearchFilterInfo;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;

public class PrincipalSearchDialog extends CoreDialog {	
	// return value constants
	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;
	
	public PrincipalSearchDialog(ObjectId serverId, FolderFetcher ff, 
			CoreDialog parentDlg) throws ResioXcp {
		super(parentDlg.getParentWnd());
		// Being modal makes show() in showDlg block until a button handler calls hide(), so
		// _selection is already set when showDlg returns.
		setModal(true);
		setTitle(_i18N.getString("title"));
		_serverId = serverId;
		_ff = ff;
		SearchFilterInfo sfi;
		try {
			sfi = _ff.getSearchFilterInfo(_serverId);
		} catch (ResioXcp resioXcp) {
			// Error code 49 falls back to a default LDAPSearchFilterInfo so the dialog still
			// opens; any other error leaves the constructor and no dialog is built.
			if (resioXcp.getCode() == 49) {
				sfi = new LDAPSearchFilterInfo();
			} else {
				throw resioXcp;
			}
		}
		_searchFilterPanel = new SearchFilterPanel(sfi);
		JLabel searchFilterLabel = new JLabel(_i18N.getString("searchFilter"));
		Font f = searchFilterLabel.getFont();
		searchFilterLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		_searchBtn = new JButton(_i18N.getString("searchBtn"));
		_searchBtn.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearch();
				}
			}
		);
		// The list can hold a SearchingLabel, Principal results or a plain message string;
		// ResultsListModel adds itemChanged so the animated label can repaint row 0.
		_resultsList = new JList(new ResultsListModel());
		_resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_resultsList.setCellRenderer(new PrincipalCellRenderer());
		_resultsList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent lse) {
					// OK is enabled only for a Principal, so the searching label or the no-results
					// text can never be accepted; getSelection's cast depends on this.
					_okBtn.setEnabled(
							_resultsList.getSelectedValue() instanceof Principal);
				}
			}
		);
		JScrollPane resultsScrollPane = new JScrollPane(_resultsList);
		
		JPanel finishButtonsPanel = new JPanel(new GridBagLayout());
		_okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		GridBagConstraints gbc = new GridBagConstraints();
		finishButtonsPanel.add(_okBtn, gbc);
		gbc.gridx = 1;//next column
		gbc.insets = new Insets(0, 10, 0, 0);
		finishButtonsPanel.add(cancelBtn, gbc);
		_okBtn.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_selection = OK_SELECTED;
					hide();
				}
			}
		);
		_okBtn.setEnabled(false);//nothing selected initially
		cancelBtn.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_selection = CANCEL_SELECTED;
					hide();
				}
			}
		);
		
		/* ok and cancel buttons should be on the VERY right
		 */
		getContentPane().setLayout(new GridBagLayout());
		// Rows are ordered by gridy, not by the order of add calls: the search button (20) is
		// added before the filter panel (10) yet sits below it.
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.insets = new Insets(13 /*top*/, 13 /*left*/, 5 /*bottom*/, 5 /*right*/);
			
		//add the "Search Filter:" label
		cons.gridy = 0;
		cons.gridx = 0;
		getContentPane().add(searchFilterLabel, cons);
		
		//add the Search button
		cons.gridy = 20;
		cons.insets = new Insets(5 /*top*/, 13 /*left*/, 5 /*bottom*/, 5 /*right*/);
		getContentPane().add(_searchBtn, cons);

		//add the SearchFilterPanel
		cons.insets = new Insets(5 /*top*/, 23 /*left*/, 5 /*bottom*/, 13 /*right*/);
		// fill and weightx stay set on cons and also apply to the results pane until they are
		// reset before the button row.
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0;
		cons.gridy = 10;
		getContentPane().add(_searchFilterPanel, cons);
		
		//add the results
		cons.fill = GridBagConstraints.BOTH;
		// The results pane alone takes extra vertical space, so growing the dialog enlarges only
		// the list.
		cons.weighty = 1.0;
		cons.gridy = 30;
		cons.insets = new Insets(5 /*top*/, 13 /*left*/, 5 /*bottom*/, 13 /*right*/);
		getContentPane().add(resultsScrollPane, cons);
		
		//add the OK/Cancel buttons
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridy = 40;
		cons.anchor = GridBagConstraints.SOUTHEAST;
		cons.insets = new Insets(5 /*top*/, 5 /*left*/, 13 /*bottom*/, 13 /*right*/);
		getContentPane().add(finishButtonsPanel, cons);
		
		// Sizes the dialog to its components' preferred sizes.
		pack();
	}
	
	/** Invoke the dialog and return an integer return code
	 * @return CANCEL_SELECTED or OK_SELECTED
	 */
	public int showDlg() {
		// Blocks until hidden; _selection keeps whatever a button last stored, starting as
		// CANCEL_SELECTED.
		show();
		return _selection;
	}
	
	public Principal getSelection() {
		// Returns null if nothing is selected.
		return (Principal)_resultsList.getSelectedValue();
	}
	
	//private members
	private int _selection = CANCEL_SELECTED;

	private JList _resultsList;
	private JButton _okBtn;
	private JButton _searchBtn;
	private static I18N _i18N = 
		new I18N("nlk.acl.gui.encodings.PrincipalSearchDialog");
	private FolderFetcher _ff;
	private ObjectId _serverId;
	private SearchFilterPanel _searchFilterPanel;
	/**
	 * The search now running, or null after Stop; older threads compare themselves to this and
	 * quit when replaced.
	 */
	private GetPrincipalsThread _getPrincipalsThread;
	/**
	 * Lock object shared by doSearch and the search threads, guarding _getPrincipalsThread,
	 * _searchingLabel and the search button's text.
	 */
	private String _getPrincipalsThreadSync = "getPrincipalsSync";
	/**
	 * While a SearchingLabel is referenced here its animation thread keeps running; nulling or
	 * replacing it ends that thread.
	 */
	private JLabel _searchingLabel;
	
	/**
	 * The button's current text picks the mode. Stopping nulls the thread reference so the running
	 * search exits at its next check and its queued list updates do nothing, then drops the label
	 * at row 0. Starting clears the list, puts a new SearchingLabel at row 0 and launches a new
	 * thread.
	 */
	private void doSearch() {
		DefaultListModel listModel = (DefaultListModel)_resultsList.getModel();
		synchronized (_getPrincipalsThreadSync) {
			if (_searchBtn.getText().equals(_i18N.getString("stopSearch"))) {
				//stop the search
				_getPrincipalsThread = null;
				_searchingLabel = null;
				listModel.removeElementAt(0);//remove the "Searching" label
				_searchBtn.setText(_i18N.getString("searchBtn"));
			} else {
				//start a new search
				//first, change label to "Stop Search"
				_searchBtn.setText(_i18N.getString("stopSearch"));
				listModel.clear();
				_searchingLabel = new SearchingLabel();
				listModel.addElement(_searchingLabel);
				_getPrincipalsThread = new GetPrincipalsThread();
				_getPrincipalsThread.start();
			}
		}
	}
	
	private class ResultsListModel extends DefaultListModel {
		public ResultsListModel() {
			super();
		}
		
		/**
		 * A JList draws rows through its renderer, so changing the label's text needs this event
		 * for row itemNdx to be redrawn.
		 */
		public void itemChanged(int itemNdx) {
			fireContentsChanged(this, itemNdx, itemNdx);
		}
	}
	
	/**
	 * The label is never displayed as a component; the renderer copies its text. Its constructor
	 * starts a thread that cycles 0 to 3 trailing dots every 500 ms.
	 */
	private class SearchingLabel extends JLabel {
		public SearchingLabel() {
			super(_i18N.getString("searching"));
			_searchingLabel = this;
			new Thread() {
				public void run() {
					int numDots = 0;
					// Identity check: the loop ends once doSearch or a finished search sets
					// _searchingLabel to something else.
					while (_searchingLabel == SearchingLabel.this) {
						String dots = _i18N.getString("searching");
						for (int i = 0; i < numDots; i++) {
							dots = dots + ".";
						}
						final String text = dots;
						System.out.println("set text to " + dots);
						numDots++;
						// Wraps after three dots, giving four states: no dots, ".", "..", "...",
						// then back to none.
						if (numDots > 3) {
							numDots = 0;
						}
						try {
							// invokeAndWait runs the update on the event thread and waits, so at
							// most one update is pending; any exception, including interruption,
							// is printed and the loop continues.
							SwingUtilities.invokeAndWait(
								new Runnable() {
									public void run() {
										SearchingLabel.this.setText(text);
										((ResultsListModel)_resultsList.getModel()).itemChanged(0);
									}
								}
							);
							sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Runs one search and feeds results to the list on the event thread, always checking it is
	 * still the current search before changing anything.
	 */
	private class GetPrincipalsThread extends Thread {
		public void run() {
			DefaultListModel listModel = (DefaultListModel)_resultsList.getModel();
			boolean anyResultsFound = false;
			try {
				// The filter holds only the fields the user filled in.
				SearchFilter sf = _searchFilterPanel.getSearchFilter();
				Enumeration principals = _ff.getPrincipals(_serverId, sf, null);
				while (principals.hasMoreElements()) {
					final Principal result = (Principal)principals.nextElement();
					synchronized (_getPrincipalsThreadSync) {
						// Checked under the lock for each result, so a Stop takes effect between
						// two results.
						if (_getPrincipalsThread != this)
							return;//user stopped the search
						try {
							SwingUtilities.invokeLater(
								new Runnable() {
									public void run() {
										// Checked again on the event thread because Stop may
										// happen after the update was queued.
										if (_getPrincipalsThread == GetPrincipalsThread.this)
											listModel.addElement(result);
									}
								}
							);
						} catch (Exception e) {
							e.printStackTrace();
						}
						anyResultsFound = true;
					}
				}
			} catch (ResioXcp resioXcp) {
				synchronized (_getPrincipalsThreadSync) {
					if (_getPrincipalsThread != this)
						return;//user stopped the search
							
					// Marked true on every error path so the final step removes the searching
					// label instead of replacing it with the no-results message.
					anyResultsFound = true;
					// Code 56 with a TooManyResultsXcp cause adds the partial results and reports
					// their count; code 55 shows nothing; any other code shows a failure message.
					if (resioXcp.getCode() == 56 && 
							resioXcp.getCause() instanceof TooManyResultsXcp) {
						TooManyResultsXcp tmrXcp = (TooManyResultsXcp)resioXcp.getCause();
						//put partial results into list
						Vector partialResults = tmrXcp._partialResults;
						Iterator iter = partialResults.iterator();
						while (iter.hasNext()) {
							final Principal p = (Principal)iter.next();
							try {
								SwingUtilities.invokeLater(
									new Runnable() {
										public void run() {
											if (_getPrincipalsThread == GetPrincipalsThread.this)
												listModel.addElement(p);
										}
									}
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						//Show "too many results" dialog
						CoreOptionPane.showMessage(
							PrincipalSearchDialog.this,
							_i18N.getString("tooManyResultsTitle"),
							_i18N.getString("tooManyResultsText", 
											new String[] {String.valueOf(partialResults.size())}),
							2);
					} else if (resioXcp.getCode() != 55) {
						//search failed
						CoreOptionPane.showMessage(
							PrincipalSearchDialog.this,
							_i18N.getString("searchFailedTitle"),
							_i18N.getString("searchFailedText", 
											new String[] {ResioXcpHelper.getErrorMsg(resioXcp)}),
							0);
					}
				}
			}
			// Event-thread tasks run in the order queued, so when the final task runs row 0 is
			// still the searching label and results follow it: with no results it is replaced by
			// the no-results text, otherwise removed.
			synchronized (_getPrincipalsThreadSync) {
				if (_getPrincipalsThread != this)
					return;//user stopped the search
				
				try {
					if (anyResultsFound == false) {
						//no results were found
						SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									if (_getPrincipalsThread == GetPrincipalsThread.this)
										listModel.setElementAt(_i18N.getString("noResultsFound"), 0);
								}
							}
						);
					} else {
						SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									if (_getPrincipalsThread == GetPrincipalsThread.this)
										listModel.removeElementAt(0);
								}
							}
						);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the button to search mode and stops the animation; _getPrincipalsThread
				// is left set so the queued tasks still apply.
				_searchBtn.setText(_i18N.getString("searchBtn"));
				_searchingLabel = null;
			}
		}
	}
	
	/**
	 * For an LDAPPrincipal, user id "u1" with full name "User One" gives "u1 (User One)", and a
	 * null full name gives "u1"; any other Principal shows getName().
	 */
	public static String getDisplayName(Principal p) {
		String retVal = p.getName();
		if (p instanceof LDAPPrincipal) {
			LDAPPrincipal lp = (LDAPPrincipal)p;
			retVal = lp.getUserId();
			String fullName = lp.getFullName();
			if (fullName != null)
				retVal += " (" + fullName + ")";
		}
		return retVal;
	}
	
	/**
	 * Principals get their display name and a group or individual icon, a SearchingLabel shows its
	 * current text, and anything else, such as the no-results string, uses the default rendering.
	 */
	public static class PrincipalCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, 
										boolean isSelected,	boolean cellHasFocus) {
			if (value instanceof Principal) {
				//means that not the "Searching..." label; need to fetch its icon
				Principal p = (Principal)value;
				super.getListCellRendererComponent(list, 
											  		PrincipalSearchDialog.getDisplayName(p), 
											  		index, isSelected, cellHasFocus);
				// The icons come from one static ACLEntryDialog.PrincipalLabel shared by every
				// renderer.
				if (p instanceof Group)
					setIcon(_principalLabel._groupIcon);
				else
					setIcon(_principalLabel._individualIcon);
			} else if (value instanceof SearchingLabel) {
				super.getListCellRendererComponent(list, 
						   						   ((JLabel)value).getText(), 
												   index, isSelected, cellHasFocus);
			} else {
				//just use default JLabel behavior (eg. "no results found")
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			return this;
		}
		
		//private members
		private static ACLEntryDialog.PrincipalLabel _principalLabel = new ACLEntryDialog.PrincipalLabel();
	}
	
	/**
	 * Builds one row per key of sfi: a localized label in column 0 and its input field in column
	 * 1. If the bundle has a key + "Info" entry, a line two points smaller goes under the field
	 * and both gridy counters skip that row. For keys A (with info) and B: A's label and field on
	 * row 0, its info on row 1, B on row 2. Later rows get a 10-pixel top inset.
	 */
	public static class SearchFilterPanel extends JPanel {
		public SearchFilterPanel(SearchFilterInfo sfi) {
			super(new GridBagLayout());
			GridBagConstraints labelGbc = new GridBagConstraints();
			labelGbc.anchor = GridBagConstraints.EAST;
			labelGbc.gridy = 0;
			labelGbc.insets = new Insets(0 /*top*/, 0 /*left*/, 0 /*bottom*/, 5 /*right*/);
			GridBagConstraints fieldGbc = new GridBagConstraints();
			fieldGbc.anchor = GridBagConstraints.WEST;
			fieldGbc.gridy = 0;
			fieldGbc.gridx = 1;
			fieldGbc.fill = GridBagConstraints.HORIZONTAL;
			fieldGbc.weightx = 1.0;
			fieldGbc.insets = new Insets(0 /*top*/, 5 /*left*/, 0 /*bottom*/, 0 /*right*/);
			Iterator iter = sfi.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				//add key label
				JLabel keyLabel = new JLabel(_i18N.getString(key));
				add(keyLabel, labelGbc);
				labelGbc.gridy++;
				labelGbc.insets = new Insets(10 /*top*/, 0 /*left*/, 0 /*bottom*/, 5 /*right*/);
				//add search field for the selected key
				SearchFilterField searchFilterField = 
					new SearchFilterField(key, sfi.get(key));
				_searchFields.add(searchFilterField);
				add(searchFilterField, fieldGbc);
				fieldGbc.gridy++;
				//add info line, if one is defined for this key
				String infoKey = key + "Info";
				if (_i18N.containsKey(infoKey)) {
					JLabel infoLabel = new JLabel(_i18N.getString(infoKey));
					Font f = infoLabel.getFont();
					//make 2 points smaller
					infoLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 2));
					fieldGbc.insets = new Insets(2 /*top*/, 5 /*left*/, 0 /*bottom*/, 0 /*right*/);
					add(infoLabel, fieldGbc);
					fieldGbc.gridy++;
					labelGbc.gridy++;
				}
				fieldGbc.insets = new Insets(10 /*top*/, 5 /*left*/, 0 /*bottom*/, 0 /*right*/);
			}
		}
		
		/**
		 * Fields whose getSelectedValue is null are left out, so an empty filter panel yields an
		 * empty SearchFilter.
		 */
		public SearchFilter getSearchFilter() {
			SearchFilter retVal = new SearchFilter();
			Iterator iter = _searchFields.iterator();
			while (iter.hasNext()) {
				SearchFilterField searchField = (SearchFilterField)iter.next();
				String value = searchField.getSelectedValue();
				if (value != null)
					retVal.put(searchField.getKey(), value);
			}
			return retVal;
		}

		//private members
		private Vector _searchFields = new Vector();
	}

	/**
	 * The combo box shows localized names while _actualValues keeps the raw strings at the same
	 * indexes, so a selection maps back to the raw value.
	 */
	public static class SearchFilterField extends JPanel {
		public SearchFilterField(String key, Object value) {
			super(new GridBagLayout());
			_key = key;
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			if (value.equals("string")) {
				//show a text field
				_textField = new JTextField();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				add(_textField, gbc);
			} else if (value instanceof Vector) {
				_comboBox = new JComboBox();
				Iterator iter = ((Vector)value).iterator();
				while (iter.hasNext()) {
					String nextStr = (String)iter.next();
					_comboBox.addItem(_i18N.getString(nextStr));
					_actualValues.add(nextStr);
				}
				add(_comboBox, gbc);
				//add blank label so the combo box stays left justified
				JLabel label = new JLabel();
				gbc.gridx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				add(label, gbc);
			}
		}
		
		public String getKey() {
			return _key;
		}
		
		/**
		 * Text is trimmed and blank text counts as null; for a combo the raw value at the selected
		 * index is returned, or null when nothing is selected.
		 */
		public String getSelectedValue() {
			if (_textField != null) {
				String str = _textField.getText().trim();
				if (str.length() > 0)
					return str;
			} else {
				int selNdx = _comboBox.getSelectedIndex();
				if (selNdx >= 0)
					return (String)_actualValues.elementAt(selNdx);
			}
			return null;
		}
		
		//private members
		private String _key;
		private JTextField _textField;
		private JComboBox _comboBox;
		private Vector _actualValues = new Vector();//this list correlates to _comboBox list items!!!
	}
}
