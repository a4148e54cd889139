package nlk.util;

import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.ConfigFileHandler;
import edu.cyverix.utils.XmlProperties;
import edu.cyverix.utils.XmlPropertiesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ServerId;
import nlk.exception.cmapSettings.CMapSettingsXcp;

import us.quadenia.net.ssl.PKIParams;

/**
 * <h3>Description:</h3>
 * <p>Holds the application settings. Values are looked up first in a table of
 * transient (non-persistent) values, then in the user's XML profile, and finally
 * in the configuration file <strong>cmaptools.cfg</strong> located in the startup
 * directory. Encrypted values are decrypted when they are retrieved.</p>
 * <h3>The Profile Directory</h3>
 * <p>The location of the profile directory may be given in the configuration file
 * under the key "profile.dir". If that value cannot be used, a heuristic is used
 * to determine the profile directory.</p>
 */
public class CMapSettings implements AppSettings
{
    /*
     * Attributes that the program needs to access regularly (i.e. root folder) but which
     * should not be saved in the XmlProperties file are kept here. They are not persistent.
     */
    private Hashtable _transients = new Hashtable();

  /**
   * This object is only used to read the cmaptools.cfg configuration file.
   */
  private ConfigFileHandler _config = new ConfigFileHandler();

  private CMapSettingsHelper _cmsHelper;

  /**
   * The contents of the old style (serialized) profile.
   */
  private Hashtable _profile;

  /**
   * The pathname of the configuration file.
   */
  private String _configFilePath;

  private String _userHomeDir;

  private String _userName;

  /**
   * The shared instance, set by the most recent constructor call.
   */
  private static CMapSettings _this;

  private XmlProperties _xmlProfile = new XmlProperties();

  private static String PROFILE_DIR_KEY = "profile.dir"; // Key for retrieving profile dir from config

  private static String CONFIG_FILE_KEY = "config.file";

  private static String CONFIG_FILE_NAME = "cmaptools.cfg";// name of config file

  private static final String CMAPS = "My Cmaps";


    /**
     * Basic constructor. Creates CMapSettings object from existing configuration file.
     */
    public CMapSettings()
    {

        final String FID="CMapSettings::<init>: ";

        // A second construction only prints a stack trace. It then replaces the shared instance
        // below.
        if (_this!=null)
            (new NullPointerException(FID+"Probable error: Creating a second instance of CMapSettings!!!!")).printStackTrace();

        _this = this;

        _userName = System.getProperty ("user.name");
        _userHomeDir = System.getProperty ("user.home");
        String d = System.getProperty ("user.dir");
        System.out.println (FID+"Startup Dir: " + d);

        // The config file is expected in the startup directory.
        String cfgFile = d + File.separator + CONFIG_FILE_NAME;

        System.out.println (FID+"Path to config file: " + cfgFile);
        try
        {
            loadConfig (cfgFile); // This will fail if the file doesn't exist.
        }
        catch (Exception xcp)
        {
            // This is expected if it is the first trip by this user.
            System.out.println (FID+"The config file "+cfgFile+" apparently doesn't exist, but this is OK.");
        }

        // The transient table is still empty and the profile is not loaded yet, so this value can
        // come only from the configuration file.
        String hintedProfileDir = (String)get ("profile.dir");
        boolean badHint = false;
        if ((hintedProfileDir!=null) && (!hintedProfileDir.equals("")))
        {
            System.out.println (FID+"The value for the profile directory " +
                                hintedProfileDir+" was retrieved via the key \"profile.dir\"");
            // Make sure that it is a valid directory:
            File dirFile = new File (hintedProfileDir);
            // A missing directory is created. The hint is dropped only if creation fails or the
            // path is an existing non-directory.
            if (!dirFile.exists())
            {
                System.out.println (FID+"Since directory " + hintedProfileDir +
                                    " doesn't exist, we will try to create it.");
                boolean dirCreated = dirFile.mkdirs();

                if (!dirCreated)
                {
                    System.out.println (FID+"Failed to create directory "+hintedProfileDir);
                    badHint = true;
                }
            }
            else if (!dirFile.isDirectory())
            {
                System.out.println (FID+"The path "+hintedProfileDir+" already exists but it is "+
                                    "not a directory. It is probably a file.");
                badHint = true;
            }
            if (badHint)
            {
                System.out.println (FID+"We have determined that we cannot use the value "+hintedProfileDir+
                                    "that we obtained from the \"profile.dir\" entry in cmaptools.cfg, "+
                                    "so we will use a heuristic to determine some other directory "+
                                    "for the user's profile directory.");
                hintedProfileDir = null;

            }
        }

        _cmsHelper = new CMapSettingsHelper (hintedProfileDir); // hintedProfileDir == null => Use a heuristic.

        // Read before the profile is loaded, so only the configuration file decides this.
        String sDeleteOnExit = ((String)get ("delete.passwords.on.exit"));
        boolean deleteOnExit = false;

        if (sDeleteOnExit!=null && sDeleteOnExit.equalsIgnoreCase ("true"))
        {
        deleteOnExit = true;
        }


        if (deleteOnExit)
        {
            // If indicated, erase the user's profile.
            System.out.println (FID+"Will attempt to delete the user's profile or the passwords file.");
            // Deleting before loadXmlProfile means the load below starts without the old XML
            // profile.
            deleteXmlProfile();
        }
    else
        {
                System.out.println (FID+"Will not attempt to delete the user's profile or the passwords file.");
        }

        try
        {
            loadXmlProfile();
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }

        // The root folder must be in place before its canonical form is copied into the transient
        // table, which get checks first.
        putDefault("server.rootfolder", _cmsHelper.getDefaultRootDir());
        updateTransientValueOfRootFolder ((String)get("server.rootfolder"));
        putDefault("server.id",new ServerId('C').toString());
        // The id of this client, which the collaboration module reads.
        putDefault("client.id",new ObjectId());

        // Clears any stored password from the persistent profile. Because get checks transients
        // first, the transient default set below is what later lookups return.
        remove ("root.folder.password");
                String rfpasswd = (String)get ("root.folder.password");
                System.out.println (FID+"After calling remove, get (root.folder.password) returned "+
                                    (rfpasswd == null ? "null" : "a non-null value"));

        // These defaults are added only when no layer already has a value, so a configuration file
        // entry overrides them.
        putTransientDefault ("root.folder.account", "admin");
        putTransientDefault ("root.folder.password", encrypt("admin"));
        putTransientDefault ("project.cache.size", "500");
                putTransientDefault ("cmap.representation", "serialized");
    }

