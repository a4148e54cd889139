package nlk.util;

import java.io.File;

/**
 * Finds where the user's profile and root folder are. The profile directory is the one named in
 * the configuration file when given, else ".cmaps" in the user's home folder. The default root
 * folder, which holds the user's own maps, is "My Cmaps" in the home folder.
 */
public class CMapSettingsHelper
{
    private String _workingDir;

    /**
     * @param hintedProfileDir the profile directory to use; null to find one
     */
    public CMapSettingsHelper(String hintedProfileDir)
    {
        _workingDir = hintedProfileDir != null ? hintedProfileDir
            : System.getProperty("user.home") + File.separator + ".cmaps";
    }

    /**
     * Returns the profile directory.
     */
    public String getWorkingDirectory()
    {
        return _workingDir;
    }

    public String getDefaultRootDir()
    {
        return System.getProperty("user.home") + File.separator + "My Cmaps";
    }

    /**
     * Returns the path of the XML profile.
     */
    public String getXmlProfilePathname()
    {
        return _workingDir + File.separator + "profile.xml";
    }

    /**
     * Returns the path of the old, serialized profile, which is moved into the XML profile.
     */
    public String getProfilePathname()
    {
        return _workingDir + File.separator + "profile";
    }
}
