package nlk.indexer;

/**
 * The text of a result's cell: its name, description and place, or a single text (a
 * proposition), and its score.
 */
public class CellTextDSD
{
	public CellTextDSD(String name, String desc, String location, Float score)
	{
		_name = name;
		_desc = desc;
		_location = location;
		_score = score;
	}

	public CellTextDSD(String text, Float score)
	{
		this(text, null, null, score);
	}

	/**
	 * The lines of the cell: the name, the description and the place, those there are, then the
	 * score as a percentage.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(_name != null ? _name : "");

		if (_desc != null && _desc.length() > 0)
			sb.append('\n').append(_desc);

		if (_location != null && _location.length() > 0)
			sb.append('\n').append(_location);

		if (_score != null)
			sb.append('\n').append(Math.round(_score.floatValue() * 100)).append('%');

		return sb.toString();
	}

	private String _name;
	private String _desc;
	private String _location;
	private Float _score;
}
