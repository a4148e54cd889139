package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerListManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

/**
 * This class holds one Lucene index per process. It builds or rebuilds the index at init, owns the
 * shared IndexWriter and IndexSearcher, and guards them with two read-write locks. Files beside
 * the index (version, lastUpdate.txt, previousSID.txt, notFinished) decide at startup whether to
 * rebuild.
 */
public class CMIndex {
  private static final Logger logger =
      Logger.getLogger(CMIndex.class);
  private static final String _indexFileDirName = "cmindex.luc";
  /**
   * This holds only the directory name until init replaces it with the full path under
   * getIndexPrefix.
   */
  public static String _indexFileName = _indexFileDirName;
  private static final String[] _stopWords = {
      "apofls",
      "fjjfsl",
      "9ewfls"
  };
  private static PrivServer _server = null;
  /**
   * This is false while a rebuild runs; searchers are not created and change records are skipped.
   */
  private static boolean _ready = false;

  private static int _numAdded = 0;
  private static ObjectId _thisServerId = null;
  private static final String _version = "1.9";

  // Index server related stuff
  private static String _isName = "none";
  private static String _isServerId = "";
  private static boolean _initializationPresent = false;

  public static ThreadPool _pool = null;
  static ThreadPool _htmlPool = null;

  private static int numResAdded = 0;
  private static int numHtmlAdded = 0;
  private static int numPdfAdded = 0;
  private static int numWordAdded = 0;

  protected static int _totalResources = 0; // does not include html
  protected static int _totalHTMLResources = 0;
  protected static int _numCompleted = 0;

  public static MasterACL masterAcl;

  static Vector _indexListeners = new Vector();

  public static final Object _lock = new Object();
  /** the last time this index was updated */
  public static Date _lastUpdate = null;
  /** where to write the timedir */
  public static String _timeDir = "";
  public static Date _startTime = null;
  public static Date _endTime = null;

  /**
   * true if this is for a remote server
   */
  private static boolean _isRemote = false;
  private static Directory _indexDirectory = null;
  public static boolean reset = false;

  public static String _maxThreads = "4";

  private static boolean _deltasEnabled = false;
  /**
   * The index lock guards the shared IndexWriter rather than the index contents. Many threads may
   * add documents at once while holding the read lock. Only code that closes, replaces or works
   * around the writer takes the write lock. The lock is reentrant, and its write holder may also
   * take the read lock, which getIndexWriterAndReadLock depends on.
   */
  private final static ReadWriteLock fReadWriteLock =
      new ReentrantWriterPreferenceReadWriteLock();
  /**
   * This separate lock guards the shared IndexSearcher. It is not reentrant, so a thread holding
   * the search read lock must release it before anything that takes the search write lock, such as
   * creating a new searcher, or it blocks forever.
   */
  private final static ReadWriteLock searchLock =
      new WriterPreferenceReadWriteLock();

  private final static Object _sLock = new Object();

  /**
   * Set true when the index.propositions setting is present
   */
  public static boolean _indexProps = false;

  /**
   * Set true by the sendtoindexserver.removeHidden setting, false by default
   */
  public static boolean _removeHiddenBeforeSend = false;

  /**
   * Set true by the sendtoindexserver.incremental setting, false by default
   */
  private static boolean _sendIncrementalUpdates = false;
  private static IndexChangeTracker _ict = null;
  public static IndexServerFeed _isf = null;
  private static IndexWriter _indexWriter = null;
  private static IndexSearcher _indexSearcher;

  private static int _totalPDFResources = 0; // include pdf files
  private static int _totalWordResources = 0; // include word documents
  /**
   * Set true by index.useRamDirectory; each new searcher searches a copy of
   * the index loaded into memory.
   */
  private static boolean _useRAMDirectory = false;

  /**
   * Read the index settings. If a preselected indexserver is configured, the
   * settings indexserver.hostname and server.id name it.
   */
  private static void initKeys() {
    try {
      _server = PrivServer.getPrivServer();
      _isRemote = _server.isRemote();
      String myIndexServerHostname =
          _server.getSetting("indexserver.hostname");
      if (myIndexServerHostname != null) {
        // A configured hostname makes getISClient and getISForServer use it and server.id instead
        // of discovering index servers.
        _initializationPresent = true;
        _isName = myIndexServerHostname;
        _isServerId = _server.getSetting("server.id");
      }
      if (_server.getSetting("index.propositions") != null)
        _indexProps = true;
      else
        _indexProps = false;
      String maxthreads = _server.getSetting("index.maxthreads");

      if (maxthreads != null) {
        try {
          // The value is parsed only to validate it, and the string is stored. On a bad value,
          // _maxThreads keeps its earlier value, "4" unless set before.
          Integer.parseInt(maxthreads);
          _maxThreads = maxthreads;
        } catch (NumberFormatException e) {
          logger
              .error("Argument for maxThreads is not a number " + maxthreads +
                  " resetting to 2");
        }
      }
      String removeHiddenSetting =
          _server.getSetting("sendtoindexserver.removeHidden");
      // These flags are only ever set to true here, so a later call without the setting leaves an
      // earlier true in place.
      if (removeHiddenSetting != null &&
          removeHiddenSetting.trim().equalsIgnoreCase("true"))
        _removeHiddenBeforeSend = true;
      System.out.println("CMIndex::initKeys: removeHiddenBeforeSend is " +
          _removeHiddenBeforeSend);

      String incrementalSetting =
          _server.getSetting("sendtoindexserver.incremental");
      if (incrementalSetting != null &&
          incrementalSetting.trim().equalsIgnoreCase("true"))
        _sendIncrementalUpdates = true;
      System.out.println("CMIndex::initKeys: sendIncrementalUpdates is " +
          _sendIncrementalUpdates);

      String useRamDirSetting =
          _server.getSetting("index.useRamDirectory");
      if (useRamDirSetting != null &&
          useRamDirSetting.trim().equalsIgnoreCase("true"))
        _useRAMDirectory = true;
      System.out.println("CMIndex::initKeys: sendIncrementalUpdates is " +
          _sendIncrementalUpdates);

    } catch (Exception e) {
      logger.error(
          "Error reading initializations for indexserver, going with defaults ",
          e);
      // Settings read before the failure keep their values.
      _isName = "none";
    }
  }

