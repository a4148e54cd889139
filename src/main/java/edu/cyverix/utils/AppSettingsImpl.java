package edu.cyverix.utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Settings read from a configuration file (see ConfigFileHandler). A relative file name is taken
 * in the startup folder, which is also the working directory. A missing file gives empty
 * settings. Values put are kept for the life of the object; the file is not written.
 */
public class AppSettingsImpl implements AppSettings
{
    private ConfigFileHandler _config = new ConfigFileHandler();

    private File _file;

    public AppSettingsImpl(String fileName) throws IOException
    {
        _file = new File(fileName);
        if (!_file.isAbsolute())
            _file = new File(System.getProperty("user.dir"), fileName);
        if (_file.exists())
            _config.load(_file.getPath());
    }

    public Object get(Object key)
    {
        return _config.get(key);
    }

    public void put(Object key, Serializable value)
    {
        _config.put(key, value);
    }

    public String getWorkingDirectory()
    {
        return _file.getAbsoluteFile().getParent();
    }
}
