package nlk.util.resourceChoosers;

import core.util.I18N;

import javax.swing.Icon;

import nlk.util.IconMapper;

/**
 * One of the tops of the resource choosers: 0 the desktop of this machine, 1 My Cmaps, 2 My
 * Places, 3 All Places.
 */
public class TopEntry implements FolderEntry
{
    private static final String[] NAMES = {"desktop", "myCMaps", "myPlaces", "allPlaces"};

    private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.TopEntry");

    private int _type;

    public TopEntry(int type)
    {
        _type = type;
    }

    public int getType()
    {
        return _type;
    }

    public String getName()
    {
        return _i18N.getString(NAMES[_type]);
    }

    public Icon getIcon()
    {
        return IconMapper.getAssociatedIcon(_type == 0 ? "Desktop" : _type == 1 ? "Folder" : "Place");
    }

    public String toString()
    {
        return getName();
    }
}
