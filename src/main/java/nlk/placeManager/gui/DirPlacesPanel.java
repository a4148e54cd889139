/*
 * Edits an ordered list of DirPlacesInfo entries, each paired with an enabled flag, in a
 * four-column table with move, add, edit and remove buttons. Callers load entries with
 * addEnabledDoPs and addNonEnabledDoPs and read them back, split by flag and in table order, with
 * getEnabledDoPs and getNonEnabledDoPs. Every row lives in the inner MyTableModel as a Row, and
 * duplicates are decided by Row.equals, which compares only the DirPlacesInfo. All buttons share
 * one action listener that dispatches on the action command. A selection listener calls
 * checkSelection to re-enable buttons, and the action handlers rely on that for a valid selected
 * row.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nlk.placeManager.DirPlacesInfo;

public class DirPlacesPanel extends JPanel {

	/**
	 * Used only to load the move-button icons through ImageLoader.
	 */
	private Module _module;
	private I18N _i18N;
	/**
	 * Owner of the add, edit and remove dialogs; after setParentDialog, dialogs opened later use
	 * the new owner.
	 */
	private CoreDialog _parent;

	private JTable _dopTable;
	private MyTableModel _tableModel;
	private JButton _upBtn;
	private JButton _downBtn;

	private JButton _addBtn;
	private JButton _editBtn;
	private JButton _removeBtn;


	public DirPlacesPanel(Module module, I18N i18n, CoreDialog parent){
		_module = module;
		_i18N = i18n;
		_parent = parent;

		initComponents();
	}


	public void setParentDialog(CoreDialog parent){
		_parent = parent;
	}


	public CoreDialog getParentDialog(){
		return(_parent);
	}


/**
	Adds the contents of the list to the table.
*/
	public void addEnabledDoPs(Vector dopList){
		// A null list is ignored. Elements that are not DirPlacesInfo throw ClassCastException. An
		// entry already in the table, enabled or not, is skipped, so its existing flag is kept.
		if (dopList != null) {
			Enumeration elements = dopList.elements();
			while (elements.hasMoreElements()) {
				DirPlacesInfo dop = (DirPlacesInfo)elements.nextElement();
				Row newRow = new Row(true, dop);
				if (!_tableModel.contains(newRow)){
					_tableModel.addRow(newRow);
				}
			}
		}
	}


	/**
	 * Same as addEnabledDoPs except new rows start with the flag cleared; an entry already present
	 * keeps its current flag.
	 */
	public void addNonEnabledDoPs(Vector dopList){
		if (dopList != null) {
			Enumeration elements = dopList.elements();
			while (elements.hasMoreElements()) {
				DirPlacesInfo dop = (DirPlacesInfo)elements.nextElement();
				Row newRow = new Row(false, dop);
				if (!_tableModel.contains(newRow)){
					_tableModel.addRow(newRow);
				}
			}
		}
	}


	public Vector getEnabledDoPs(){
		Vector result = new Vector();
		// Walks rows in table order, so the result follows the order the user arranged; each entry
		// lands in exactly one of the two get lists.
		for (int i=0 ; i<_tableModel.getRowCount() ; i++){
			Row row = _tableModel.getRow(i);
			if (row._enabled.booleanValue()){
				result.add(row._dopInfo);
			}
		}

		return(result);
	}


	public Vector getNonEnabledDoPs(){
		Vector result = new Vector();
		for (int i=0 ; i<_tableModel.getRowCount() ; i++){
			Row row = _tableModel.getRow(i);
			if (!row._enabled.booleanValue()){
				result.add(row._dopInfo);
			}
		}

		return(result);
	}


