package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;

/**
 * An entry of a folder as the resource choosers and the Views window show it: a resource or
 * folder of a server (ViewEntry), a place, a file of this machine (FileSystemEntry), a link
 * (LinkEntry), or one of the top entries (TopEntry).
 */
public interface FolderEntry
{
    /** Drags and pastes of a Vector of entries, within this program. */
    public static final DataFlavor FOLDER_ENTRIES_FLAVOR =
        new DataFlavor("application/x-java-jvm-local-objectref;class=java.util.Vector",
                       "FolderEntries");

    public String getName();

    public Icon getIcon();
}
