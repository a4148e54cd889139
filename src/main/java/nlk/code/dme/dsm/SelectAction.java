package nlk.code.dme.dsm;

/**
 * A rule of a DataSetManager on the rows of a data set: this one keeps only the rows that have
 * a cell with the value. A value given as an RDF node's text ("ns#Ann", "Ann^^xsd:string") is
 * matched by its name alone ("Ann").
 */
public class SelectAction {
	protected String _value;

	public SelectAction(String value) {
		_value = name(value);
	}

	/** @return the row as it goes on, or null to drop it */
	public String[] accept(String[] row) {
		return contains(row) ? row : null;
	}

	protected boolean contains(String[] row) {
		for (int i = 0; i < row.length; i++)
			if (row[i].trim().equals(_value)) return true;
		return false;
	}

	protected static String name(String value) {
		if (value.indexOf("^^") >= 0) value = value.substring(0, value.indexOf("^^"));
		return value.substring(value.lastIndexOf('#') + 1).trim();
	}
}
