package nlk.cmapToGraph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.util.GeneralUtils;

/**
* CmapNodeInfo - Holds data about a Cmap node, including its label,
* and Stylesheet, and possibly other attributes, all of which can be
* interpreted, filled in, added, changed, and used by a "visitor" module.
*/
public class CmapNodeInfo implements HasStyleSheet
{
	/** Label for this node */
	String _label;
	
	/** StyleSheet associated with this node */
	StyleSheet _ss;
	
	/** x-value for this node. */
	int _x;
	
	/** y-value for this node. */
	int _y;
	
	/** Bag (Hashtable) for optional attributes about this node. */
	Hashtable _bag;
	
	/** Vector of nodes that this one contains, if this is a
	  * 	'big node'. */
	Vector _vContainedNodes;
	
	

	/**
	 * Label must be non-null; a null StyleSheet gets a fresh default. A node built here starts
	 * with an empty bag and is not a big node.
	 */
	public CmapNodeInfo(String label, StyleSheet ss, int x, int y)
	{
		this.setLabel(label);
		this.setStyleSheet(ss);
		_x = x;
		_y = y;
		_bag = new Hashtable();
		_vContainedNodes = null;
	}
	
	
	public CmapNodeInfo(String label, StyleSheet ss, int x, int y,
			Vector vcontained)
	{
		this.setLabel(label);
		this.setStyleSheet(ss);
		_x = x;
		_y = y;
		_bag = new Hashtable();
		// The caller's vector is kept as is, so later changes to it change this node's contained
		// nodes.
		_vContainedNodes = vcontained;
	}
	
	
	public void setLabel(String lab)
	{
		// Null labels are refused so getLabel and toString never return null.
		if (lab == null)
			throw new IllegalArgumentException("Null label");
		_label = lab;
	}
	
	
	public String getLabel()
	{
		return _label;
	}
	
	
	/**
	* Set the StyleSheet for this node.  
	* <br>A null argument makes this node use a default StyleSheet.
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
	
	
	public int getX()
	{
		return _x;
	}
	
	
	public int getY()
	{
		return _y;
	}
	
	
	/**
	* Allow user to change default x-value.
	*/
	public void setX(int x)
	{
		_x = x;
	}
	
	
	/**
	* Allow user to change default y-value.
	*/
	public void setY(int y)
	{
		_y = y;
	}	
	
	
	public Object put(Object key, Object value)
	{
		return _bag.put(key, value);
	}
	
	
	public Object get(Object key)
	{
		return _bag.get(key);
	}
	
	
	public Enumeration getBagKeys()
	{
		return _bag.keys();
	}
	
	
	public Vector getVContainedNodes()
	{
		return _vContainedNodes;
	}
	
	
	public void addContainedNode(CmapNodeInfo nodeInfo)
	{
		// The vector is created on first use. Duplicates are judged by contains, which uses
		// equals; this class does not override equals, so the test is by identity.
		if (_vContainedNodes == null)
			_vContainedNodes = new Vector();
			
		// no duplicates, please
		if (_vContainedNodes.contains(nodeInfo))
			return;
		
		_vContainedNodes.add(nodeInfo);
	}
	
	
	/**
	* Only "big" nodes contain other nodes.
	*/
	public boolean isBigNode()
	{
		// A non-null but empty vector still counts as not big.
		boolean rv = ( (_vContainedNodes != null)
				&& (_vContainedNodes.size() > 0) );
		return rv;
	}
	
	
	public Object remove(Object key)
	{
		return _bag.remove(key);
	}
	
	
	public void dump()
	{
		this.msg("CmapNodeInfo: " + _label);
		this.msg("   X,Y: " + _x + ", " + _y);
		this.msg("   containedNodes: " + _vContainedNodes);
		this.msg("   bag: " + GeneralUtils.HashtableToString_keysSorted(_bag));
	}
	
	
	/**
	 * Static; the this.msg calls in dump resolve to it.
	 */
	private static void msg(String s) 
	{ 
		System.out.println(s);
	}
	
	
	public String toString()
	{
		return _label;
	}
}
