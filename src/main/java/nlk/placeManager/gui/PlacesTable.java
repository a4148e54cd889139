package nlk.placeManager.gui;

import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import nlk.placeManager.PlaceInfo;

/**
 * A Table used to display up, down and havent_tried keeys.
 */
public class PlacesTable extends JTable {

	// variables //////////////////////////////////////////////////////////////

	/** The height of the table. */
	public final static int TABLE_HEIGHT = 125;

	/** The width of the table. */
	public final static int TABLE_WIDTH = 375;

	// table fields:

	/** The status field. */
	public final static int STATUS_FLD = 0;

	/** The place name field. */
	public final static int NAME_FLD = 1;

	/** The Internet address field. */
	public final static int INTERNET_ADDR_FLD = 2;

	/** The port field. */
	public final static int PORT_FLD = 3;

	/** The web server port field. */
	public final static int WS_PORT_FLD = 4;

	/** The places type field. */
	public final static int TYPE_FLD = 5;

	/** The places type. */
	private String _placesType;

	/** The i18n. */
	private I18N _i18n;

	/** The table model. */
	private PlacesTableModel _tableModel;

	//places ICONS:

	/** The up place ICON. */ 
	private ImageIcon _upPlaceIcon;

	/** The down place ICON. */ 
	private ImageIcon _downPlaceIcon;

	/** The trying place ICON. */ 
	private ImageIcon _tryingPlaceIcon;

	/** The unknown place ICON. */ 
	private ImageIcon _unknownPlaceIcon;

	/** The havent_tried place ICON. */  
	private ImageIcon _haventTriedPlaceIcon;

	// constructors //////////////////////////////////////////////////////////////

