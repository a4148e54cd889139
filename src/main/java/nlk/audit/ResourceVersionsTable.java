/*
 * Builds a read-only, single-selection Swing table that lists resource versions, one row per
 * ResourceIdentity given to the constructor, with icon, name, modification date and author
 * columns. The private model keeps the identities in its own Vector and derives each cell from the
 * identity's ResourceInfo, while the renderer centres icons and pads text. Column headers come
 * from an I18N bundle, and the constructor looks each column up by that same header text to attach
 * a renderer and width. getSelectedItem maps the selected row back to its identity.
 */
package nlk.audit;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nlk.base.ObjectId;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.ResourceIdentity;

public class ResourceVersionsTable {
	CoreDialog _parentDlg = null;

	MyTableModel _tableModel = null;
	JTable _table = null;

	I18N _i18N = null;


	public ResourceVersionsTable(Vector/*<ResourceIdentity>*/ identities, ObjectId resourceId, CoreDialog parentDlg) {
		_parentDlg = parentDlg;
		// The bundle keys "resourceName", "versionDate" and "userId" give both the header text and
		// the identifiers used by getColumn below.
		_i18N = new I18N("nlk.audit.encodings.AuditMod");

		_tableModel = new MyTableModel();
		if(identities != null ) {
			for(int i = 0; i < identities.size(); i++) {
				_tableModel.addIdentity((ResourceIdentity)identities.elementAt(i));
			}
		}
		_table = new JTable(_tableModel);
		// Double height gives the icon column room to show its image.
		_table.setRowHeight(_table.getRowHeight() * 2);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.setCellSelectionEnabled(false);
		_table.setRowSelectionAllowed(true);
		_table.setColumnSelectionAllowed(false);
		_table.getTableHeader().setReorderingAllowed(false);
		_table.getTableHeader().setPreferredSize(new Dimension(650, 25));

		Vector/*<String>*/ columnIdentifiers = new Vector();
		columnIdentifiers.addElement(""); //for icon column
		columnIdentifiers.addElement(_i18N.getString("resourceName"));
		columnIdentifiers.addElement(_i18N.getString("versionDate"));
		columnIdentifiers.addElement(_i18N.getString("userId"));
		// JTable builds its columns from these identifiers, so they must be set before the
		// getColumn lookups; getColumn throws IllegalArgumentException for an identifier it cannot
		// find.
		_tableModel.setColumnIdentifiers(columnIdentifiers);

		TableColumn tc = _table.getColumn("");
		// Each column gets its own renderer instance, so the centred alignment set for icons does
		// not carry into the text columns.
		tc.setCellRenderer(new MyTableCellRenderer());
		tc.setHeaderValue("");
		tc.setPreferredWidth(50);

		TableColumn tc2 = _table.getColumn(_i18N.getString("resourceName"));
		tc2.setCellRenderer(new MyTableCellRenderer());
		tc2.setHeaderValue(_i18N.getString("resourceName"));
		tc2.setPreferredWidth(200);

		TableColumn tc3 = _table.getColumn(_i18N.getString("versionDate"));
		tc3.setCellRenderer(new MyTableCellRenderer());
		tc3.setHeaderValue(_i18N.getString("versionDate"));
		tc3.setPreferredWidth(200);

		TableColumn tc4 = _table.getColumn(_i18N.getString("userId"));
		tc4.setCellRenderer(new MyTableCellRenderer());
		tc4.setHeaderValue(_i18N.getString("userId"));
		tc4.setPreferredWidth(200);

	}

	/**
	 * Returns null when no row is selected; with single selection at most one row applies.
	 */
	public ResourceIdentity getSelectedItem() {
		int rowSelected = _table.getSelectedRow();
		if(rowSelected < 0) {
			return(null);
		}
		return(_tableModel.getIdentityForRow(rowSelected));
	}

	public JTable getTableComponent() {
		return _table;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//MyTableModel
	////////////////////////////////////////////////////////////////////////////////////////////////
	private class MyTableModel extends DefaultTableModel {
		static final int COLUMN_COUNT = 4;
		static final int ICON_COLUMN = 0;
		static final int NAME_COLUMN = 1;
		static final int DATE_COLUMN = 2;
		static final int USERID_COLUMN = 3;

		public int getRowCount() {
			// _identities is assigned only after the DefaultTableModel constructor has run, so
			// calls made before then must not dereference it.
			if( _identities == null ) {
				return 0;
			} else {
				return _identities.size();
			}
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public Object getValueAt(int row, int column) {
			ResourceIdentity resIdent = (ResourceIdentity)_identities.elementAt(row);
			// A row without a ResourceInfo shows "error" in every column, the icon column
			// included.
			if( resIdent._resourceInfo == null ) {
				return "error";
			}
			if(column == ICON_COLUMN) {
				return IconMapper.getAssociatedIcon(resIdent._resourceInfo.getResourceMIMETypeRef());
			} else if ( column == NAME_COLUMN ) {
				//strip the leading '.' and the version suffix from versioned names
				String result = resIdent._resourceInfo.getResourceName();
				// ".logo.png,v12" is shown as "logo.png"; names without ",v" past their first
				// character are shown unchanged.
				int index = result.indexOf(",v");
				if(index > 0) {
					result = result.substring(1, index);
				}
				return result;
			} else if ( column == DATE_COLUMN ) {
				// The modification time is converted through milliseconds into a Date and shown
				// with its default toString form.
				return new Date(resIdent._resourceInfo.getTimeResourceModifiedRef().getTime()).toString();
			} else if ( column == USERID_COLUMN ) {
				return resIdent._resourceInfo.getResourceAuthor();
			}
			return null;
		}

		public ResourceIdentity getIdentityForRow(int row) {
			return (ResourceIdentity)_identities.elementAt(row);
		}

		/**
		 * Each add or change fires a full data-change event, so the JTable re-reads every row.
		 */
		public void addIdentity(ResourceIdentity identity) {
			_identities.addElement(identity);
			fireTableDataChanged();
		}

		public Vector getIdentities() {
			return _identities;
		}

		public void removeIdentity(ResourceIdentity identity) {
			_identities.removeElement(identity);
			fireTableDataChanged();
		}

		public int getIndexOfIdentity(ResourceIdentity identity) {
			return _identities.indexOf(identity);
		}

		public void setIdentityAt(ResourceIdentity identity, int row) {
			_identities.setElementAt(identity, row);
			fireTableDataChanged();
		}


		private Vector _identities = new Vector();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////	
	//MyTableCellRenderer
	////////////////////////////////////////////////////////////////////////////////////////////////
	private class MyTableCellRenderer extends DefaultTableCellRenderer {	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// hasFocus is passed as false so no focus border is drawn on the selected cell.
			Component theComp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			if (value instanceof Icon) {
				((JLabel)theComp).setText("");
				((JLabel)theComp).setIcon((Icon)value);
				((JLabel)theComp).setHorizontalAlignment(CENTER);
			}
			else if(value instanceof String) {
				((JLabel)theComp).setIcon(null);
				((JLabel)theComp).setText((String)value);
				((JLabel)theComp).setBorder(new EmptyBorder(4, 6, 2, 4));
			}
			else if(value instanceof JLabel) {
				JLabel val = (JLabel)value;
				((JLabel)theComp).setIcon(val.getIcon());
				((JLabel)theComp).setText(val.getText());
				((JLabel)theComp).setBorder(new EmptyBorder(4, 6, 2, 4));
			}
			return theComp;
		}
	}
}