  public CMIndex() {
  }

  public static boolean getSendDeltas() {
    return (_deltasEnabled);
  }

  /** used by build indexes tool */
  public static void resetPools() {
    // Both pools must be set. Afterwards poolEmpty reports true.
    _pool.clearJobs();
    _htmlPool.clearJobs();
    _pool = null;
    _htmlPool = null;
  }

  /**
   * Return an enumeration of the possible IndexServerClients
   */
  public static Enumeration getIndexServerClients() {
    Vector result = new Vector();
    Enumeration e = FindIndexServers.getInstance().getIndexServers();
    while (e.hasMoreElements()) {
      ServerInfo si = (ServerInfo) e.nextElement();
      ISRHClient c = new ISRHClient(si);
      result.add(c);
    }
    return result.elements();
  }

  public static void checkIndexServerStatus(ISRHClient client) {
    try {
      ServerListManager.getInstance().checkStatus(client.getServerInfoRef());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ISRHClient getISClient() {
    return (getISClient(0));
  }

  public static ISRHClient getISClient(int i) {
    ISRHClient result = null;
    // With a configured hostname, i is ignored and the same server is used every time. Discovery
    // also overwrites _isName with the found host.
    if (!_initializationPresent) {
      ServerInfo info = getIndexServer(i);
      // The result is null when no index server exists at position i.
      if (info != null) {
        _isName = info.getHostName();
        result = new ISRHClient(info);
        result.init();
      }
    } else {
      result = new ISRHClient(_isName, new ObjectId(_isServerId));
      result.init();
    }
    return (result);
  }

  /**
   * Return a client for the index server responsible for this server.
   */
  public static ISRHClient getISForServer() {
    ISRHClient result = null;
    PrivServer privServer = PrivServer.getPrivServer();
    String serverId = privServer.getServerId().toString();
    String serverIPAddr = privServer.getServerIPAddr();
    logger.info("Trying to get IndexServer....");
    if (!_initializationPresent) {
      ServerInfo info =
          FindIndexServers.getInstance().getISForServer(serverId, serverIPAddr);
      if (info != null) {
        _isName = info.getHostName();
        logger.info("Creating a new IndexServerClient to " + _isName);
        result = new ISRHClient(info);
        result.init();
      } else
        logger.info("Server info was null");
    } else {
      result = new ISRHClient(_isName, new ObjectId(_isServerId));
      result.init();
    }
    return (result);
  }

  /**
   * Return the java path to the index directory. A different path is constructed
   * for remote and local servers. The java path is based on the name of the
   * root folder. Note that this will be a different location for remote and
   * local indexes.
   */
  public static String getIndexPrefix() {
    String fs = File.separator;
    String indexDirHome = PrivServer.getWorkingDirectory();

    String folderName = "";

    _server = PrivServer.getPrivServer();

    Vector folderpathIds = null;
    try {
      folderpathIds = _server.getFolderPathToResource(
          _server.getRootFolderId(), _server.getRootFolderId());
    } catch (ResioXcp ex) {
      logger.error("Exception getting path to root folder ", ex);
      // After a failure the path ends in "NONE", so every root that fails shares one index
      // directory.
      folderName = "NONE";
    }

    // Example: working directory "/work", a local server and a root path whose last entry is
    // "srv/Maps" give "/work/local/Maps/".
    if (folderpathIds != null) {
      // get the root folder name, the last entry of the path
      folderName = (String) folderpathIds.get(folderpathIds.size() - 1);
      // get rid of the unneeded guff
      folderName =
          folderName.substring(folderName.lastIndexOf(File.separator) + 1);
      // replace colon with _ for windows
      folderName = folderName.replace(':', '_');
    }

    String newDirPath = "";

    if (_isRemote) {
      newDirPath = fs + "remote" + File.separator;
    } else
      newDirPath = fs + "local" + File.separator;

    // append folder name, which will be different for every index
    newDirPath += folderName + File.separator;

    // now add the working dir
    newDirPath = indexDirHome + newDirPath;

    File theDir = new File(newDirPath);
    // A failure to make the directory is only logged.
    if (!theDir.exists() && !theDir.mkdirs()) {
      logger.error("Could not make the directory: " + newDirPath);
    }
    return (newDirPath);
  }

  /**
   * Compare the component and index version to see if is time to rebuild the
   * index.
   *
   * @param indexDirPrefix
   * @return
   */
  private static boolean isCurrentVersion(String indexDirPrefix) {
    // indexDirPrefix ends with a separator, so "version" is a file inside that directory.
    File versionFileLoc = new File(indexDirPrefix + "version");
    System.out.println("CMIndex::Looking for version file at " +
        versionFileLoc.getAbsolutePath());

    try {
      if (!versionFileLoc.exists()) {
        System.out.println(
            "CMIndex::Version file is not present, so rebuild index");
        // When the version file is missing, it is written and the index directory deleted, so
        // indexExists then fails and the index is rebuilt.
        writeVersionFile(versionFileLoc);
        removeIndexDirs();
        return (false);
      } else {
        BufferedReader _in = new BufferedReader(new FileReader(versionFileLoc));
        String indexVer = _in.readLine();
        _in.close();

        if (_version.equals(indexVer))
          return (true);
        else {
          System.out.println("Index versions are not equal.  Re-Creating it.");
          System.out.println("  On disk version is " + indexVer +
              " and code version is " + _version);
          // A mismatched version rewrites the file but leaves the index files in place.
          writeVersionFile(versionFileLoc);
          return (false);
        }
      }
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // I/O errors count as the current version. An empty file makes readLine return null, which
    // never equals _version, so it counts as outdated.
    return (true);
  }

  /**
   * Check to make sure that the index exists. Sometimes, it might get deleted
   * out from underneath the server if the index artifacts are deleted.
   *
   * @return
   */
  private static boolean indexExists() {
    System.out.println("CMIndex::IndexExists::Looking for index at " +
        _indexFileName);
    File testFile = new File(_indexFileName);
    boolean testFileExists = testFile.exists();
    // Both conditions must hold: the path exists and Lucene recognises an index in it.
    boolean indexReaderRef = IndexReader.indexExists(_indexFileName);

    if (testFileExists)
      System.out.println("Found the testfile at " + _indexFileName);
    else
      System.out.println("Could not find the testfile at " + _indexFileName);

    if (indexReaderRef)
      System.out.println("Found the indexreader file at " + _indexFileName);
    else
      System.out.println("Could not find the indexreader file at " +
          _indexFileName);

    boolean result = testFileExists && indexReaderRef;
    if (!result)
      System.out.println("Index directory is not present.  Resetting index..." );
    else
      System.out.println("Found the index directory ");

    return (result);
  }

  private static boolean sameSID() {
    String sid = PrivServer.getPrivServer().getServerIdStr();
    boolean result = false;
    String oldSid = readSID();

    // A missing or unreadable previousSID.txt becomes a fixed string, so equals gets a non-null
    // argument and almost always reports a change.
    if (oldSid == null)
      oldSid = "xxx";

    result = sid.equals(oldSid);
    if (!result)
      System.out.println("!!!!! Server ID has changed, resetting index.");

    return (result);
  }

  /**
   * Initialize the index. removeDirs indicates that the index and all
   * subdirectories should be deleted and the index rebuilt from scratch.
   */
  public static void init(boolean removeDirs) {
    initializeLogger();
    System.out.println(
        "\n\n++++++++++ Initializing the Index +++++++++\n\n");
    initKeys();

    _thisServerId = _server.getServerId();
    masterAcl = new MasterACL(_thisServerId);

    // Every file below, including the version, time, SID and marker files and the index itself,
    // lives in this per-root-folder directory.
    String newDirPath = CMIndex.getIndexPrefix();

    _indexFileName = newDirPath + _indexFileDirName;
    _timeDir = newDirPath;
    DocumentBuilder._indexFileName = _indexFileName;
    DocumentBuilder._stopWords = _stopWords;

    if (removeDirs)
      System.out.println(
          "Building new index because the removeDirs argument is set to true");

    // if index version not equal, set reset to true

    boolean currentVersion = CMIndex.isCurrentVersion(newDirPath);
    if (!currentVersion)
      System.out.println(
          "Building new index because the version file does not exist or is outdated.");

    if (!CMIndex.indexExists())
      System.out.println(
          "Building new index because the index directory does not exist");

    if (CMIndex.markStartPresent())
      System.out.println(
          "Building new index because the notFinished file is still present");

    // The checks above only log, and this expression runs them again to decide, except the version
    // check, whose result is reused because isCurrentVersion rewrites the version file whenever it
    // returns false. Because || short-circuits, sameSID runs only when every earlier term is
    // false.
    reset = (removeDirs ||
        !currentVersion ||
        !CMIndex.indexExists() ||
        markStartPresent() ||
        !sameSID()
    );
    // Incremental deltas are tracked only for remote indexes, and the tracker is created at most
    // once per process.
    if (_isRemote) {
      if (_ict == null) {
        if (_sendIncrementalUpdates) {
          logger.info("Send incremental updates.");
          setICT(new IndexChangeTracker(newDirPath));
          _deltasEnabled = true;
        } else
          logger.info("Send full index.");
      }
    }

    try {
      // A leftover Lucene lock file in the temp directory sets reset to true, so this has to run
      // before reset is tested.
      checkIndexLock();
      // The statistics check and the open run only when nothing above already forced a rebuild.
      // openIndex also optimises and marks the index ready.
      if (!reset)
        reset = (!checkIndexStatistics() || !openIndex());

      if (reset) { // an error occurred
        // The previous last-update time is kept when it can be read; otherwise the current time is
        // used. Writing the SID lets sameSID pass on the next start.
        _lastUpdate = readTime();
        if (_lastUpdate == null)
          _lastUpdate = new Date();
        writeTime(_lastUpdate);
        writeSID(PrivServer.getPrivServer().getServerId());

        // close the old stuff
        closeIndexWriter();

        // The old searcher is closed and cleared before reset() recreates the index files
        // underneath it.
        try {
          if (_indexSearcher != null)
            _indexSearcher.close();
        } catch (Exception exc2) {
          logger.error("Exception closing index on reset", exc2);
        } finally {
          _indexSearcher = null;
        }
        // reset() writes the notFinished marker and creates an empty index with create=true, which
        // discards the old contents.
        reset();

        try {
          // The index now exists, so it is opened without creating it.
          _indexDirectory =
              FSDirectory.getDirectory(_indexFileName, false); // load an existing one
        } catch (IOException e) {
          logger
              .error("IOException getting the index directory.  Bad error ", e);
        }

        // This returns four vectors in order: general resources, HTML, PDF and Word builders.
        Vector jobs = getLocalResourcesAndHTMLJobs(null);

        // There is one entry per job vector, matched by position.
        int initialJobs[] = {4, 1, 1, 1};
        JobScheduler initialScheduler = new JobScheduler(jobs, initialJobs);
        initialScheduler.start();
        logger.info("Finished adding jobs to queues.");
      }

    } catch (Exception e) {
      System.out.println("Could not access index file " + _indexFileName +
          " : " + e.getMessage());
      return;
    }
    System.out.println("Finished with init.");
  }

  private static boolean openIndex() {
    try {
      boolean created = false;
      // detect if the index is valid, if it is not, this throws an exception
      _indexDirectory =
          FSDirectory.getDirectory(_indexFileName, created); // load an existing one

      logger.info("Set indexDirectory " + (_indexDirectory == null));
      // This clears Lucene locks left by a crashed process, before optimize opens a writer on the
      // directory.
      IndexReader.unlock(_indexDirectory);

      optimize();
      setReady(true);
      IndexChangeService.getIndexChangeService().indexerFinished();

      return true;
    } catch (Exception exc) {
      System.out.println(
          "Building new index because there was a problem opening the existing index. ");
      exc.printStackTrace();
      // false makes init rebuild the index.
      return false;
    }
  }

  private static boolean checkIndexStatistics() {
    IndexStatistics _is = new IndexStatistics(_indexFileName);
    try {
      _is.gatherStatistics();
      logger.info(_is.report());
    } catch (IndexCorruptEvt icevt) {
      System.out.println(
          "Building new index becuase there was a problem opening the local index at " +
          _indexFileName + " " + icevt.getMessage());
      return (false);
    }
    return (true);
  }

  private static void initializeLogger() {
    try {
      File f = new File("CMIndex.properties");
      if (f.exists())
        PropertyConfigurator.configure("CMIndex.properties");
    } catch (Exception e) {
    }
  }

  /**
   * Return true if all the jobs of the local resources pool are done. Only the
   * queue of local resources is visible outside this class.
   */
  public static boolean poolEmpty() {
    // A missing pool counts as empty.
    if (_pool == null)
      return (true);
    return (_pool.poolEmpty());
  }

  /**
   * Get all the resources for this folder in this project. Get the resources
   * for this folder from the privserver and also for any child folders, which
   * means all subsets of this object. Remote folders can also have local folders
   * under them, so check the objects for project types and add the resources
   * under them.
   */
  public static Vector getLocalResources(ObjectId parentId) {
    Vector result = new Vector();
    Vector folderTOC;
    Enumeration e;
    ResourceInfo ri;

    try {
      // get the TOC for this folder, which has ResourceInfo objects
      if (parentId == null)
        folderTOC = PrivServer.getPrivServer().getRootFolderTOC();
      else
        folderTOC = PrivServer.getPrivServer().getFolderTOC(parentId);
      e = folderTOC.elements();

      while (e.hasMoreElements()) {
        ri = (ResourceInfo) (e.nextElement());
        // Project entries appear in the list followed by their own contents, depth first.
        result.add(ri);
        // descend into sub projects
        MIMEType mt = ri.getResourceMIMETypeRef();
        String major = mt.getMajorType();

        if (major.equals("x-nlk-project")) {
          Vector v = getLocalResources(ri.getResourceId());
          result.addAll(v);
        }
      }
    } catch (ResioXcp ex) {
      // On error, the entries gathered so far are returned.
      System.out.println("Exception getting folder toc from privserver " +
          ex.getMessage());
    }
    return (result);
  }

  private static Vector getLocalResourcesAndHTMLJobs(ObjectId parentId) {
    Vector result = new Vector();

    Vector htmlResults = new Vector();
    Vector pdfResults = new Vector();
    Vector wdResults = new Vector();
    Vector folderTOC;
    Enumeration e;
    ResourceInfo ri;

    try {
      // get the TOC for this folder, which has ResourceInfo objects
      if (parentId == null) {
        folderTOC = PrivServer.getPrivServer().getRootFolderTOC();
        // The root folder gets its own builder, only in the top-level call.
        result.add(
            new DocumentBuilder(PrivServer.getPrivServer().getRootFolderId().
            toString(),
            true,
            true));
      } else
        folderTOC = PrivServer.getPrivServer().getFolderTOC(parentId);
      e = folderTOC.elements();

      while (e.hasMoreElements()) {
        ri = (ResourceInfo) (e.nextElement());
        MIMEType mt = ri.getResourceMIMETypeRef();
        String major = mt.getMajorType();
        String minor = mt.getMinorType();
        if (major.equals("x-nlk-project")) {
          // A project's contents are merged bucket by bucket from the four vectors of the
          // recursive call. The project entry itself still gets a builder below, in the general
          // bucket.
          Vector subResults = getLocalResourcesAndHTMLJobs(ri.getResourceId());
          result.addAll( (Vector) subResults.get(0));
          htmlResults.addAll( (Vector) subResults.get(1));
          pdfResults.addAll( (Vector) subResults.get(2));
          wdResults.addAll( (Vector) subResults.get(3));
        }
        DocumentBuilder builder = new DocumentBuilder(ri.getResourceId().
            toString(), true, true);
        if (major.equals("text") &&
            (minor.equals("html") ||
             minor.equals("x-html") ||
             minor.equals("x-url"))) {
          htmlResults.add(builder);
          // These counters are static and only grow, so they total every call since the class
          // loaded.
          numHtmlAdded++;
        } else if (major.equals("application") &&
            minor.equals("pdf")) {
          pdfResults.add(builder);
          numPdfAdded++;
        } else if (major.equals("application") &&
            minor.equals("msword")) {
          wdResults.add(builder);
          numWordAdded++;
        } else {
          result.add(builder);
          numResAdded++;
        }
      }

    } catch (ResioXcp ex) {
      System.out.println("Exception getting folder toc from privserver " +
          ex.getMessage());
    }

    // The result always has four vectors in a fixed order, even after a ResioXcp, so callers can
    // read indexes 0 to 3 without checks.
    Vector allResults = new Vector();
    allResults.add(result);
    allResults.add(htmlResults);
    allResults.add(pdfResults);
    allResults.add(wdResults);
    return (allResults);
  }

  private static void writeVersionFile(File file) {
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(file));
      out.write(_version);
      out.close();
    } catch (IOException ex1) {
      System.out.println("Could not write version file" + ex1.getMessage());
    }

  }

  /** write the lastUpdatedDate to _timeDir as a serialized file */
  public static void writeTime(Date d) {
    String dirName = _timeDir;
    _lastUpdate = d;

    String separator = File.separator;
    if (!dirName.endsWith("/"))
      dirName = dirName + separator;
    dirName += "lastUpdate.txt";
    try {
      // The Date is stored with Java serialization despite the .txt name, so readTime must read it
      // back with ObjectInputStream.
      ObjectOutputStream os =
          new ObjectOutputStream(new FileOutputStream(dirName));
      os.writeObject(d);
      os.close();

    } catch (IOException e) {
      System.out.println("Could not write lastUpdate to " + dirName + " " +
          e.getMessage());
    }
  }

  /**
   * Read the file from the directory and return the Date object containing the
   * last date of the update. If it cannot be read, return null.
   */
  private static Date readTime() {
    String dirName = _timeDir;
    Date now = null;
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.HOUR, -2);

    try {
      ObjectInputStream is =
          new ObjectInputStream(new FileInputStream(dirName + "/lastUpdate.txt"));
      now = (Date) is.readObject();
      is.close();
    } catch (IOException e) {
      System.out.println("Could not read lastUpdate from " + dirName +
          "/lastUpdate.txt" + " " + e.getMessage());
    } catch (ClassNotFoundException ex) {
      System.out.println("Could not read lastUpdate from " + dirName +
          "/lastUpdate.txt" + " " + ex.getMessage());
    }

    return (now);
  }