/**
	Deletes all contents. 
*/
	public void clear(){
		_tableModel.clear();
		// The selection is now empty, so this disables the move, edit and remove buttons.
		checkSelection();
	}


	private void checkSelection(){
		// Edit and remove need exactly one selected row; the do*Action handlers read
		// getSelectedRow without checking for -1 and rely on this.
		boolean singleRowSelected = _dopTable.getSelectedRowCount() == 1;

		_upBtn.setEnabled(singleRowSelected && _dopTable.getSelectedRow() > 0);
		// Up needs a row above and down a row below; with 3 rows and row 2 selected, up is enabled
		// (2 > 0) and down is not (2 < 2 is false).
		_downBtn.setEnabled(singleRowSelected && _dopTable.getSelectedRow() < _tableModel.getRowCount()-1);
		_editBtn.setEnabled(singleRowSelected);
		_removeBtn.setEnabled(singleRowSelected);
	}


	private void initComponents(){
		setLayout(new GridBagLayout());

		_tableModel = new MyTableModel();
		_dopTable = new JTable();
		_dopTable.setModel(_tableModel);


		// Loads icons.
		javax.swing.ImageIcon iconDown = null;
		javax.swing.ImageIcon iconUp = null;

		// If loading fails the icons stay null and the buttons below fall back to text labels.
		try{
			iconDown = ImageLoader.getImageAsImageIcon(_module, "moveDown.gif");
			iconUp = ImageLoader.getImageAsImageIcon(_module, "moveUp.gif");
		} catch (Exception ex){
			ex.printStackTrace();
		}


		TableColumn col;
		// One header renderer instance is shared by all four columns.
		FixedTableCellRenderer headerRenderer = new FixedTableCellRenderer(_dopTable.getTableHeader().getDefaultRenderer());
		col = _dopTable.getColumnModel().getColumn(0);
		col.setHeaderValue(_i18N.getString("enabledTblClm"));
		col.setPreferredWidth(60);
		col.setMaxWidth(60);
		col.setResizable(false);
		// Column 0 wraps the table's default Boolean renderer, a checkbox; booleanClass is filled
		// on first use through loadClass and reused after that.
		col.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer((booleanClass == null) ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)));
		col.setHeaderRenderer(headerRenderer);

		col = _dopTable.getColumnModel().getColumn(1);
		col.setHeaderValue(_i18N.getString("addrTblClm"));
		col.setPreferredWidth(100);
		col.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass)));
		col.setHeaderRenderer(headerRenderer);

		col = _dopTable.getColumnModel().getColumn(2);
		col.setHeaderValue(_i18N.getString("portTblClm"));
		col.setPreferredWidth(60);
		col.setMaxWidth(60);
		col.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass)));
		col.setHeaderRenderer(headerRenderer);
		col.setResizable(false);

		col = _dopTable.getColumnModel().getColumn(3);
		col.setHeaderValue(_i18N.getString("wsPortTblClm"));
		col.setPreferredWidth(110);
		col.setMaxWidth(110);
		col.setResizable(false);
		col.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass)));
		col.setHeaderRenderer(headerRenderer);


		// General properties.
		_dopTable.setRowHeight(18);
			// Inhibits column reordering.
		_dopTable.getTableHeader().setReorderingAllowed(false);
		_dopTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_dopTable.setBorder(null);
		_dopTable.setShowGrid(false);


		// Keeps button enablement in step with the selection.
		_dopTable.getSelectionModel().addListSelectionListener(new MyListSelectionListener());

		MyActionListener mal = new MyActionListener();

		// Creates buttons.
		_upBtn = new JButton();
		if (iconUp != null){
			_upBtn.setIcon(iconUp);
			_upBtn.setToolTipText(_i18N.getString("upBtn"));
		} else {
			_upBtn.setText(_i18N.getString("upBtn"));
		}
		// Starts disabled because nothing is selected yet; only the add button is enabled from the
		// start.
		_upBtn.setEnabled(false);
		_upBtn.addActionListener(mal);
		_upBtn.setActionCommand("moveUp");


		_downBtn = new JButton();
		if (iconDown != null){
			_downBtn.setIcon(iconDown);
			_downBtn.setToolTipText(_i18N.getString("downBtn"));
		} else {
			_downBtn.setText(_i18N.getString("downBtn"));
		}
		_downBtn.setEnabled(false);
		_downBtn.addActionListener(mal);
		_downBtn.setActionCommand("moveDown");

		_addBtn = new JButton(_i18N.getString("addBtn"));
		_addBtn.addActionListener(mal);
		_addBtn.setActionCommand("add");

		_editBtn = new JButton(_i18N.getString("editBtn"));
		_editBtn.setEnabled(false);
		_editBtn.addActionListener(mal);
		_editBtn.setActionCommand("edit");

		_removeBtn = new JButton(_i18N.getString("removeBtn"));
		_removeBtn.setEnabled(false);
		_removeBtn.addActionListener(mal);
		_removeBtn.setActionCommand("remove");

		// Buttons that shift rows.
		JPanel upDownPnl = new JPanel(new GridLayout(2, 1, 10, 10));
		upDownPnl.add(_upBtn);
		upDownPnl.add(_downBtn);

		// Add, Edit & Remove buttons.
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel dialogBtnsPnl = new JPanel(new GridBagLayout());
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0,0,0,0);
		dialogBtnsPnl.add(_addBtn, gbc);
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 11, 0, 0);
		dialogBtnsPnl.add(_editBtn, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 11, 0, 0);
		dialogBtnsPnl.add(_removeBtn, gbc);

		// Components assembly.
		JScrollPane sp = new JScrollPane();
		sp.setViewportView(_dopTable);
		sp.setBorder(null);
		sp.setViewportBorder(null);
		sp.getViewport().setBackground(Color.WHITE);
		// The viewport asks for 50 px less width than the table prefers and a fixed height of 120
		// px.
		sp.getViewport().setPreferredSize(new Dimension(sp.getViewport().getPreferredSize().width - 50, 120));

		sp.setColumnHeaderView(_dopTable.getTableHeader());

		GridBagConstraints gbc_ = new GridBagConstraints();

		gbc_.weightx = 1;
		gbc_.weighty = 1;
		gbc_.fill = GridBagConstraints.BOTH;
		// The table takes cell (0,0) and all extra space; the up/down panel sits to its right at
		// (1,0) and the add/edit/remove row goes below at (0,1).
		add(sp, gbc_);

		gbc_.weightx = 0;
		gbc_.weighty = 0;
		gbc_.insets = new Insets(10, 10, 10, 10);
		gbc_.fill = GridBagConstraints.HORIZONTAL;
		gbc_.gridx = 1;
		add(upDownPnl, gbc_);

		gbc_.insets = new Insets(10, 60, 10, 60);
		gbc_.gridy = 1;
		gbc_.gridx = 0;
		add(dialogBtnsPnl, gbc_);
	}


	private void doAddAction(){
		ServerDialog dlg = new ServerDialog(_parent, _i18N.getString("addDlgTitle"));
		// The add dialog is pre-filled with port 4748 and web server port 80.
		dlg.setPort(4748);
		dlg.setWebServerPort(80);

		// A result of 1 is treated as confirmation; anything else discards the input. A new entry
		// starts enabled, and one equal to an existing row is silently dropped.
		if (dlg.showDialog() == 1){
			Row row = new Row(true, new DirPlacesInfo(dlg.getInetHostName(), dlg.getPort(), dlg.getWebServerPort()));
			if (!_tableModel.contains(row)){
				_tableModel.addRow(row);
			}
		}

		// The dialog is disposed whatever the result.
		dlg.dispose();
	}


	private void doEditAction(){
		// One row is selected here, because the edit button is only enabled then.
		int selectedIndex = _dopTable.getSelectedRow();

		ServerDialog dlg = new ServerDialog(_parent, _i18N.getString("editDlgTitle"));

		Row row = _tableModel.getRow(selectedIndex);
		dlg.setInetHostName(row._dopInfo.getInetHostName());
		dlg.setPort(row._dopInfo.getPort());
		dlg.setWebServerPort(row._dopInfo.getWebServerPort());

		int result = dlg.showDialog();
		if (result == 1){
			// The edited entry always comes back enabled, even if the original row was not.
			row = new Row(true, new DirPlacesInfo(dlg.getInetHostName(), dlg.getPort(), dlg.getWebServerPort()));
			// The update goes ahead if the new entry is not already in the table or equals the row
			// being edited (for example, an unchanged entry). Otherwise the edit is dropped with
			// no message.
			if (!_tableModel.contains(row) || _tableModel.getRow(selectedIndex).equals(row)){
				_tableModel.updateRow(selectedIndex, row);
			}
		}

		dlg.dispose();
	}


	private void doRemoveAction(){
		int selectedIndex = _dopTable.getSelectedRow();
		Row row = _tableModel.getRow(selectedIndex);
		String[] options = {_i18N.getString("yes"), _i18N.getString("no")};
		// The confirmation message names the row's host name, and "no" is the default option.
		CoreOptionPane pane = new CoreOptionPane(_i18N.getString("remDlgTitle"),
							 _i18N.getString("removeMessage",
							 new String[]{row._dopInfo.getInetHostName()}),
							 _parent,
							 options,
							 options[1]);

		// The row is removed only when showMessage returns JOptionPane.YES_OPTION.
		if (pane.showMessage() == JOptionPane.YES_OPTION){
			_tableModel.removeRow(selectedIndex);
		}
	}


	private void doMoveUpAction(){
		int selectedIndex = _dopTable.getSelectedRow();
		// Reached only when the selected index is above 0. Index 2 moves to 1 and the selection
		// follows to 1, so the moved row stays selected.
		_tableModel.exchangeRows(selectedIndex, selectedIndex -1);
		_dopTable.getSelectionModel().setSelectionInterval(selectedIndex-1, selectedIndex-1);
	}


	private void doMoveDownAction(){
		int selectedIndex = _dopTable.getSelectedRow();
		// Reached only when a row exists below. Index 1 moves to 2 and the selection follows it.
		_tableModel.exchangeRows(selectedIndex, selectedIndex + 1);
		_dopTable.getSelectionModel().setSelectionInterval(selectedIndex+1, selectedIndex+1);
	}


	private class MyActionListener implements ActionListener {

		public MyActionListener(){
			super();
		}

		public void actionPerformed(ActionEvent e){
			// Each button sets a distinct command, so at most one of these independent checks
			// matches.
			if (e.getActionCommand().equals("add")){
				doAddAction();
			}
			if (e.getActionCommand().equals("edit")){
				doEditAction();
			}
			if (e.getActionCommand().equals("remove")){
				doRemoveAction();
			}
			if (e.getActionCommand().equals("moveUp")){
				doMoveUpAction();
			}
			if (e.getActionCommand().equals("moveDown")){
				doMoveDownAction();
			}
		}

	}

	private class MyListSelectionListener implements ListSelectionListener {

		public MyListSelectionListener(){
			super();
		}

		public void valueChanged(ListSelectionEvent e){
			// Skips intermediate events while the selection is still changing.
			if (!e.getValueIsAdjusting()){
				checkSelection();
			}
		}
	}


	/**
	 * Holds Row objects in a Vector. Columns are the enabled flag, host name, port and web server
	 * port, the two ports returned as strings.
	 */
	private class MyTableModel extends AbstractTableModel {
		private Vector _dataList;

		public MyTableModel(){
			_dataList = new Vector();
		}

		public int getRowCount(){
			return(_dataList.size());
		}


		public int getColumnCount(){
			return(4);
		}


		public Class getColumnClass(int columnIndex){
			switch (columnIndex){
				case 0:
					return((booleanClass == null) ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
				default:
					return((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
			}
		}


		public boolean isCellEditable(int rowIndex, int columnIndex){
			// Only the checkbox column is editable. setValueAt writes the toggled Boolean back
			// into the Row, which moves the entry between the two get lists.
			if (columnIndex == 0){
				return(true);
			}
			return(false);
		}


		public void setValueAt(Object aValue, int rowIndex, int columnIndex){
			Row row = (Row)_dataList.get(rowIndex);
			if (columnIndex == 0){
				row._enabled = (Boolean)aValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}


		public void addRow(Row row){
			_dataList.add(row);
			// Fires an insert for the index just appended at the end.
			fireTableRowsInserted(_dataList.size()-1, _dataList.size()-1);
		}


		public Row getRow(int index){
			return((Row)_dataList.get(index));
		}


		public void removeRow(int index){
			_dataList.remove(index);
			fireTableRowsDeleted(index, index);
		}


		public boolean contains(Row row){
			// Vector.contains uses Row.equals, so a match depends on the DirPlacesInfo alone.
			return(_dataList.contains(row));
		}


		public void clear(){
			_dataList.clear();
			fireTableDataChanged();
		}


/**
	Actualiza los datos de la fila que ocupa la posición <code>index</code> con los datos del
	objeto <code>Row</code> suministrado.
*/
		public void updateRow(int index, Row row){
			Row oldRow = (Row)_dataList.get(index);
			// Mutates the existing Row in place, so the same object stays at that index.
			oldRow._enabled = row._enabled;
			oldRow._dopInfo = row._dopInfo;

			fireTableRowsUpdated(index, index);
		}


		public void exchangeRows(int rowIndex1, int rowIndex2){
			// Removes, then inserts at rowIndex2; for adjacent indexes this swaps them. With
			// [A,B,C], exchangeRows(2,1) removes C to give [A,B], then inserts at 1 to give
			// [A,C,B].
			Row row = (Row)_dataList.remove(rowIndex1);
			fireTableRowsDeleted(rowIndex1, rowIndex1);
			_dataList.add(rowIndex2, row);
			fireTableRowsInserted(rowIndex2, rowIndex2);
		}


		public Object getValueAt(int rowIndex, int columnIndex){
			Row row = (Row)_dataList.get(rowIndex);
			switch (columnIndex){
				case 0:
					return(row._enabled);
				case 1:
					return(row._dopInfo.getInetHostName());
				case 2:
					// Ports are converted to strings to match getColumnClass, which reports String
					// for every column but 0.
					return(String.valueOf(row._dopInfo.getPort()));
				case 3:
					return(String.valueOf(row._dopInfo.getWebServerPort()));
				default:
					return(null);
			}
		}

	}



	/**
	 * Mutable pair of enabled flag and entry; the table model and updateRow change its fields
	 * directly.
	 */
	private class Row {
		public Boolean _enabled;
		public DirPlacesInfo _dopInfo;

		public Row(boolean enabled, DirPlacesInfo dopInfo){
			_enabled = new Boolean(enabled);
			_dopInfo = dopInfo;
		}

		/**
		 * Equality ignores _enabled and compares only the entries with DirPlacesInfo.equals, which
		 * is what contains relies on to find duplicates.
		 */
		public boolean equals(Object obj){
			if (obj == null) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			boolean iguales = false;

			if (obj instanceof Row){
				Row tmp = (Row)obj;
				if (tmp._dopInfo.equals(_dopInfo)){
					iguales = true;
				}
			}

			return iguales;
		}

	}


	/**
	 * Delegates to the wrapped renderer, then sets the returned component's enabled state from the
	 * selection and the table's own enabled state.
	 */
	private class FixedTableCellRenderer implements TableCellRenderer {

		TableCellRenderer _tcr;

		public FixedTableCellRenderer(TableCellRenderer tcr){
			_tcr = tcr;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			Component c = _tcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setEnabled(!isSelected && table == null || table.isEnabled());
			return(c);
		}
	}


  /**
   * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept; only used to fill
   * stringClass and booleanClass on demand.
   */
  static Class loadClass(String str) {
    try {
      return Class.forName(str);
    }
    catch(ClassNotFoundException x) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
    }
  }

	/**
	 * Lazily filled class caches, shared by the panel and the table model.
	 */
	static Class stringClass;
	static Class booleanClass;

}
