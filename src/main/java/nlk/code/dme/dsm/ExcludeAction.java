package nlk.code.dme.dsm;

/**
 * A rule of a DataSetManager that drops the rows that have a cell with the value.
 */
public class ExcludeAction extends SelectAction {
	public ExcludeAction(String value) {
		super(value);
	}

	public String[] accept(String[] row) {
		return contains(row) ? null : row;
	}
}