  /** remember what serverId was for updating part of index */
  public static void writeSID(ObjectId id) {
    String dirName = _timeDir;
    String separator = File.separator;
    if (!dirName.endsWith("/"))
      dirName = dirName + separator;
    dirName += "previousSID.txt";
    try {
      FileWriter file = new FileWriter(dirName);
      file.write(id.toString() + "\n");
      file.close();
    } catch (IOException e) {
      System.out.println("Could not write previousSID to " + dirName + " " +
          e.getMessage());
    }
  }

  private static String readSID() {
    String dirName = _timeDir;
    String result = null;
    try {
      // _timeDir from getIndexPrefix already ends with a separator. Only the first line is read,
      // and readLine drops the newline that writeSID appends.
      dirName += "previousSID.txt";
      BufferedReader in = new BufferedReader(new FileReader(dirName));
      result = in.readLine();
      in.close();
    } catch (IOException e) {
      System.out.println("Could not read readSID from " + _timeDir +
          "previousSID.txt" + " " + e.getMessage());
    }
    return (result);
  }

  /** return the disk location of the index file, used by search */
  public static String getIndexDir() {
    if (_indexFileName.lastIndexOf(File.separator) < 0) {
    }
    // This returns the directory holding the index, without a trailing separator. It needs a
    // separator in _indexFileName, which holds only after init; before that, lastIndexOf gives -1
    // and substring throws.
    return (_indexFileName.substring(0,
        _indexFileName.lastIndexOf(File.separator)));
  }

