package edu.cyverix.ds.graph;

/**
 * The options of an automatic layout of a map.
 */
public class AutolayoutParameters
{
	/** Lay linking phrases out on levels of their own. */
	public boolean _lpLayering = true;
	/** The hierarchy grows from left to right rather than from top to bottom. */
	public boolean _horizHierarchy = false;
	public boolean _levelExpansionEnabled = false;
	/** A hierarchical layout rather than a spring layout. */
	public boolean _hierarchicalMethod = true;
	public boolean _verbose = false;
	/** 1 straight lines, 2 lines with right angles, 3 curves. */
	public int _lineShape = 1;
	/** Lay out only the selected nodes, the others staying where they are. */
	public boolean _selectionOnly = false;
	/** Put the selected nodes on the top level of a hierarchy. */
	public boolean _selectedOnTop = false;
	/** The least room between two nodes, across and down. */
	public int _minSpacingX = 32;
	public int _minSpacingY = 48;

	/**
	 * Puts values that are out of range back to their defaults.
	 */
	public void validateParams()
	{
		if (_lineShape < 1 || _lineShape > 3)
			_lineShape = 1;
		if (_minSpacingX < 0)
			_minSpacingX = 32;
		if (_minSpacingY < 0)
			_minSpacingY = 48;
	}
}
