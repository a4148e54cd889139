package nlk.base;

import java.util.Hashtable;
import java.util.StringTokenizer;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * This is the class to hold a "handle" of attributes that correspond to a
 * vendor connection string.
 */
public class StorageHandle
{
    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Constants                         
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * The connection string...
     */
    private static final String CONNECTION_STR_KEY = "connection_str";

    /**
     * Defines the storage type (e.g. jdbc)
     */
    private static final String STORAGE_TYPE_KEY = "storage_type";

    /**
     * Defines the jdbc driver type
     */
    private static final String DRIVER_TYPE_KEY = "driver_type";

    /**
     * Password to use if password is required
     */
    private static final String PASSWORD_KEY = "password";

    /**
     * Says if table based locking is allowed
     */
    private static final String SUPPORTS_TABLE_LOCKS_KEY = "supports_locks";

    /**
     * Says if transactions have to be used for writing
     */
    private static final String SUPPORTS_TRANSACTIONS_KEY = "supports_transactions";

    /**
     * User id to access the database
     */
    private static final String USERID_KEY = "userid";

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Fields                        
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * List of attributes that may have been passed in
     */
    private Hashtable _attributes;

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Constructors                      
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Create a new handle based on the attributes string. The staring uses name
     * value pairs, semicolon separated. There is restricted within a value the
     * use of '=' or ';' char's. <br>
     * The following example values are present (and to be surrounded by
     * double-quotes:
     * <p>
     * "connection_str=jdbc:db2://db.example:50001/SAMPLE;userid=exampleuser;password=examplepass
     * ;supports_locks=false;supports_transactions=true;driver_type=jcc/net;storage_type=jdbc
     * "
     * <p>
     * The process for building this is first parsing on the ';' seperators,
     * then on '='. (see JavaDoc for StringTokenizer for details).
     *
     * @param attributes the string describing the storage subsystem instance
     * @throws EssentialFieldMissingXcp if a required key is missing
     * @throws InvalidParameterXcp unknown key in the attributes string
     */
    public StorageHandle(
        String attributes)
        throws EssentialFieldMissingXcp, InvalidParameterXcp
    {
        _attributes = new Hashtable();
        if (null == attributes)
        {
            throw new NullPointerException("attributesString");
        }
        // StringTokenizer skips empty segments, so ";;" or a trailing ';' is ignored.
        StringTokenizer attrTks = new StringTokenizer(attributes, ";");
        while (attrTks.hasMoreElements())
        {
            String nextToken = attrTks.nextElement().toString();
            // Only the first two '='-separated tokens are used, so "a=b=c" keeps key a and value
            // b. A segment without a value, such as "userid" or "userid=", makes the second
            // nextElement throw NoSuchElementException.
            StringTokenizer pairTks = new StringTokenizer(nextToken, "=");
            String key = pairTks.nextElement().toString();
            String val = pairTks.nextElement().toString();
            // Keys match case-insensitively, while ordinary values keep their case.
            String lowercaseKey = key.toLowerCase(); // just to be sure
            // Any key outside the seven known ones rejects the whole string.
            if (!lowercaseKey.equals(CONNECTION_STR_KEY) &&
                !lowercaseKey.equals(STORAGE_TYPE_KEY) &&
                !lowercaseKey.equals(DRIVER_TYPE_KEY) &&
                !lowercaseKey.equals(PASSWORD_KEY) &&
                !lowercaseKey.equals(SUPPORTS_TABLE_LOCKS_KEY) &&
                !lowercaseKey.equals(SUPPORTS_TRANSACTIONS_KEY) &&
                !lowercaseKey.equals(USERID_KEY))
            {
                throw new InvalidParameterXcp("unknown key " + lowercaseKey +
                    " in attributes string");
            }
            else if (lowercaseKey.equals(SUPPORTS_TABLE_LOCKS_KEY) ||
                lowercaseKey.equals(SUPPORTS_TRANSACTIONS_KEY))
            {
                String lowercaseVal = val.toLowerCase(); // also to be sure
                if (!lowercaseVal.equals("true") && !lowercaseVal.equals("false"))
                {
                    throw new InvalidParameterXcp("illegal value " + lowercaseVal +
                        " for key " + lowercaseKey);
                }
                // These two keys hold Boolean objects, which their getters cast to Boolean; every
                // other key holds a String.
                _attributes.put(lowercaseKey, new Boolean(lowercaseVal.toLowerCase()));
            }
            else
            {
                // A repeated key overwrites the earlier value.
                _attributes.put(lowercaseKey, val);
            }
        }
        // validate runs after all pairs are parsed, so key order in the string does not matter.
        validate();
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Field accessors                   
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Returns the connection string.
     *
     * @return connection string
     */
    public String getConnectionString()
    {
        return (String) _attributes.get(CONNECTION_STR_KEY);
    }

    /**
     * Returns the user id for database access.
     *
     * @return user id
     */
    public String getUserId()
    {
        return (String) _attributes.get(USERID_KEY);
    }

    /**
     * Returns the password associated with the user id.
     *
     * @return password
     */
    public String getPassword()
    {
        return (String) _attributes.get(PASSWORD_KEY);
    }

    /**
     * Returns the driver type to be used with connection.
     *
     * @return driver type
     */
    public String getDriverType()
    {
        return (String) _attributes.get(DRIVER_TYPE_KEY);
    }

    /**
     * Returns the type of storage subsystem used.
     *
     * @return storage type
     */
    public String getStorageType()
    {
        return (String) _attributes.get(STORAGE_TYPE_KEY);
    }

    /**
     * Returns flag indicating whether the subsystem supports table locks.
     *
     * @return table locking supported flag, <tt>false</tt> if not specified
     */
    public boolean supportsTableLocks()
    {
        // An absent flag counts as false.
        Boolean flag = (Boolean) _attributes.get(SUPPORTS_TABLE_LOCKS_KEY);
        if (null != flag)
        {
            return flag.booleanValue();
        }
        return false;
    }

    /**
     * Returns flag indicating whether the subsystem supports transactions.
     *
     * @return transactions supported flag, <tt>false</tt> if not specified
     */
    public boolean supportsTransactions()
    {
        Boolean flag = (Boolean) _attributes.get(SUPPORTS_TRANSACTIONS_KEY);
        if (null != flag)
        {
            return flag.booleanValue();
        }
        return false;
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Instance methods                  
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Override <code>Object.toString()</code> so we display ourself in string
     * format.
     *
     * @return subsystem configuration in a string
     */
    public String toString()
    {
        // Keys are written in a fixed order, whatever the input order was. A missing entry prints
        // as "null", and the password is included as stored.
        StringBuffer out = new StringBuffer();
        out.append(STORAGE_TYPE_KEY);
        out.append("=");
        out.append((String) _attributes.get(STORAGE_TYPE_KEY));
        out.append(";");
        out.append(CONNECTION_STR_KEY);
        out.append("=");
        out.append((String) _attributes.get(CONNECTION_STR_KEY));
        out.append(";");
        out.append(SUPPORTS_TABLE_LOCKS_KEY);
        out.append("=");
        out.append(_attributes.get(SUPPORTS_TABLE_LOCKS_KEY));
        out.append(";");
        out.append(SUPPORTS_TRANSACTIONS_KEY);
        out.append("=");
        out.append(_attributes.get(SUPPORTS_TRANSACTIONS_KEY));
        out.append(";");
        out.append(USERID_KEY);
        out.append("=");
        out.append((String) _attributes.get(USERID_KEY));
        out.append(";");
        out.append(PASSWORD_KEY);
        out.append("=");
        out.append((String) _attributes.get(PASSWORD_KEY));
        out.append(";");
        out.append(DRIVER_TYPE_KEY);
        out.append("=");
        out.append((String) _attributes.get(DRIVER_TYPE_KEY));
        return out.toString();
    }

    /**
     * Verify that all required fields are present and all required relationships
     * between required fields exist for this configuration.
     *
     * @throws EssentialFieldMissingXcp missing required key
     */
    protected void validate()
        throws EssentialFieldMissingXcp
    {
        if (null == getConnectionString())
        {
            throw new EssentialFieldMissingXcp(CONNECTION_STR_KEY);
        }
        if (null == getStorageType())
        {
            throw new EssentialFieldMissingXcp(STORAGE_TYPE_KEY);
        }
        // now check the rest according to the storage type (JDBC)
        if (getStorageType().equalsIgnoreCase("JDBC"))
        {
            if (null == getDriverType())
            {
                throw new EssentialFieldMissingXcp(DRIVER_TYPE_KEY);
            }
            if (null == getUserId())
            {
                throw new EssentialFieldMissingXcp(USERID_KEY);
            }
            if (null == getPassword())
            {
                throw new EssentialFieldMissingXcp(PASSWORD_KEY);
            }
        }
    }

}
