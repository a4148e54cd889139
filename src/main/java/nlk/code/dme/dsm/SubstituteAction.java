package nlk.code.dme.dsm;

/**
 * A rule of a DataSetManager that writes the replacement in every cell holding the value.
 */
public class SubstituteAction extends SelectAction {
	private String _replacement;

	public SubstituteAction(String value, String replacement) {
		super(value);
		_replacement = name(replacement);
	}

	public String[] accept(String[] row) {
		for (int i = 0; i < row.length; i++)
			if (row[i].trim().equals(_value)) row[i] = _replacement;
		return row;
	}
}
