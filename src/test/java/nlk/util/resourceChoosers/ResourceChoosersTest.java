package nlk.util.resourceChoosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nlk.util.MIMETypeFileInfoMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceChoosersTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Names are refused that can't be file names: separators, wildcards, "..", controls. */
    @Test
    public void namesThatCantBeFileNamesAreRefused()
    {
        assertTrue(EditLinkDialog.isResourceNameValid("Trip to Paris (2), v1.0"));
        String[] refused = {"a/b", "a\\b", "a:b", "a*", "a?", "\"a\"", "<a>", "a|b", "..", "a\tb"};
        for (int i = 0; i < refused.length; i++)
            assertFalse(refused[i], EditLinkDialog.isResourceNameValid(refused[i]));
    }

    /**
     * The desktop shows the user's Desktop folder, where there is one, and the roots; a folder
     * lists its files with the types of their extensions, and its parent goes up to the desktop.
     */
    @Test
    public void theDesktopListsTheFilesOfThisMachine() throws Exception
    {
        File desktop = _tmp.newFolder("Desktop");
        System.setProperty("user.home", _tmp.getRoot().getPath());
        new File(desktop, "photo.JPG").createNewFile();
        new File(desktop, "trips").mkdir();
        new File(desktop, "trips/x.abc").createNewFile();
        FolderEntry[] entries = FileSystemHierarchy.getDesktopContent();
        assertEquals(2 + File.listRoots().length, entries.length);
        FileSystemEntry trips = null;
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].getName().equals("trips"))
                trips = (FileSystemEntry)entries[i];
        }
        assertTrue(trips.isDir());
        FileSystemEntry x = (FileSystemEntry)FileSystemHierarchy.getFolderContent(trips)[0];
        assertEquals("application/abc", MIMETypeFileInfoMapper.getMIMEType(x.getFileRepresentation()).toString());
        assertEquals("image/jpeg", MIMETypeFileInfoMapper.getMIMEType(new File("photo.JPG")).toString());
        assertEquals(desktop, ((FileSystemEntry)FileSystemHierarchy.getParentDir(trips)).getFileRepresentation());
        assertNull(FileSystemHierarchy.getParentDir(new FileSystemEntry(desktop, null)));
    }
}
