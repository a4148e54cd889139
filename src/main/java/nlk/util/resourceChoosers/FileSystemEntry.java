package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * A file or folder of this machine.
 */
public class FileSystemEntry implements FolderEntry
{
    private File _file;
    private Icon _icon;

    /** Whether the entry is a root of the file system (a drive). */
    boolean _isRoot;

    public FileSystemEntry(File file, Icon icon)
    {
        _file = file;
        _icon = icon;
    }

    public File getFileRepresentation()
    {
        return _file;
    }

    public boolean isDir()
    {
        return _file.isDirectory();
    }

    public String getName()
    {
        String name = FileSystemView.getFileSystemView().getSystemDisplayName(_file);
        return name.length() > 0 ? name : _file.getPath();
    }

    public Icon getIcon()
    {
        return _icon;
    }

    public String toString()
    {
        return getName();
    }
}