	/**
	 *  Constructor of PlacesTable.
	 *
	 */
	public PlacesTable(Module module, String placesType, String nameTblClm) {
		_placesType = placesType;
		_i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
		_tableModel = new PlacesTableModel();
		_upPlaceIcon = null;
		_downPlaceIcon = null;
		_haventTriedPlaceIcon = null;

		//get Places ICONs:
		try {
			// If any icon fails to load, the icons after it stay null and the exception is only
			// printed. Cells with those statuses then render with no icon, and construction still
			// completes.
			_upPlaceIcon = ImageLoader.getImageAsImageIcon(module, "upPlace.gif");
			_downPlaceIcon = ImageLoader.getImageAsImageIcon(module, "downPlace.gif");
			_haventTriedPlaceIcon = ImageLoader.getImageAsImageIcon(module, "haventTriedPlace.gif");
			_unknownPlaceIcon = ImageLoader.getImageAsImageIcon(module, "unknownPlace.gif");
			_tryingPlaceIcon = ImageLoader.getImageAsImageIcon(module, "tryingPlace.gif");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setBorder(null);
		setBackground(Color.WHITE);
		setModel(_tableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A fresh column model is built, so only the columns added below are shown. TYPE_FLD gets
		// no column.
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		JTableHeader th = new JTableHeader(columnModel);
		th.setReorderingAllowed(false);
		setTableHeader(th);
		// The sorting model is given the same header the table displays.
		_tableModel.setTableHeader(th);

		//STATUS COlUMN:
		TableColumn tc = new TableColumn();
		// The status cell shows only an icon, so the column is capped at 50 px and cannot be
		// resized.
		tc.setCellRenderer(new StatusTableCellRenderer());
		tc.setHeaderValue(_i18n.getString("statusTblClm"));
		tc.setModelIndex(STATUS_FLD);
		tc.setMaxWidth(50);
		tc.setResizable(false);
		columnModel.addColumn(tc);

		//PLACE NAME COlUMN:
		tc = new TableColumn();
		// This header comes from the caller, not the bundle, so each table can label the name
		// column itself.
		tc.setHeaderValue(nameTblClm);
		tc.setModelIndex(NAME_FLD);
		columnModel.addColumn(tc);

		//INET ADDRESS COlUMN:
		tc = new TableColumn();
		tc.setHeaderValue(_i18n.getString("addressTblClm"));
		tc.setModelIndex(INTERNET_ADDR_FLD);
		columnModel.addColumn(tc);

		//PORT COlUMN:
		tc = new TableColumn();
		tc.setHeaderValue(_i18n.getString("portTblClm"));
		tc.setModelIndex(PORT_FLD);
		tc.setMaxWidth(60);
		tc.setResizable(false);
		columnModel.addColumn(tc);

		//WEB SERVER PORT COlUMN:
		tc = new TableColumn();
		tc.setHeaderValue(_i18n.getString("wsPortTblClm"));
		tc.setModelIndex(WS_PORT_FLD);
		tc.setMaxWidth(110);
		tc.setResizable(false);
		columnModel.addColumn(tc);

		setColumnModel(columnModel);
		getColumnModel().setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setRowHeight(18);

		// first we compute the minimum sizes of the columns
		FontMetrics metrics = getFontMetrics(getFont());
		for (int column = 0; column < columnModel.getColumnCount(); column++) {
			TableColumn col = columnModel.getColumn(column);
			// Minimum width is the header text width plus 25 px of padding. For example, a 40 px
			// header gives a 65 px minimum. The cast holds because every header value set above is
			// a String.
			col.setMinWidth(SwingUtilities.computeStringWidth(metrics, (String) col.getHeaderValue()) + 25);
		}
	}


	// methods //////////////////////////////////////////////////////////////

	/**
	* Adds a row to the table.
	* @param place the place info of the row to be added.
	* @return whether the specified row was not in the table and thus succesfully added.
	*/ 
	public boolean addRow(PlaceInfo place) {
		if (!_tableModel.contains(place)) {
			// Duplicates (by PlaceInfo.equals) are rejected. Private places go to the top, all
			// others to the end.
			if (place.isPrivate()) {
				_tableModel.addRow(0, place);
			} else {
				_tableModel.addRow(place);
			}
			return true;
		}
		return false;  
	}

	/**
	* Deletes the specified row of the table. 
	* @param row the row to be deleted.
	*/
	public void deleteRow(int row) {
		_tableModel.removeRow(row);
	}

	/**
	* Deletes the selected row of the table. 
	*/
	public void deleteSelectedRow() {
		deleteRow(getSelectedRow());
	}

	/**
	* Retrieves the value of the specified row. 
	* @param row index of the row.
	* @return the value of the specified row.
	*/
	public PlaceInfo getRowValue(int row) {
		// A negative index, such as -1 from getSelectedRow with nothing selected, yields null
		// instead of a lookup.
		return row >= 0 ? _tableModel.getRow(row) : null;
	}

	/**
	* Retrieves the value of the selected row.
	* @return the value of the selected row.
	*/
	public PlaceInfo getSelectedRowValue() {
		return getRowValue(getSelectedRow());
	}

	/**
	* Sets the value of the selected row.
	* @param place the place value of the selected row.
	*/
	public void setSelectedRowValue(PlaceInfo place) {
		// The index must be read before the delete, because removing the row drops the selection.
		// The new value then takes the old position.
		int row = getSelectedRow();
		deleteSelectedRow();
		_tableModel.addRow(row, place);
	}

	/**
	* Clears the table.
	*/
	public void clear() {
		_tableModel.clear();
	}

	/**
	* Gets the places type.
	*/
	public String getPlacesType() {
		return _placesType;
	}

	// inner classes //////////////////////////////////////////////////////////////

	/**
	 *  A Symbol renderer for the status column.
	 *
	 */
	class StatusTableCellRenderer extends DefaultTableCellRenderer {
		// methods //////////////////////////////////////////////////////////////

		/**
		* Renders the cell.
		*/
		public Component getTableCellRendererComponent(
				JTable table, Object value,boolean isSelected,
				boolean hasFocus,int row, int column) {
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus, row, column);
			setText(null);
			setHorizontalAlignment(CENTER);
			// Values are the status strings from the model, compared case-sensitively. A null
			// value fails the equals call.
			String status = (String) value;
			if (status.equals("up")) {
				setIcon(_upPlaceIcon);
				setToolTipText(_i18n.getString("upStatus"));
			} else if (status.equals("down")) {
				setIcon(_downPlaceIcon);
				setToolTipText(_i18n.getString("downStatus"));
			} else if (status.equals("trying")) {
				setIcon(_tryingPlaceIcon);
				setToolTipText(_i18n.getString("tryingStatus"));
			} else if (status.equals("havent_tried")) {
				setIcon(_haventTriedPlaceIcon);
				setToolTipText(_i18n.getString("havent_triedStatus"));
			} else if (status.equals("unknown")) {
				setIcon(_unknownPlaceIcon);
				setToolTipText(_i18n.getString("unknownStatus"));
			}
			return this;
		}
	}
}
