package edu.cyverix.utils;

import java.io.Serializable;

/**
 * The settings of a program: values by key, and the folder where the program keeps its files.
 */
public interface AppSettings
{
    /**
     * Returns the value of the key, or null.
     */
    public Object get(Object key);

    public void put(Object key, Serializable value);

    /**
     * Returns the folder where the program keeps its files.
     */
    public String getWorkingDirectory();
}
