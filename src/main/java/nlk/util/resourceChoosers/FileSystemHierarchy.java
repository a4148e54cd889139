package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * The files of this machine as FileSystemEntries: the desktop, the content of a folder, the
 * parent of an entry. Hidden files are left out.
 */
public class FileSystemHierarchy
{
    private static FileSystemView _fsv = FileSystemView.getFileSystemView();

    /**
     * The entries of the desktop folder (the home folder where there is no desktop) and the roots
     * of the file system.
     */
    public static FolderEntry[] getDesktopContent()
    {
        File[] files = _fsv.getFiles(getDesktop(), true);
        File[] roots = File.listRoots();
        FolderEntry[] entries = new FolderEntry[files.length + roots.length];
        for (int i = 0; i < files.length; i++)
            entries[i] = createEntry(files[i]);
        for (int i = 0; i < roots.length; i++)
        {
            FileSystemEntry root = createEntry(roots[i]);
            root._isRoot = true;
            entries[files.length + i] = root;
        }
        return entries;
    }

    public static FolderEntry[] getFolderContent(FileSystemEntry folder)
    {
        File[] files = _fsv.getFiles(folder.getFileRepresentation(), true);
        FolderEntry[] entries = new FolderEntry[files.length];
        for (int i = 0; i < files.length; i++)
            entries[i] = createEntry(files[i]);
        return entries;
    }

    /**
     * Returns the entry of the folder that holds the entry, or null for a root and for the
     * desktop.
     */
    public static FolderEntry getParentDir(FileSystemEntry entry)
    {
        File file = entry.getFileRepresentation();
        File parent = file.getParentFile();
        return parent == null || file.equals(getDesktop()) ? null : createEntry(parent);
    }

    private static File getDesktop()
    {
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        return desktop.isDirectory() ? desktop : new File(System.getProperty("user.home"));
    }

    private static FileSystemEntry createEntry(File file)
    {
        return new FileSystemEntry(file, file.isDirectory() ? IconMapper.getAssociatedIcon("Folder")
                                   : IconMapper.getAssociatedIcon(MIMETypeFileInfoMapper.getMIMEType(file)));
    }
}
