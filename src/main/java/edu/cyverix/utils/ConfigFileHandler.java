package edu.cyverix.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a configuration file of "key=value" lines, in the format of java.util.Properties.
 */
public class ConfigFileHandler extends Properties
{
    /**
     * Adds the entries of the file.
     */
    public void load(String path) throws IOException
    {
        InputStream in = new FileInputStream(path);
        try
        {
            load(in);
        }
        finally
        {
            in.close();
        }
    }
}
