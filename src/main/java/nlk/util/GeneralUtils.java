package nlk.util;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Fonts, sizes and string helpers shared by the dialogs and the ontology tools.
 */
public class GeneralUtils
{
    /** The line separator within node labels. */
    public static final String EOL = "\n";

    public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);
    public static final Font FONT_TAHOMA_9 = new Font("Tahoma", Font.PLAIN, 9);

    /** The size of the buttons of a dialog. */
    public static final Dimension BUTTON_SIZE = new Dimension(85, 25);

    public static void setFontTahoma11(JComponent c)
    {
        c.setFont(FONT_TAHOMA_11);
    }

    /**
     * The string cut to at most max characters, the last three of them "..." when it was cut.
     */
    public static String noLongerThan(String s, int max)
    {
        if (s == null || s.length() <= max)
            return s;
        return s.substring(0, Math.max(0, max - 3)) + "...";
    }

    public static String normalizeString(String s)
    {
        return normalizeString(s, false);
    }

    /**
     * Trims the string and turns each run of white space into one space; where
     * keepLineBreaks is true, the line breaks stay (one for each run that holds one).
     */
    public static String normalizeString(String s, boolean keepLineBreaks)
    {
        if (s == null)
            return null;
        String t = s.trim();
        if (!keepLineBreaks)
            return t.replaceAll("\\s+", " ");
        return t.replaceAll("[ \\t\\f\\r]*\n\\s*", EOL).replaceAll("[ \\t\\f\\r]+", " ");
    }

    /**
     * The table as "{key=value, ...}" with its keys in the order of their strings.
     */
    public static String HashtableToString_keysSorted(Hashtable h)
    {
        Object[] keys = h.keySet().toArray();
        String[] names = new String[keys.length];
        Hashtable byName = new Hashtable();
        for (int i = 0; i < keys.length; i++)
        {
            names[i] = String.valueOf(keys[i]);
            byName.put(names[i], keys[i]);
        }
        Arrays.sort(names);
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < names.length; i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(names[i]).append('=').append(h.get(byName.get(names[i])));
        }
        return sb.append('}').toString();
    }
}