  /**
   * return the disk location of the index file, used by search
   */
  public static String getIndexFileName() {
    return (_indexFileName);
  }

  /**
   * remove all dirs and subdirs in the Index directory
   */
  private static void removeIndexDirs() {
    File dir = new File(_indexFileName);
    if (dir.exists()) {
      try {
        File[] files = dir.listFiles();
        // Only direct children are deleted. File.delete fails on a non-empty subdirectory, and
        // then the directory delete below fails and is only logged.
        for (int i = 0; i < files.length; i++)
          files[i].delete();
        if (!dir.delete())
          System.out.println("     Could not delete the directory " + dir);
      } catch (Exception e) {
        System.out.println("CMIndex::removeIndexDirs had an exception " +
            e.getMessage());
      }
    }
  }

  /** if this file is found, remove the ENTIRE index */
  private static void markStart() {
    // The marker sits beside the index directory, in _timeDir. For example, index
    // "/work/local/Maps/cmindex.luc" gives "/work/local/Maps/notFinished".
    String notFinishedFile = _indexFileName.substring(0,
        _indexFileName.lastIndexOf(File.separator) + 1);
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(notFinishedFile +
          "notFinished"));
      out.write(
          "This file is deleted when the indexer finishes.  if you're reading this, the CmapTools program was stopped before indexing was completed." +
          "The next time you start the program, indexing will restart.");
      out.close();
    } catch (IOException e) {
      System.out.println("Could not write markStart file" + e.getMessage());
    }
  }

  private static boolean markStartPresent() {
    boolean result = false;

    String notFinishedFile = _indexFileName.substring(0,
        _indexFileName.lastIndexOf(File.separator) + 1);
    try {
      File f = new File(notFinishedFile + "notFinished");
      result = f.exists();
    } catch (Exception exc) {
      logger.error("Could not write markStart file", exc);
    }
    if (result)
      System.out.println(" Start marker present, must reset index.");
    return (result);
  }

  /** when indexing is done, remove arker file */
  public static void markEnd() {
    // This must run once indexing completes; while the file exists, every init rebuilds the whole
    // index.
    String notFinishedFile = _indexFileName.substring(0,
        _indexFileName.lastIndexOf(File.separator) + 1);
    try {
      File f = new File(notFinishedFile + "notFinished");
      if (f.exists())
        f.delete();
    } catch (Exception e) {
      logger.error("Could not remove markStart file", e);
    }
  }

  /**
   * Reset the contents of the index.
   */
  private static void reset() {
    System.out.println("\n\n++++++++++ Resetting the Index +++++++++\n\n");

    // Marking start so if the application done hwile reIndexing,
    // next tim it will know to remove and reBuild whole index
    markStart();
    closeIndexWriter();
    checkIndexLock();

    try {
      _indexWriter =
          new IndexWriter(_indexFileName, new CMapAnalyzer(), true);
      _indexWriter.setSimilarity(new CMapSimilarity()); // only differ on lengthnorm
    } catch (IOException ex) {
      logger.error("Trying to reset the index and got an error: ", ex);
    }
    setReady(false); // need finalizeIndex to finish the update
  }

  /**
   * Return the index writer, creating it if necessary, and leave the index
   * read lock held. The caller must release it with finishRead().
   */
  private static synchronized IndexWriter getIndexWriterAndReadLock() throws
      DataAccessException {
    startRead();

    // if not null, return it. If null, it has been closed (on another thread).
    if (_indexWriter != null)
      return (_indexWriter);
    // need to get a write lock to create it
    finishRead();
    startWrite();
    logger.debug("IndexWriter is null, going to create it.");
    try {
      _indexWriter =
          new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
      _indexWriter.setSimilarity(new CMapSimilarity()); // only differ on lengthnorm
      // need to make sure the CMQuery.init() is called, and it won't be
      // if it's the same searcher instance from before we closed the
      // indexWriter.
      CMQuery.needInit(true);
      logger.info("Created the IndexWriter: " + _indexWriter);
    } catch (java.io.IOException ex) {
      logger.error(
          "CMIndex::getIndexWriter error opening index ", ex);
    }
    logger.debug("returning iw " + _indexWriter);
    // The read lock is taken before the write lock is released, so no other thread can close the
    // new writer in the gap. The caller leaves holding only the read lock, as on the fast path. If
    // creation failed, the returned writer is null but the read lock is still held.
    startRead();
    finishWrite();
    return (_indexWriter);
  }

  /**
   * Return the index writer, creating it if necessary, and leave the index
   * write lock held. The caller must release it with finishWrite().
   */
  public static synchronized IndexWriter getIndexWriterAndWriteLock() throws
      DataAccessException {
    startWrite();

    // if not null, return it. If null, it has been closed (on another thread).
    if (_indexWriter != null)
      return (_indexWriter);

    logger.debug("IndexWriter is null, going to create it.");
    try {
      _indexWriter =
          new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
      _indexWriter.setSimilarity(new CMapSimilarity()); // only differ on lengthnorm
      // need to make sure the CMQuery.init() is called, and it won't be
      // if it's the same searcher instance from before we closed the
      // indexWriter.
      CMQuery.needInit(true);
      logger.info("Created the IndexWriter: " + _indexWriter);
    } catch (java.io.IOException ex) {
      logger.error(
          "CMIndex::getIndexWriter error opening index ", ex);
    }
    logger.debug("returning iw " + _indexWriter);
    return (_indexWriter);
  }

  public static void closeIndexWriter() {
    try {
      if (_indexWriter != null) {
        logger.info("Closing indexWriter " + _indexWriter);
        _indexWriter.close();
      }
    } catch (java.io.IOException e) {
      logger.error("Error closing indexWriter ", e);
    } finally {
      _indexWriter = null;
    }
  }

  /**
   * Closes the index writer and reopens the index so that searches see the
   * updates.
   */
  public static void finalizeIndex() {
    finalizeIndex(true);
  }

  public static void finalizeIndex(boolean returnLock) {
    try {
      // With returnLock false, the caller must already hold the index write lock. With true, this
      // method takes and releases it itself.
      if (returnLock)
        startWrite();
    // Closing the writer commits its buffered documents; the next write call reopens it lazily.
    closeIndexWriter();

    // If the index cannot be read, opening the reader throws an IOException and CMQuery is not
    // told to reinitialise.
    IndexReader ir = null; // update index
    if (_indexDirectory != null)
      ir = IndexReader.open(_indexDirectory);
    else
      ir = IndexReader.open(_indexFileName);
    ir.close();
      logger.info("Updated indexreader, shouldn't search before CMQuery.init()");
      CMQuery.needInit(true);
    } catch (IOException e) {
      logger.error("CMIndex::finalizeIndex::IO exception : ", e);
    } catch (DataAccessException e1) {
        logger.error("CMIndex::finalizeIndex::Error getting write lock", e1);
    } finally {
      if (returnLock)
        finishWrite();
    }
  }

  /**
   * Return all the term texts of the given field.
   *
   * @param fieldName String
   * @return Vector
   */
  public static Vector getFieldEntries(String fieldName) {
    try {
        startWrite();
      // The writer is closed under the write lock, so the reader sees every added document and no
      // add runs while the terms are read.
      closeIndexWriter();
    IndexReader ir = null; // update index
    if (_indexDirectory != null)
      ir = IndexReader.open(_indexDirectory);
    else
      ir = IndexReader.open(_indexFileName);
      // Lucene interns field names in Term, so after interning here the != below compares the same
      // string instance. Terms are sorted by field, so the first term of another field ends the
      // list.
      fieldName = fieldName.intern();
      final TermEnum te = ir.terms(new Term(fieldName, ""));
      final Vector result = new Vector();
      do {
        final Term t = te.term();
    	if (t == null || t.field() != fieldName)
      		break;
    	
        result.add(t.text());
      } while (te.next());
      ir.close();
      return result;
    } catch(IOException ioe) {
      logger.error("CMIndex::finalizeIndex::IO exception : ", ioe);
    } catch (DataAccessException daex) {
        logger.error("Error getting locks", daex);
    } finally {
        finishWrite();
    }
    // null means the index could not be opened or the lock was not obtained. An empty Vector means
    // the field has no terms.
    return null;
  }

  /**
   * return the index searcher for querying workspace. performs normal locking to
   * make sure the searcher can be read.
   */
  public static synchronized IndexSearcher getSearcherAndSearchReadLock(boolean
      create) throws DataAccessException {
    IndexSearcher is = getIndexSearcher(create);
    // The searcher is fetched or created before the search read lock is requested, because
    // createIndexSearcher takes the search write lock itself. The caller must call
    // finishSearchRead. The searcher is null when the index is not ready or could not be opened,
    // and the lock is held even then.
    startSearchRead();
    while (is != null && is != _indexSearcher) {
      // the searcher was closed or replaced before the lock was taken
      finishSearchRead();
      is = getIndexSearcher(false);
      startSearchRead();
    }
    return (is);
  }

  /**
   *
   * @param create boolean
   * @return IndexSearcher
   */
  private static IndexSearcher getIndexSearcher(boolean create) {
    // With create set, the current searcher is closed and replaced even if it is still usable.
    if (_indexSearcher == null || create)
      return (createIndexSearcher());

    return (_indexSearcher);
  }

  private static IndexSearcher createIndexSearcher() {
    // Until the indexer is ready, no searcher is built and null is returned without taking any
    // lock.
    if (!isReady())
      return null;

    try {
      // The index write lock comes first, then the search write lock; closeAll takes them in the
      // same order. Closing the writer flushes the added documents, so the new searcher, opened
      // from the path (with index.useRamDirectory, from a copy of it loaded into memory to speed up
      // searching), sees them.
      startWrite();
      startSearchWrite();
      closeIndexWriter();
      if (_indexSearcher != null)
        _indexSearcher.close();
      _indexSearcher = null;

      logger.debug("Creating IndexSearcher...");
      if (_indexSearcher == null) {
        try {
          _indexSearcher = _useRAMDirectory
              ? new IndexSearcher(new RAMDirectory(_indexFileName))
              : new IndexSearcher(_indexFileName); // load an existing one
          _indexSearcher.setSimilarity(new CMapSimilarity());
        } catch (IOException e) {
          System.out.println("Could not open the indexsearcher " +
              e.getMessage());
        }
      }
      logger.debug("Done.");
      return (_indexSearcher);
    } catch (IOException e) {
      System.out.println("Error closing index searcher " + e.getMessage());
      return null;
    } catch (DataAccessException dae) {
      dae.printStackTrace();
      return null;
    } finally {
      finishWrite();
      finishSearchWrite();
    }
  }

  public static void closeSearcher() {
    try {
      startSearchWrite();
      if (_indexSearcher != null)
        _indexSearcher.close();
      _indexSearcher = null;
    } catch (IOException e) {
      System.out.println("Error closing indexsearcher " + e.getMessage());
    } catch (DataAccessException dae) {
      logger.error("Error getting searchwrite lock to close searcher", dae);
    } finally {
      finishSearchWrite();
    }
  }

  /**
   * Add a document to the index and record the change if deltas are being
   * sent.
   */
  public static void writeIndex(Document d) {
    IndexWriter iw = null; // closed each time, must be reopened

    // get read lock on _indexWriter
    try {
      // This read lock is shared with other adding threads and released in the finally block. It
      // only stops the writer from being closed while addDocument runs.
      iw = getIndexWriterAndReadLock(); // should have lock here
      if (d != null) {
        logger.info("Writing to iw " + iw);
        iw.addDocument(d);
        CMQuery.needInit(true);
        // Changes are recorded only once the index is ready, so documents added during a full
        // rebuild are never sent as deltas.
        if (_deltasEnabled && _isRemote && _ready)
          addChange(new IndexChangeDocument("add", d, new Date()));
        else
          logger.debug(" isRemote: " + _isRemote + " ready: " + _ready);
      } else {
        logger.info("Document to be added was null. Nothing written.");
      }
    } catch (java.io.IOException e) {
      logger.error("Error opening indexwriter file: ", e);
    } catch (DataAccessException daex) {
        daex.printStackTrace();
    } finally {
      try {
        finishRead();
      } catch (Exception e) {
        logger.error("Exception trying to close index after addition", e);
  }
    }
  }

  /**
   * Add a vector of documents.
   */
  public static void writeIndex(Vector docs) {
    logger.info(" In writeIndex (Vector)");
    IndexWriter iw = null; // closed each time, must be reopened
    // get read lock on _indexWriter
    try {
      iw = getIndexWriterAndReadLock();
      logger.info("Adding " + docs.size() + " documents ");
      // This snapshot of the running total lets the log show only this batch: with _numAdded at 10
      // and three documents, it logs 3.
      int numJustAdded = _numAdded;

      logger.info("Writing to iw " + iw);
      Enumeration e = docs.elements();
      while (e.hasMoreElements()) {
        Document d = (Document) e.nextElement();
        iw.addDocument(d);
        _numAdded++;
        if (_deltasEnabled && _isRemote && _ready)
          addChange(new IndexChangeDocument("add", d, new Date()));
        else
          System.out.println(" isRemote: " + _isRemote + " ready: " + _ready);

      }
      logger.info("added " + (_numAdded - numJustAdded) + " docs to the index");
      // after all docs added
      CMQuery.needInit(true);
    } catch (java.io.IOException e) {
      logger.error("Error adding multiple documents: ", e);
    }  catch (DataAccessException daex) {
        daex.printStackTrace();
    } finally {
      try {
        finishRead();
      } catch (Exception e) {
        logger.debug("Exception trying to close indexwriter in writeIndex " +
            e);
      }
    }
  }

  public static void optimize() {
    IndexWriter iw = null; // closed each time, must be reopened
    // get write lock on _indexWriter
    try {
      // Optimize needs exclusive use of the writer, so it takes the write lock, which the finally
      // block releases.
      iw = getIndexWriterAndWriteLock(); // should have lock here
      logger.info("Starting optimize of index.");
      try {
        iw.optimize();
        logger.info("Done optimizing index.");
      }
      catch (java.io.IOException e) {
        logger.error("Error optimizing indexwriter file: ", e);
      }
    } catch (DataAccessException daex) {
        logger.error("Couldn't access write lock, so skipping optimize", daex);
    } finally {
        finishWrite();
  }
  }

  /**
   * Check to see if a lock was left in the tempdir and remove it. Should only
   * be called when the server first starts and NO ONE else is editing the index
   * at the same time. Assumes that there is only one of this index per server.
   * The only time the lock is left here is if the program crashed while the
   * index was being updated.
   */
  private static void checkIndexLock() {
    // "tmp" is used only when java.io.tmpdir is unset.
    String tmpDirName = System.getProperty("java.io.tmpdir", "tmp");
    System.out.println("Checking index lock in directory " + tmpDirName);
    if (tmpDirName != null) {
      File tmpDir = new File(tmpDirName);
      // get all the files in this dir and see if they match the pattern 'luc*lock'
      File[] lockfiles = tmpDir.listFiles();
      for (int i = 0; i < lockfiles.length; i++) {
        // remove all the lock files.  will get recreated
        if (lockfiles[i].getName().startsWith("luc") &&
            lockfiles[i].getName().endsWith("lock")) {
          try {
            System.out.println(
                "Found lock leftover from previous run. Assuming index corruption. Resetting index.");
            System.out.println(
                "Deleting an extraneous lock file " + lockfiles[i].getName());
            if (!lockfiles[i].delete())
              System.out.println("Cannot delete lock " + lockfiles[i].getName());
            // Any stale lock file forces a full rebuild, even when it was deleted.
            reset = true;
          } catch (SecurityException e) {
            // the problem is if this is readonly, then we can't write anyway
            System.out.println(
                "Had a security exception removing lucene index lock " +
                e.getMessage());
          }
        }
      }
    }
  }

  /**
   * Delete the entries which match this term, if any documents are found for
   * it.
   */
  public static void delete(Term t) {
    // When CMQuery finds no documents for the term, the locks and the reader are skipped entirely.
    if (CMQuery.findDocuments(t) != null) {
      IndexReader ir = null; // update index
      try {
        startWrite();
        // Lucene lets only one of an IndexWriter or a deleting IndexReader hold the index at a
        // time, so the writer is closed under the write lock first. The deletions are written when
        // the reader is closed.
        closeIndexWriter();
        if (_indexDirectory != null)
          ir = IndexReader.open(_indexDirectory);
        else
          ir = IndexReader.open(_indexFileName);
       // deletes one or more docs from an opened IndexReader
        int numDeleted = ir.deleteDocuments(t);
        
        logger.info("CMIndex::delete term " + t.toString() + " deleted " +
            numDeleted +
            " elements.");
          if (_deltasEnabled && _isRemote && _ready)
            addChange(new IndexChangeDocument("del", t, new Date(),
                numDeleted));
          else
            System.out.println(" isRemote: " + _isRemote + " ready: " + _ready);

        // need to reopen or it seems to use an old version
        ir.close();
        logger.info("Updated indexreader, shouldn't search before CMQuery.init()");
        CMQuery.needInit(true);
        
      } catch (java.io.IOException e) {
        System.out.println("CMIndex::delete::IO exception : " + e);
        e.printStackTrace();
        if (ir != null) {
          try {
            ir.close();
          } catch (IOException e2) {
            logger.error("Error closing indexreader after delete", e2);
          }
        }
      }  catch (DataAccessException daex) {
		        daex.printStackTrace();
      } finally {
    	  finishWrite();
      }
    }
  }

  /**
   * Used for local index and network server
   */
  public static void delete(ObjectId rtid, ObjectId rid, ObjectId pid) {
    delete(rtid, rid, pid, true);
  }

  public static void delete(ObjectId rtid, ObjectId rid, ObjectId pid,
                            boolean addChange) {
    // Only pid is used: documents match when their rid field equals it.
    Term term = new Term("rid", pid.toString());
    delete(term);
  }

  /**
   * Dump the whole index to the logger. This is only for debugging, so it can be
   * as slow as it wants to be.
   */
  public static void dumpIndex() {
    IndexReader ir = null;

    try {
        ir = IndexReader.open(_indexDirectory);
      for (int i = 0; i < ir.maxDoc(); i++) {
        if (!ir.isDeleted(i)) {
          Document d = ir.document(i);
          System.out.println();
          String title = d.get("title");
          logger.info("\n*********************************\nDocument " +
              i + " title " + title);
          // have to manually format because java only breaks on spaces
          String str = d.toString();
          StringBuffer sb = new StringBuffer(str);
          // offset counts the newlines already inserted, so a position in str maps to start +
          // offset in sb. For "a<b<c", the '<' at 1 gets its break at 1 in sb, and the '<' at 3
          // gets its break at 4.
          int offset = 0;
          // insert a line break before each '<'
          int start = str.indexOf("<");
          while (start > 0) {
            sb.insert(start + offset, "\n");
            offset++;
            start = str.indexOf("<", start + 1);
          }
          logger.info(sb);
        }
      }
    } catch (Exception e) {
      System.out.println("Had an exception dumping index " + e);
    } finally {
      try {
        ir.close();
      } catch (Exception e) {
        System.out.println("Had an exception dumping index " + e);
      }
    }
  }

  /**
   * Methods to define when the index read and write locks are acquired.
   */
  public static void startRead() throws DataAccessException {
    try {
      logger.debug("Trying to acquire index read lock...");
      fReadWriteLock.readLock().acquire();
      logger.debug("Acquired index read lock.");
    } catch (InterruptedException e) {
      throw new DataAccessException("Custom cache cannot acquire read lock.",
                                    e);
    }
  }

  public static void finishRead() {
    fReadWriteLock.readLock().release();
    logger.debug("Released index read lock.");
  }

  public static void startWrite() throws DataAccessException {
    try {
      logger.debug("Trying to acquire index write lock...");
      fReadWriteLock.writeLock().acquire();
      logger.debug("Acquired index write lock for iw " + _indexWriter);
    } catch (InterruptedException e) {
      throw new DataAccessException("Custom cache cannot acquire write lock.",
                                    e);
    }
  }

  public static void finishWrite() {
    fReadWriteLock.writeLock().release();
    logger.debug("Released index write lock for iw " + _indexWriter);
  }

  /** These methods handle the search of the index, not indexing it*/
  public static void startSearchRead() throws DataAccessException {
    try {
      logger.debug("Trying to acquire search read lock...");
      searchLock.readLock().acquire();
      logger.debug("Acquired search read lock.");
    } catch (InterruptedException e) {
      throw new DataAccessException("Custom cache cannot acquire read lock.",
                                    e);
    }
  }

  public static void finishSearchRead() {
    searchLock.readLock().release();
    logger.debug("Search read lock released.");
  }

  public static void startSearchWrite() throws DataAccessException {
    try {
      logger.debug("Trying to acquire search write lock...");
      searchLock.writeLock().acquire();
      logger.debug("Acquired search write lock.");
    } catch (InterruptedException e) {
      throw new DataAccessException("Custom cache cannot acquire write lock.",
                                    e);
    }
  }

  public static void finishSearchWrite() {
    searchLock.writeLock().release();
    logger.debug("Released search write lock.");
  }

  /**
   * Return true if the indexer has completed.
   */
  public static boolean isReady() {
    if (_ready) {
      logger.debug("Index is ready");
    }
    else {
      logger.debug("Index is not ready");
    }

    return (_ready);
  }

  /**
   * Set whether the indexer has completed.
   */
  public static void setReady(boolean ready) {
    logger.debug("Setting CMIndex ready = " + ready);
    _ready = ready;
  }

  /** return the number of known index servers. */
  public static int numIndexServers() {
    return (FindIndexServers.getInstance().numIndexServers());
  }

  public static ServerInfo getIndexServer(int i) {
    return (FindIndexServers.getInstance().getIndexServer(i));
  }

  public static void addChange(IndexChangeDocument c) {
    // Without a tracker the change is dropped. A tracker exists only for remote servers with
    // incremental updates, or when one is set through setICT.
    if (_ict != null) {
      _ict.add(c);
    }
  }

  public static void setICT(IndexChangeTracker ict) {
    _ict = ict;
  }

  public static IndexChangeTracker getICT() {
    return (_ict);
  }

  public static void checkAndAddMACL() {
    // if the master acl has changed, record the change
    if (masterAcl.hasChanged()) {
      // The flag is cleared after queuing, so each master ACL change is recorded once. Without a
      // tracker the change is dropped, but the flag is still cleared.
      addChange(new IndexChangeDocument("macl", masterAcl,
                                        new Date()));
      masterAcl.setHasChanged(false);
    }
  }

  public static void addIndexListener(IndexListener ic) {
    _indexListeners.add(ic);
  }

  /** close the index writer and searcher when shutting down.*/
  public static void closeAll() {
    try {
      logger.warn("Closing down index....");

      // Both write locks stay held on return, so any later index or search call blocks; use this
      // only at shutdown. The writer and searcher are closed but not cleared.
      startWrite();
      startSearchWrite();
      if (_indexWriter != null)
        _indexWriter.close();
      if (_indexSearcher != null)
        _indexSearcher.close();
      logger.warn("Done.");
    } catch (DataAccessException dae) {
      logger.error("Error getting locks in final closeAll", dae);
    } catch (IOException ioe) {
      logger.error("IOException closing indexWriter, indexSearcher in closeAll", ioe);
    }
  }

}
