package core.util;

import core.exception.ImageNotFoundXcp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Loads the images that a class keeps beside it: the image "name" of a requester of package
 * a.b is the class path resource a/b/images/name, or a/b/<folder>/name for getImageAsByteArray.
 * The classes the requester extends are searched after its own.
 */
public class ImageLoader
{
    public static ImageIcon getImageAsImageIcon(Object requester, String name)
        throws ImageNotFoundXcp
    {
        return new ImageIcon(getImageAsByteArray(requester, name, "images"));
    }

    public static byte[] getImageAsByteArray(Object requester, String name, String folder)
        throws ImageNotFoundXcp
    {
        if (requester == null || name == null)
            throw new ImageNotFoundXcp("no requester or name for image " + name);
        for (Class c = requester instanceof Class ? (Class)requester : requester.getClass();
             c != null; c = c.getSuperclass())
        {
            InputStream in = c.getResourceAsStream(folder + "/" + name);
            if (in == null)
                continue;
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                in.close();
                return out.toByteArray();
            }
            catch (java.io.IOException xcp)
            {
                throw new ImageNotFoundXcp(name + ": " + xcp);
            }
        }
        throw new ImageNotFoundXcp(folder + "/" + name + " beside " + requester.getClass().getName());
    }
}
