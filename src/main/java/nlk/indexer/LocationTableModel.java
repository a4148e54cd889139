/*
 * Backs a two-column Swing table, icon then location, with a Vector of SearchLocation objects;
 * cells are read from and written to those objects directly. The add and remove methods change the
 * Vector first and then fire row events, so a listening table sees the new row count. Column
 * headers come from I18N, with English fallbacks.
 */
package nlk.indexer;

import core.util.I18N;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class LocationTableModel
    extends	AbstractTableModel
{
	String[] columnNames = new String[2];
	Class[] columnClasses = 
	{
		nlk.base.ExtImageIcon.class,
		String.class
	};
	Vector _searchLocations = null;
	/**
	 * Static, so setI18N on any instance changes the value seen by every instance; the headers are
	 * not rebuilt from it.
	 */
	protected static I18N _i18n = null;

	public LocationTableModel(I18N i18n)
	{
		_i18n = i18n;
		String type = null;
		String location = null;
		if(_i18n != null)
		{
			type = _i18n.getString("Type");
			location = _i18n.getString("Location");
		}
		// Falls back to the English label when no I18N was given or the lookup returned null.
		if(type == null)
		{
			type = "Type";
		}
		if(location == null)
		{
			location = "Location";
		}
		columnNames[0] = type;
		columnNames[1] = location;
		_searchLocations = new Vector();
	}
	
	public void setI18N(I18N i18n)
	{
		System.out.println("Setting i18n var in LocationTableModel");
		_i18n = i18n;
	}
	
	public synchronized void addLocation(SearchLocation sl)
	{
		_searchLocations.add(sl);
		
		// Row size()-1 is the element just appended above.
		this.setValueAt(sl.getIcon(), _searchLocations.size()-1, 0);
		this.setValueAt(sl.getLocation(), _searchLocations.size()-1, 1);
		
		fireTableRowsInserted(_searchLocations.size()-1, _searchLocations.size()-1);
	}
	
	public synchronized SearchLocation remLocation(int index)
	{
		System.out.println("LocationTableModel::remove List has " +
			_searchLocations.size() + " elements. Deleting element " + index);
		// A bad index makes Vector.remove throw before any delete event is fired.
		SearchLocation tmp = (SearchLocation) _searchLocations.remove(index);
			
		fireTableRowsDeleted(index, index);
		return tmp;
	}
	
	public void addLocations(Vector locations)
	{
		for(int i = 0; i < locations.size(); i++)
		{
			this.addLocation((SearchLocation)locations.get(i));
		}
	}
	
	public SearchLocation getLocation(int index)
	{
		return (SearchLocation)_searchLocations.get(index);
	}
			
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	public int getRowCount()
	{
		return _searchLocations.size();
	}
	
	public String getColumnName(int c)
	{
		return columnNames[c];
	}
	
	public Object getValueAt(int r, int c)
	{
		switch(c)
		{
			case 0:
				return ((SearchLocation)_searchLocations.get(r)).getIcon();
			case 1:
				return ((SearchLocation)_searchLocations.get(r)).getLocation();
			default:
				return null;
		}
	}
	
	public Class getColumnClass(int c)
	{
		return columnClasses[c];
	}
	
	public void setValueAt(Object value, int r, int c)
	{
		switch(c)
		{
			// The value must be an ImageIcon, or the cast throws ClassCastException.
			case 0:
				((SearchLocation)_searchLocations.get(r)).setIcon((ImageIcon)value);
				break;
			case 1:
				((SearchLocation)_searchLocations.get(r)).setLocation((String)value);
				break;
			// Columns other than 0 and 1 are ignored here and read back as null.
			default:
				break;
		}
	}
}
