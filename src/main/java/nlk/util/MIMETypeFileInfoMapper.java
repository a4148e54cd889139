package nlk.util;

import java.io.File;
import java.util.Hashtable;

import nlk.base.MIMEType;

/**
 * Maps file name extensions to MIME types and back. A file with an extension that is not known
 * gets "application/" and the extension, so that its stored name keeps the extension
 * (ResourceInfo.getFilename); one with none gets "x-unknown/x-unknown".
 */
public class MIMETypeFileInfoMapper
{
    /** Extension, in lower case, to MIME type string. */
    private static Hashtable _types = new Hashtable();

    static
    {
        String[] map = {"cmap", "x-cmap/x-storable", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                        "gif", "image/gif", "png", "image/png", "bmp", "image/bmp",
                        "txt", "text/plain", "html", "text/html", "htm", "text/html",
                        "xml", "text/xml", "url", "text/x-url", "pdf", "application/pdf"};
        for (int i = 0; i < map.length; i += 2)
            _types.put(map[i], map[i + 1]);
    }

    /**
     * Gives the files with the extension (".tpl" or "tpl") the MIME type.
     */
    public static void addMIMETypeInfo(String mimeType, String extension)
    {
        _types.put(extension.substring(extension.startsWith(".") ? 1 : 0).toLowerCase(), mimeType);
    }

    /**
     * Returns the MIME type of the file by its extension.
     */
    public static MIMEType getMIMEType(File file)
    {
        String ext = getExtension(file.getName());
        if (ext == null)
            return new MIMEType("x-unknown", "x-unknown");
        String type = (String)_types.get(ext.toLowerCase());
        return type != null ? new MIMEType(type.substring(0, type.indexOf('/')),
                                           type.substring(type.indexOf('/') + 1))
                            : new MIMEType("application", ext.toLowerCase());
    }

    /**
     * Returns the extension of a file name, or null if it has none.
     */
    public static String getExtension(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : null;
    }

    /**
     * Returns the file name without its extension.
     */
    public static String getBaseName(String fileName)
    {
        String ext = getExtension(fileName);
        return ext == null ? fileName : fileName.substring(0, fileName.length() - ext.length() - 1);
    }
}
