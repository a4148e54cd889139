package nlk.exception.cmapSettings;

/**
 * Thrown by CMapSettings. The code tells what failed; the detail names the file or key:
 * <ul>
 * <li>0: the path of the configuration file cannot be resolved</li>
 * <li>1: the configuration file does not exist</li>
 * <li>2: the configuration file cannot be read</li>
 * <li>3: a required key has no value</li>
 * </ul>
 */
public class CMapSettingsXcp extends Exception
{
    private static final String[] MESSAGES = {
        "cannot resolve the configuration file path", "no configuration file",
        "cannot read the configuration file", "no value for the required key"};

    public CMapSettingsXcp(int code, String detail)
    {
        super((code >= 0 && code < MESSAGES.length ? MESSAGES[code] : "error " + code) + ": " +
              detail);
    }
}
