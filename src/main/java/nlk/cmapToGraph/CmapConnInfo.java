package nlk.cmapToGraph;

import nlk.base.StyleSheet;

/**
 * CmapConnInfo - Holds data about a Cmap connection: the StyleSheet that the
 * connection made from a graph's edge gets.
 */
public class CmapConnInfo implements HasStyleSheet
{
	/** StyleSheet associated with this connection */
	StyleSheet _ss;

	public CmapConnInfo(StyleSheet ss)
	{
		this.setStyleSheet(ss);
	}

	/**
	* Set the StyleSheet for this connection.
	* <br>A null argument makes this connection use a default StyleSheet.
	*/
	public void setStyleSheet(StyleSheet ss)
	{
		if (ss == null)
			_ss = new StyleSheet();
		else
			_ss = ss;
	}

	public StyleSheet getStyleSheet()
	{
		return _ss;
	}
}
