/*
 * Builds CMapSettings from a cmaptools.cfg in user.dir, whose profile.dir sets where the profile
 * is kept, with user.home moved to an empty folder. The first instance stores a profile value, an
 * encrypted value and a transient value. A second instance then shows what was kept: the client
 * id, profile values over cfg values, and the secret read back decrypted, while the transient
 * value is gone.
 */
package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import nlk.exception.cmapSettings.CMapSettingsXcp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMapSettingsTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Values come from the transients, then the profile, then cmaptools.cfg, whose profile.dir
     * places the profile; encrypted values read back decrypted and the profile, with the client's
     * id, lasts.
     */
    @Test
    public void lookupGoesThroughTheLayersAndTheProfileLasts() throws Exception
    {
        File dir = _tmp.newFolder("dir");
        File prof = new File(_tmp.getRoot(), "prof");
        FileWriter cfg = new FileWriter(new File(dir, "cmaptools.cfg"));
        cfg.write("profile.dir=" + prof.getPath().replace('\\', '/') + "\nlayer=cfg\ncfgonly=c\n");
        cfg.close();
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", dir.getPath());

        CMapSettings s = new CMapSettings();
        // The working directory is the profile.dir given in cmaptools.cfg.
        assertEquals(prof.getPath(), s.getWorkingDirectory());
        // This key is set in none of the layers written here, yet get still returns a value for
        // it.
        assertEquals("admin", s.get("root.folder.password"));
        s.put("layer", "profile");
        s.put("pwd", s.encrypt("secret"));
        // The same key now sits in the profile and in the transients, and get prefers the
        // transient.
        s.putTransient("layer", "transient");
        assertEquals("transient", s.get("layer"));
        assertEquals("secret", s.get("pwd"));
        Object clientId = s.get("client.id");

        // A fresh instance reads the settings again, so "transient" is no longer seen and the
        // stored "profile" is.
        s = new CMapSettings();
        assertEquals(clientId, s.get("client.id"));
        assertEquals("profile", s.get("layer"));
        assertEquals("c", s.get("cfgonly"));
        assertEquals("secret", s.get("pwd"));
        assertNull(s.get("missing"));
        try
        {
            // For a key that get answers with null, getRequired throws CMapSettingsXcp.
            s.getRequired("missing");
            fail();
        }
        catch (CMapSettingsXcp expected) {}
    }
}
