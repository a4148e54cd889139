package nlk.code.layout;

import java.util.Vector;

/**
 * An option of a CmapService: its name, its default and the values it may take (none for a
 * free text option).
 */
public class Option {
	private String _name;
	private String _default = "";
	private Vector _values = new Vector();

	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	public String getDefault() { return _default; }
	public void setDefault(String value) { _default = value; }

	public void addValue(Value value) { _values.addElement(value); }
	public Vector getValues() { return _values; }
}
