package nlk.code.inst;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The editor of a cell of the instance table that holds several values: the cell's own combo box,
 * which lists them; the cell keeps the combo box.
 */
public class MultiValueCellEditor extends AbstractCellEditor implements TableCellEditor {
	private JComboBox _values;

	public MultiValueCellEditor(JComboBox values) {
		_values = values;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return _values;
	}

	public Object getCellEditorValue() {
		return _values;
	}
}
