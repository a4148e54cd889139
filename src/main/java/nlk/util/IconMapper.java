package nlk.util;

import core.util.I18N;
import core.util.ImageLoader;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.exception.InvalidParameterXcp;

/**
 * The icons and the names shown for the kinds of resources. A MIME type belongs to a resource
 * group, named by its key ("Folder", "Concept Map", "Image" ...), which has an icon; a type that
 * is not mapped belongs to the group of its major type, and else to "Unknown".
 */
public class IconMapper
{
    /** MIME type or major type to group key. */
    private static Hashtable _groupKeys = new Hashtable();

    /** Group key to ImageIcon. */
    private static Hashtable _icons = new Hashtable();

    private static I18N _i18N = new I18N("nlk.util.encodings.IconMapper");

    static
    {
        String[] map = {"x-nlk-project", "Folder", "folder.gif",
                        "x-cmap", "Concept Map", "cmap.gif",
                        "x-nlk-alias", "Link", "alias.gif",
                        "x-cmapstylesheet", "Style Sheet", "style.gif",
                        "x-soup", "Knowledge Soup", "soup.gif",
                        "image", "Image", "image.gif",
                        "text", "Text", "text.gif",
                        "text/html", "Web Page", "web.gif",
                        "text/x-url", "Web Page", "web.gif",
                        "x-unknown", "Unknown", "unknown.gif",
                        "Place", "Place", "place.gif", "Desktop", "Desktop", "desktop.gif"};
        for (int i = 0; i < map.length; i += 3)
        {
            _groupKeys.put(map[i], map[i + 1]);
            try
            {
                _icons.put(map[i + 1], ImageLoader.getImageAsImageIcon(IconMapper.class, map[i + 2]));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    /**
     * Gives the group of resources named key its icon (the plural name and the second icon, for
     * the group in black and white, are not shown).
     */
    public static void mapResourceGroupIcons(String key, String pluralName, ExtImageIcon icon,
                                             ExtImageIcon bwIcon)
    {
        if (icon != null)
            _icons.put(key, new ImageIcon(icon.getBytes()));
    }

    /**
     * Puts a MIME type in the group named key, which gets the icon if it has none yet.
     */
    public static void mapIconToMimeType(String mimeType, String key, ExtImageIcon icon, String name)
    {
        _groupKeys.put(mimeType, key);
        if (_icons.get(key) == null)
            mapResourceGroupIcons(key, name, icon, icon);
    }

    /**
     * Returns the key of the group of a MIME type, such as "Concept Map" for x-cmap/x-storable.
     */
    public static String getAssociatedResourceGroupKey(String mimeType)
    {
        String key = (String)_groupKeys.get(mimeType);
        try
        {
            if (key == null)
                key = (String)_groupKeys.get(new MIMEType(mimeType).getMajorType());
        }
        catch (InvalidParameterXcp xcp)
        {
        }
        return key != null ? key : "Unknown";
    }

    /**
     * Returns the icon of a group key, or of the group of a MIME type.
     */
    public static ImageIcon getAssociatedIcon(String keyOrMIMEType)
    {
        ImageIcon icon = (ImageIcon)_icons.get(keyOrMIMEType);
        return icon != null ? icon : (ImageIcon)_icons.get(getAssociatedResourceGroupKey(keyOrMIMEType));
    }

    public static ImageIcon getAssociatedIcon(String majorType, String minorType)
    {
        return getAssociatedIcon(majorType + "/" + minorType);
    }

    public static ImageIcon getAssociatedIcon(MIMEType mimeType)
    {
        return getAssociatedIcon(mimeType.toString());
    }

    /**
     * Returns the icon of a link to a resource of the type.
     */
    public static ImageIcon getAssociatedAliasIcon(MIMEType targetMIMEType)
    {
        return getAssociatedIcon(targetMIMEType);
    }

    /**
     * Returns the icon of a resource: for a link (x-nlk-alias), that of the type it points to.
     */
    public static ImageIcon getResourceIcon(ResourceInfo ri)
    {
        MIMEType mt = ri.getResourceMIMETypeRef();
        Object target = ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
        if (mt.getMajorType().equals("x-nlk-alias") && target != null)
            return getAssociatedIcon(target.toString());
        return getAssociatedIcon(mt);
    }

    /**
     * Returns the name shown for a MIME type: the name of its group.
     */
    public static String getUserFriendlyName(String mimeType)
    {
        return _i18N.getString(getAssociatedResourceGroupKey(mimeType));
    }
}
