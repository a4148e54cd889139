package nlk.util;

import core.util.ProgressReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files.
 */
public class CopyDelete
{
    /**
     * Copies a file.
     *
     * @param overwrite whether an existing destination is replaced
     * @param pr shows the percentage copied; may be null
     * @throws IOException if the copy fails, or the destination exists and overwrite is false
     */
    public static void copyFile(File from, File to, boolean overwrite, ProgressReporter pr)
        throws IOException
    {
        if (to.exists() && !overwrite)
            throw new IOException(to + " exists");
        InputStream in = new FileInputStream(from);
        try
        {
            copy(in, new FileOutputStream(to), from.length(), pr);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Copies a stream into another, which it closes.
     *
     * @param length the bytes expected, for the percentage; 0 if unknown
     */
    public static void copy(InputStream in, OutputStream out, long length, ProgressReporter pr)
        throws IOException
    {
        try
        {
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; )
            {
                out.write(buf, 0, n);
                done += n;
                if (pr != null && length > 0)
                    pr.updatePercentageCompleted((int)(done * 100 / length));
            }
        }
        finally
        {
            out.close();
        }
    }
}
