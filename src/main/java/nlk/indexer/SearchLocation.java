package nlk.indexer;

import core.base.Core;
import core.base.Module;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * A folder the search is restricted to, as the restriction panel lists it: its icon and its
 * name.
 */
public class SearchLocation
{
	public SearchLocation(ViewEntry entry, Core core, Module module)
	{
		_resourceId = entry.getResourceInfo().getResourceId();
		_location = entry.getName();
		Icon icon = entry.getIcon();
		_icon = icon instanceof ImageIcon ? (ImageIcon) icon : null;
	}

	public ObjectId getResourceId()
	{
		return _resourceId;
	}

	public ImageIcon getIcon()
	{
		return _icon;
	}

	public void setIcon(ImageIcon icon)
	{
		_icon = icon;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation(String location)
	{
		_location = location;
	}

	private ObjectId _resourceId;
	private ImageIcon _icon;
	private String _location;
}
