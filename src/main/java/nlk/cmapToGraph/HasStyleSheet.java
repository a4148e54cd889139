package nlk.cmapToGraph;

import nlk.base.StyleSheet;

/**
 * What a node or an edge of a graph carries that gives its cmap counterpart
 * a style sheet.
 */
public interface HasStyleSheet
{
	public StyleSheet getStyleSheet();

	public void setStyleSheet(StyleSheet ss);
}