    private void updateTransientValueOfRootFolder(String value)
    {
        final String FID="CMapSettings::updateTransientValueOfRootFolder: ";
        System.out.println (FID+"The string for key server.rootfolder" +
                            " is " + value);
        // The transient copy holds the canonical path, so get returns the canonical form rather
        // than the stored string.
        File f = new File(value);
        try
        {
            this.putTransient ("server.rootfolder",f.getCanonicalPath());
            System.out.println (FID+"We have changed it to " + (String)get("server.rootfolder"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println (FID+"We could not change it to a canonical form!");
        }
    }


  /**
   * Returns the path of the configuration file.
   */
  public String getConfigFile()
  {
      String d = System.getProperty ("user.dir");
      return d + File.separator + CONFIG_FILE_NAME;
  }


  /**
   * Returns the working (profile) directory.
   */
  public String getWorkingDirectory()
  {
      return _cmsHelper.getWorkingDirectory();
  }


    /**
     * Retrieves the value for the key. Checks transient hashtable first, if no value found
     * , then checks xml properties and encrypted values are automatically decrypted. If transient
     * hashtable or xml properties does not have the key, then it checks config file.
     *
     * @param key
     * @return Object the value of the key
     */   
    public Object get (Object key)
    {
        final String FID="CMapSettings::get: ";
        Object value = null;
        
        // A null key returns null instead of reaching Hashtable.get, which rejects null keys.
        if(key == null)
        {
            return value;
        }
        
        // try to load from transient hashtable
        value = _transients.get (key);
        
        // if not found in transients, try loading from XmlProperties (persistent)
        if (value == null)
        {
          value = (Object) _xmlProfile.get(key);
        }
        
        // if not found in XmlProperties, try loading from config file
        if (value == null)
        {
          // The configuration file is looked up only by String keys.
          if (key instanceof String)
          {
            String k = (String) key;
            value = (Object)(_config.getProperty(k));
          }
        }
        
        // decrypt encrypted values
        if (value instanceof String)
        {
          String s = (String)value;
          if (isEncryptedValue(s))
          {
            value = decrypt(s);
          }
        }        
        
        return value;
      }
      
    /**
   * This method will throw an exception if there is no value associated with the key, and if a value
   * exists in the settings, it will retrieve it and decrypt it if supported and return it.
   * @param key
   * @return Object the decrypted value
   * @throws CMapSettingsXcp if the key does not refer to a value having the key in the settings
   */
  public Object getRequired(Object key) throws CMapSettingsXcp
  {
    Object value = get(key);
    if (value==null)
    {
      if (key instanceof String)
      {
        String k = (String)key;

        throw new CMapSettingsXcp(3, k );
      }
      else
      {
        throw new CMapSettingsXcp(3, key.toString());
      }
    }
    else
    {
      return value;
    }
  }

    /**
     * Puts the key and value into xml properties.
     *
     * @param key Object
     * @param value String
     */
    
  public void put(Object key, Serializable value)
  {
        final String FID = "CMapSettings::put: ";
        
        try
        {
          _xmlProfile.put(key, value);
        }
        catch (XmlPropertiesException e)
        {
          e.printStackTrace();
        }

        if (key instanceof String)
        {
            String keyAsString = (String)key;
            // Key comparison here ignores case, so any spelling of these keys also updates the
            // transient copy.
            if (keyAsString.equalsIgnoreCase("server.rootfolder"))
            {
                // The value must be a String path for this key.
                updateTransientValueOfRootFolder((String)value);
            }
        else if (keyAsString.equalsIgnoreCase("root.folder.password"))
        {
            putTransient(key,value);
        }
        }
    }

    /**
     * Put item into xml properties, but won't replace an existing key.
     *
     * @param key Object
     * @param value String
     */
    public void putDefault(Object key, Serializable value)
    {
        // Any layer counts as existing, so a transient or configuration value stops the write to
        // the profile.
        if(get(key) == null)
        {
            put(key, value);
        }
    }

    public void putTransient(Object key, Serializable value)
    {
        _transients.put(key,value);
    }

    /**
     * Put item into transient hashtable, but won't replace an existing key.
     *
     * @param key Object
     * @param value String
     */
    public void putTransientDefault(Object key, Serializable value)
    {
        // Like putDefault, a value in any layer, persistent ones included, stops the transient
        // write.
        if(get(key) == null)
        {
            putTransient(key, value);
        }
    }

        public Object removeTransient(Object key)
        {
                return _transients.remove(key);
        }
    /**
     * Remove value from xml properties.
     *
     * @param key Object the key
     * @return Object the value removed
     */
    public Object remove(Object key)
    {
        try
        {
                return _xmlProfile.remove(key);
        }
        catch (XmlPropertiesException e)
        {
                        e.printStackTrace();
                        return null;
        }
    }

  /**
   * This method loads the workbench configuration file (usually called cmaptools.cfg, but possibly
   * having another name).  This configuration file is only initially loaded upon startup.
   * @param configFilePath the path of the configuration file
   * @throws CMapSettingsXcp
   */
  private void loadConfig(String configFilePath) throws CMapSettingsXcp
  {
    if (configFilePath == null)
    {
      throw new NullPointerException("configFilePath");
    }
    try
    {
      // The path field is set before the existence check, so it keeps the canonical path even when
      // loading then fails.
      _configFilePath = (new File(configFilePath)).getCanonicalPath();
    }
    catch (Exception exc)
    {
        System.out.println ("stack trace #1 in CMapSettings.loadConfig");
        exc.printStackTrace();
      throw new CMapSettingsXcp(0, configFilePath);
    }
    if (!(new File(_configFilePath)).exists())
    {
          System.err.println ("The configuration file "+_configFilePath+" does not exist.");
      throw new CMapSettingsXcp(1, _configFilePath);
    }
    try
    {
      _config.load (_configFilePath);
    }
    catch (Exception xcp)
    {
        System.out.println ("stack trace #2 in CMapSettings.loadConfig");
        xcp.printStackTrace();
      throw new CMapSettingsXcp(2, _configFilePath);
    }
  }


    public void deleteXmlProfile()
    {
    final String FID = "CMapSettings::deleteXmlProfile: ";
        // Nothing is done when the working directory is missing. A missing profile file is not
        // treated as an error.
        File f = new File(_cmsHelper.getWorkingDirectory());
        if (f.exists())
        {
            File xmlprof = new File(_cmsHelper.getXmlProfilePathname());
            String p = null;
            try
            {
                // If canonicalization fails, p stays null and the messages below print "null".
                p = xmlprof.getCanonicalPath();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // try to delete xml profile
            if (xmlprof.exists())
            {
            System.out.println(FID+"Attempting to delete the profile "+p);
            if (xmlprof.delete())
            {
                System.out.println(FID+"Successfully deleted the profile "+p);
            }
            else
            {
                System.out.println(FID+"ERORR! Failed to delete the profile "+p);
            }
            }
        }
    }

  private void loadXmlProfile() throws Exception
  {
      final String FID = "CMapSettings::loadXmlProfile: ";

      System.out.println (FID+"_cmsHelper == "+_cmsHelper);
      System.out.println (FID+"_cmsHelper.getWorkingDirectory() == "+_cmsHelper.getWorkingDirectory());
      
    // Use a heuristic to determine the best name/location to use for the profile directory.
    File f = new File(_cmsHelper.getWorkingDirectory());

    // First start. Create the profile and root directories, then a new XML profile holding the
    // default root folder.
    if (!f.exists()) // On the first startup, there will be no xml profile.
    {
        System.out.println (FID + "Apparently the profile directory doesn't exist.");
            try
        {
        boolean dirCreated;
        dirCreated = f.mkdirs();
        // A failed mkdirs is only logged and the load goes on.
        if(!dirCreated)
        {
            System.out.println (FID + "Could not create the profile directory.");
        }
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
            // Returning here leaves _xmlProfile as the instance created at field initialisation.
            return;
        }
            try
            {
                File rootf = new File(_cmsHelper.getDefaultRootDir());
                if(!rootf.exists())
                {
                    try
                    {
                        boolean dirCreated;
                        dirCreated = rootf.mkdirs();
                        if (!dirCreated)
                        {
                            System.out.println(FID+"Could not create the root directory.");
                        }
                    }
                    catch (SecurityException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }

                // The profile is created at its pathname before put, so the root folder is written
                // into it.
                _xmlProfile = new XmlProperties (_cmsHelper.getXmlProfilePathname());

                put("server.rootfolder",_cmsHelper.getDefaultRootDir());
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return;
            }
    }
    else  // Based on our heuristic, the profile directory already exists.
    {
        System.out.println (FID + "Apparently the profile exists.");
        // This is where the xml profile should be:
        f = new File(_cmsHelper.getXmlProfilePathname());

        if (f.exists()) // Best possible scenario. The xml profile already exists.
        {
            _xmlProfile = new XmlProperties(_cmsHelper.getXmlProfilePathname());
        }
        else // Possible migration. Where there is no xml profile but there is the old style profile.
        {
            // No XML profile yet. A new one is created at its path, and any serialized profile is
            // then copied into it.
            _xmlProfile = new XmlProperties(_cmsHelper.getXmlProfilePathname());

            f = new File(_cmsHelper.getProfilePathname());if(f.exists())
            {
                System.out.println (FID+"Apparently the old profile exists. Load the profile into memory.");

                        try
                        {


                            FileInputStream fis = new FileInputStream(_cmsHelper.getProfilePathname());
                            try
                            {
                                ObjectInputStream ois = new ObjectInputStream(fis);
                                _profile = (Hashtable)ois.readObject();
                                ois.close();
                            }
                            finally
                            {
                                fis.close();
                            }

                            Enumeration e = _profile.keys();

                            if(e.hasMoreElements()){

                                while(e.hasMoreElements()){
                                    Object value = null;
                                    Object key = e.nextElement();

                                    if(!(key instanceof String)){
                                        System.out.println (
                                            FID +
                                            "WARNING!! The key object in the old profile is not compatible with the XML profile");
                                        System.out.println (FID+"The object key will be added as string");
                                    }

                                    value = _profile.get(key);

                                    // Going through put routes server.rootfolder and
                                    // root.folder.password into their transient copies as well. A
                                    // value that is not Serializable throws here, and the catch
                                    // below ends the migration with the keys copied so far.
                                    put(key, (Serializable)value);
                                }


                                System.out.println (FID+"====================================================================");
                            }
                            else{
                                System.out.println (FID+"THE PROFILE IS EMPTY!");
                            }

                            // Rename the old profile instead of deleting it
                            f.renameTo(new File(_cmsHelper.getProfilePathname() + ".old"));

                        }
                        catch (Exception e)
                        {
                            // Any failure while reading or copying the old profile falls back to
                            // the default root folder.
                            System.out.println (FID+"The old profile could not be loaded succesfully. "+
                                                "Adding the root folder key to the XML profile.");
                            if(_xmlProfile != null)
                            put("server.rootfolder",_cmsHelper.getDefaultRootDir());
                        }
                    }
                }
            }
      System.out.println (FID+" returning.");
      }


  /**
   * Internal method to create default profile and load it from disk.
   */
  private void loadProfile()
  {

        _profile = new Hashtable();

    System.out.println ("loadProfile: _cmsHelper == "+_cmsHelper);
    System.out.println ("loadProfile: _cmsHelper.getWorkingDirectory() == "+_cmsHelper.getWorkingDirectory());
    // Use a heuristic to determine the best name/location to use for the profile directory.
    File f = new File(_cmsHelper.getWorkingDirectory());


    if(!f.exists())
    {
        System.out.println ("Apparently the profile directory doesn't exist.");

        try
        {
            boolean dirCreated;
            dirCreated = f.mkdirs();
            if(!dirCreated){
            }
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
            return;
        }
        try
        {
            File rootf = new File(_cmsHelper.getDefaultRootDir());
            if(!rootf.exists())
            {
                try
                {
                    boolean dirCreated;
                    dirCreated = rootf.mkdirs();
                    if(!dirCreated){
                    }
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                    return;
                }
            }

            put("server.rootfolder",_cmsHelper.getDefaultRootDir());
      }
      catch(Exception e)
      {
          e.printStackTrace();
          return;
      }
    }
    else
    {
        System.out.println (
            "Apparently the profile directory exists. Load the profile into memory."
        );

        try
        {
            FileInputStream fis = new FileInputStream(_cmsHelper.getProfilePathname());
            ObjectInputStream ois = new ObjectInputStream(fis);
            _profile = (Hashtable)ois.readObject();
            ois.close();

            Enumeration e = _profile.keys();

            if(e.hasMoreElements())
            {
                System.out.println ("CMapSettings::loadProfile: Here are the string values in the profile.");
                System.out.println ("====================================================================");

                while(e.hasMoreElements())
                {
                    Object value = null;
                    Object key = e.nextElement();

                    if(key instanceof String){
                        value = _profile.get(key);
                        if(value instanceof String){
                            System.out.println ((String)key+" ============> "+((String)value));
                        }

                    }
                }

                System.out.println ("====================================================================");
            }
            else
            {
                System.out.println ("THE PROFILE IS EMPTY!");
            }
        }
        catch (Exception e)
        {
            System.out.println (
                "\07Could not load the profile into memory. This was unexpected."
            );
            e.printStackTrace();
            System.out.println (
                "Will try to re-create the profile file " +
                _cmsHelper.getProfilePathname()
            );


            try
            {
                File rootf = new File(_cmsHelper.getDefaultRootDir());
                if(!rootf.exists()){
                    try
                    {
                        boolean dirCreated;
                        dirCreated = rootf.mkdirs();
                        if (!dirCreated)
                        {
                        }
                    }
                    catch (SecurityException e1)
                    {
                        e1.printStackTrace();
                        return;
                    }
                }

                put("server.rootfolder", _cmsHelper.getDefaultRootDir());

                System.out.println (
                    "Apparently, we re-created the profile, since we wrote out " +
                    _cmsHelper.getDefaultRootDir()
                );

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return;
            }
        }
      }
  }

  /**
   * Synchronized so concurrent first calls build one instance. The constructor stores itself in
   * _this.
   */
  public static synchronized CMapSettings getCMapSettings()
  {
      if (_this!=null)
      {
          return _this;
      }
    // The constructor registers the new instance as the shared one.
    return new CMapSettings();
  }

    /**
     * This method checks to see whether a string is encrypted. It just checks to see if the string has a prefix.
     *
     * @param value String
     * @return boolean
     */
    public boolean isEncryptedValue(String value)
    {
        final String ENCRYPT_PREFIX="encrypted_"; 
        // Only the "encrypted_" prefix is checked. A null argument throws NullPointerException.
        return value.startsWith(ENCRYPT_PREFIX);
    }
    
    /**
     * This method checks whether a value is encrypted by taking the key as an argument. 
     * The key is used to get the value and then (if not null) the isEncrytedValue is called.
     * 
     * @param key String
     * @return boolean
     */
public boolean isEncrypted(String key)
{
  if(key==null)
  {
    return false;
  }
  Object v = _transients.get(key);
  if(v==null)
  {
    v = _xmlProfile.get(key);
  }
  if(v==null)
  {
    v = _config.getProperty(key);
  }
  if(!(v instanceof String))
  {
    return false;
  }
  else
  {
    return isEncryptedValue((String)v);
  }
}
    public String encrypt(String valueToEncrypt)
    {
    return PKIParams.encryptPassword(valueToEncrypt);
    }
    
    private String decrypt(String valueToDecrypt)
    {
    return PKIParams.decryptPassword(valueToDecrypt);      
    }

  public void ensureEncrypted(String key)
  {
    // get has already decrypted encrypted values, so s is usually the plain text.
    String s = (String)get(key);
    if (s==null)
    {
      return;
    }
    if (!isEncryptedValue(s))
    {
      // The value is not encrypted:
      // encrypt it.
      System.out.println (
          "The value for key "+key+" is not encrypted, so we'll encrypt it."
      );
      try
      {
          // put also refreshes the transient copy when the key is root.folder.password.
          put(key, (String)encrypt(s));
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
    }
  }

}
