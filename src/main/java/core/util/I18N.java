package core.util;

/**
 * Gives the text of a key in the bundle named at construction. The bundles under the "encodings"
 * packages are not part of this build, so every key stands for itself: getString returns the key,
 * with the arguments put in its {n} placeholders or, where it has none, appended.
 */
public class I18N
{
    public I18N(String bundleName)
    {
    }

    public String getString(String key)
    {
        return key;
    }

    public String getString(String key, String[] args)
    {
        if (key.indexOf('{') >= 0)
            return java.text.MessageFormat.format(key, (Object[])args);
        StringBuffer sb = new StringBuffer(key);
        for (int i = 0; args != null && i < args.length; i++)
            sb.append(' ').append(args[i]);
        return sb.toString();
    }

    /**
     * Tells whether the bundle holds the key; without the bundles, none does.
     */
    public boolean containsKey(String key)
    {
        return false;
    }
}
