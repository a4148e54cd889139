package nlk.code.layout;

/**
 * One of the values an Option may take.
 */
public class Value {
	private String _value;

	public String getValue() { return _value; }
	public void setValue(String value) { _value = value; }
}
