package nlk.util.resourceChoosers;

/**
 * The rules for the names of resources and links.
 */
public class EditLinkDialog
{
    /** Characters a name may not hold: resources are stored as files under their names. */
    private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

    /**
     * Tells whether a name may be given to a resource or folder: not "." or "..", and none of
     * \ / : * ? " &lt; &gt; | or control characters.
     */
    public static boolean isResourceNameValid(String name)
    {
        if (name.equals(".") || name.equals(".."))
            return false;
        for (int i = 0; i < name.length(); i++)
        {
            if (!isNameCharacterValid(name.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isNameCharacterValid(char c)
    {
        return c >= ' ' && INVALID_CHARACTERS.indexOf(c) < 0;
    }
}
