package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DefaultSimilarity;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * This class encapsulates the index of the application
 * stored on disk. It knows how to write to, search and
 * delete from the index, and notifies listeners of
 * changes. Access is guarded by a read/write lock:
 * adding documents shares the read lock, while
 * searching and deleting take the write lock.
 */
public class BaseIndex {
    
    /**
     * Logging is forced to DEBUG for this class whenever an index is constructed, so the debug
     * messages below are always emitted.
     */
    private Logger logger = Logger.getLogger(BaseIndex.class);

    /**
     * Listeners are called on the thread that made the change. For adds and deletes that thread
     * still holds the index lock, so a listener that calls back into this index can block on that
     * lock.
     */
    private Vector _listeners = new Vector();

    // Lucene parameters for analysis and relevance scoring
    private Analyzer _analyzer = null;
    private Similarity _similarity = null;

    protected boolean _initialized = false;
    private boolean _ready = false;

    private int _numAdded = 0;
    protected int _optimizeLimit = 2500;

    // values that can be used by subclasses to keep track
    // of progress
    protected int _numDeletions = 0;
    protected boolean _initializationPresent = false;

    protected int numResAdded = 0;
    protected int numHtmlAdded = 0;
    protected int _totalResources = 0;
    protected int _totalHTMLResources = 0;
    protected int _numCompleted = 0;
    protected boolean _cancelJob = false;
    public boolean reset = false;
    
    /**
     * In this lock library, waiting writers hold off new readers. The lock is not reentrant, so a
     * thread holding the read lock must not ask for the write lock.
     */
    private final ReadWriteLock fReadWriteLock = new WriterPreferenceReadWriteLock();
    private final Object _sLock = new Object();
    // file used to store the index
    private String _indexFileName = "BaseIndex.luc";
    private Directory _indexDirectory = null;

    private IndexSearcher _indexSearcher ;
    // _indexWriter always refers to the read&write index
    private volatile IndexWriter _indexWriter = null;
    /**
     * Guards only the creation of the writer. Adds hold just the shared read lock, so several
     * threads can try to create it at once.
     */
    private final Object _lock = new Object();
    /**
     * Set whenever a writer is created or documents are deleted. Cleared only once a fresh
     * searcher has been opened.
     */
    private boolean _indexSearcherNeedsInit = true;

    /**
     * Creates or opens the index "BaseIndex.luc" with a
     * StandardAnalyzer and a DefaultSimilarity.
     */
    public BaseIndex() {
        this("BaseIndex.luc");
    }

    /** Opens the named index, creating it if it doesn't exist. */
    public BaseIndex(String indexName) {
        this(indexName, false);
    }

    /** Opens the named index, creating it if it doesn't exist or newCopy is true. */
    public BaseIndex(String indexName, boolean newCopy) {
        this(indexName, newCopy, new StandardAnalyzer(), new DefaultSimilarity());
    }
    
    /**
     * Opens the named index with the given analyzer and
     * similarity, creating it if it doesn't exist or
     * newCopy is true.
     */
    public BaseIndex(String indexName, boolean newCopy,
                     Analyzer analyzer, Similarity similarity) {
        logger.setLevel(Level.DEBUG);
        _indexFileName = indexName;
        _analyzer = analyzer;
        _similarity = similarity;
        // Listeners cannot be registered before construction ends, so the ready notification sent
        // from here reaches nobody.
        openIndex(newCopy);
    }

    /**
     * gracefully return the index "searcher" always the
     * same one . . . re-initialize only if out of date or
     * null
     */
    private IndexSearcher getIndexSearcher() {
        try {
            // don't let the indexSearcher be
            // initialized twice otherwise resource leak
            startWrite(); 
            boolean needsInit = false;
            try {
                // Closing the writer flushes pending additions, so the searcher opened below can
                // see them. The next add then creates a new writer.
                if (_indexWriter != null) {
                    needsInit = true;
                    _indexWriter.close();
                    _indexWriter = null;
                }
            } catch (NullPointerException e) {
            } catch (IOException e) {
                System.out.println("IOException closing indexwriter");
                e.printStackTrace();
            }
            // The searcher is reused unless there is none yet, a writer was just closed, or a
            // writer creation or delete flagged it as stale.
            if (_indexSearcher == null || needsInit 
            || _indexSearcherNeedsInit) {
                if (_indexSearcher != null) {
                    _indexSearcher.close();
                }
                _indexSearcher = null;
                logger.debug("Indexsearcher is null, going " +
                             "to create it");
                try {
                    _indexSearcher = new IndexSearcher(
                            _indexDirectory);
                    if (_similarity != null) {
                        _indexSearcher
                        .setSimilarity(_similarity);
                    }
                    _indexSearcherNeedsInit = false;
                }
                catch (IOException e) {
                    logger.debug("Could not open the "
                                 + "indexsearcher");
                    e.printStackTrace();
                }
            }
            return _indexSearcher;
        } catch (DataAccessException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            System.out.println("Error closing index searcher");
            ex.printStackTrace();
        } finally
        {
            finishWrite();
        }
        return null;
    }
    
    
    /**
     * Ensures that the writer is ready to write, creating
     * it if it doesn't exist yet.
     */
    protected void getIndexWriter() {
        if (_indexWriter == null) 
        {
            logger.debug("IndexWriter is null, going to create it.");
            // create the index writer object
            synchronized(_lock)
            {
                // Checked again under the lock, so two threads that both saw null create only one
                // writer.
                if(_indexWriter == null)
                {
                    try 
                    {
                        _indexWriter = new IndexWriter(_indexDirectory,
                                _analyzer, false);
                        _indexWriter.setSimilarity(_similarity);
                        _indexSearcherNeedsInit = true;
                        logger.debug("Created the IndexWriter.");
                    } catch (IOException ioex) 
                    {
                        logger.debug(
                                "BaseIndex::getIndexWriter error opening index " + ioex);
                    }
                }//end 2nd _indexWriter null check
            }//end synch
        }//end _indexWriter null
    }//end getIndexWriter
    
    /**
     * Adds a new <code>BaseIndexListener</code> to the
     * list of listeners that wants to be notified of index
     * changes.
     */
    public void addListener(BaseIndexListener listener) {
        _listeners.add(listener);
    }
    
    /**
     * Notifies all registered <code>BaseIndexListener</code>
     * that a document was added to an index
     */
    private void notifyDocumentAdded(IndexChangeDocument doc) {
        Enumeration enumeration = _listeners.elements();
        while(enumeration.hasMoreElements()) {
            BaseIndexListener listener = 
                (BaseIndexListener) enumeration.nextElement();
            listener.documentAdded(getIndexFileName(),doc);
        }
    }
    
    /**
     * Notifies all registered <code>BaseIndexListener</code>
     * that a document was removed
     */
    private void notifyDocumentDeleted(IndexChangeDocument doc) {
        Enumeration enumeration = _listeners.elements();
        while(enumeration.hasMoreElements()) {
            BaseIndexListener listener = 
                (BaseIndexListener) enumeration.nextElement();
            listener.documentDeleted(getIndexFileName(),doc);
        }
    }
    
    private void notifyIndexReady() {
        Enumeration enumeration = _listeners.elements();
        while(enumeration.hasMoreElements()) {
            BaseIndexListener listener = 
                (BaseIndexListener) enumeration.nextElement();
            listener.indexReady(getIndexFileName());
        }
    }
    

    /**
     * get the ref to the internal analyzer like
     * StardardAnalyzer
     */
    public Analyzer getAnalyzer() {
        return _analyzer;
    }

    public void setAnalyzer(Analyzer a) {
        _analyzer = a;
    }

    public Similarity getSimilarity() {
        return _similarity;
    }

    public void setSimilarity(Similarity s) {
        _similarity = s;
    }

    /**
     * creates a new directory on disk at the given path
     * to hold the index
     *
     * @param newIndex true if creating a new index false
     *            if only opening an existing
     */
    private void getIndexDirectory(boolean newIndex) throws
            IOException {
        // if the index doesn't exist or we
        // want to make
        // a new one, there's no dir . . . . make it
        // passing false as
        // the last arg means open the existing one, don't
        // make a copy
        
        if (!new File(_indexFileName).exists() || newIndex) {
            _indexDirectory = FSDirectory.getDirectory(_indexFileName, true);
            _indexWriter = new IndexWriter(_indexDirectory, _analyzer, true);
            if (_similarity != null) {
                _indexWriter.setSimilarity(_similarity);
            }
        } else {
            _indexDirectory = FSDirectory.getDirectory(_indexFileName, false);
        }
        logger.debug("After reset Set indexDirectory " 
            + (_indexDirectory == null));
    }

    /**
     * Closes the index writer and searcher.
     * If a subclass keeps another index, it should be closed
     * by overriding this method.
     */
    public void closeIndex() {
        try {
            try {
                if (_indexWriter != null) {
                    _indexWriter.close();
                }
            } finally {

                if (_indexSearcher != null) {
                    _indexSearcher.close();
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception closing index on reset");
        } finally
        {
            _indexWriter = null;
            _indexSearcher = null;
        }
    }

    /**
     * open the index directory at the given path, unlock
     * it and mark the index as ready
     */
    private void openIndex(boolean overwriteIndex) {
        try {
            getIndexDirectory(overwriteIndex);
            // Clears a write lock that may have been left on the directory, so the first writer
            // can be opened.
            IndexReader.unlock(_indexDirectory);
            // indicate that the index is ready for use
            setReady(true);
        } catch (IOException e) {
            System.out.println("IOException getting the " + "index directory.  Bad error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Gets the directory where the index files are located.
     */
    public String getIndexDir() {
        // The file name must contain File.separator, or substring(0, -1) throws. For example,
        // "data/BaseIndex.luc" gives "data".
        String tmp = _indexFileName.substring(0,
                _indexFileName.lastIndexOf(File.separator));
        
        return tmp;
    }

    /**
     * get the name of the index file, which is actually
     * the name of the directory in which the index files
     * reside
     */
    public String getIndexFileName() {
        return _indexFileName;
    }

    public void removeIndexDirs() {
        File indexDir = new File(_indexFileName);
        if (indexDir.exists()) 
        {
            try {
                // Removes only the files directly inside the directory. Subdirectories and the
                // directory itself stay, and failures are ignored.
                File[] files = indexDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Overwrite an existing index by creating a new index
     * in the pre-existing directory.
     */
    public void reset(Analyzer analyzer, Similarity similarity) {
        logger.debug("\n\n++++++++++ Resetting " +
                "the Index +++++++++\n\n");
        IndexWriter tmp = null;
        closeIndex();
        try {
            // A temporary writer with create=true replaces the index on disk with an empty one.
            // The given analyzer and similarity are used only for it; the fields are left
            // unchanged.
            tmp = new IndexWriter(_indexFileName,
                    analyzer, true);
            tmp.setSimilarity(similarity);
        }
        catch (IOException ioex) {
            System.out.println(
                    "Trying to reset the index and got an error: " + ioex);
        } finally
        {
            if (tmp != null) {
                try {
                    tmp.close();
                }
                catch (Exception ex) {}
            }
        }
        // Ready is set to false and listeners are told, whether or not the reset succeeded.
        setReady(false);
    }

    /**
     * Writes a new document to the index.
     */
    public void writeIndex(final Document insert) {
        try
        {
            // Adds share the read lock, so they run in parallel with each other. They still
            // exclude searches, optimizing and deletes, which close or replace the writer under
            // the write lock.
            startRead();
            if (insert != null) {
                getIndexWriter();
                if (_indexWriter == null) throw new IOException("Could not open the IndexWriter");
                _indexWriter.addDocument(insert);
                notifyDocumentAdded(new IndexChangeDocument(
                        "add",insert,new Date()));
            } else {
                System.out.println("Document to be added was null. Nothing written.");
            }
        }
        catch (IOException ioex) 
        {
            System.out.println("Error opening indexwriter file: " + ioex);
        } catch (DataAccessException e)
        {
            e.printStackTrace();
        } finally
        {
            try 
            {
               finishRead();
            } catch (Exception e) 
            {
                System.out.println("Exception trying to close " +
                    "index after addition" + e);
                e.printStackTrace();
            }
        }
    } // end writeIndex

    /**
     * Writes each document in the vector to the index.
     * Subclasses may override this method.
     */
    public void writeIndex(Vector insert) {
        logger.debug(" In writeIndex (Vector)");
        // write the new docs
        try {
            startRead();
            logger.debug("Adding " + insert.size() + " "
                    +           "documents ");
            int origAdded = _numAdded;
            // create the index writer object
            getIndexWriter();
            if (_indexWriter == null) throw new IOException("Could not open the IndexWriter");
            
            Enumeration items = insert.elements();
            while (items.hasMoreElements()) {
                
                Document doc = (Document)items.nextElement();
                _indexWriter.addDocument(doc);
                
                // Only this method counts into _numAdded. The single-document writeIndex does not.
                synchronized (_sLock) {
                    _numAdded++;
                }
                notifyDocumentAdded(new IndexChangeDocument(
                        "add",doc,new Date()));
                
            } // end doc loop
            logger.debug("added " + (_numAdded-origAdded) + 
                          " docs to the index");
        } catch (IOException ioex)
        {
            logger.debug("Error adding multiple documents: " + ioex);
        } catch (DataAccessException e)
        {
            e.printStackTrace();
        } finally {
            try
            {
                finishRead();
            } catch (Exception e) 
            {
                logger.debug("Exception trying to close indexwriter in writeIndex " + e);
            }
        }
    } // end writeIndex

    /**
     * this method is fully synchronized because it is not
     * to be interleaved with any other calls, waits for
     * all jobs to stop and then gets to work compacting
     * the index
     */
    public void optimize() {
        try {
            // The write lock waits for all adds and searches in progress, so the optimize never
            // runs alongside them.
            startWrite();
            logger.debug("Starting optimize of index.");
            try {
                getIndexWriter();
                if (_indexWriter == null) throw new IOException("Could not open the IndexWriter");
                _indexWriter.optimize();
                logger.debug("Done optimizing index.");
            } catch (IOException e) {
                System.out.println("Error optimizing indexwriter " + "file: " + e);
            }
        } catch (DataAccessException e) 
        {
            System.out.println("Couldn't access write lock, " + 
                               "so skipping optimize" + e);
            e.printStackTrace();
        }
        finally
        {
            finishWrite();
        }
    } // end optimize

    /**
     * Each hit becomes the String form of its document. A document that fails to load is left out,
     * so the result can be shorter than hits.length().
     */
    private Vector hitsToVector(Hits hits) {
        Vector docs = new Vector();
        for (int i = 0; i < hits.length(); i++) {
            try {
                docs.add(hits.doc(i).toString());
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return docs;
    }

    /**
     * checks to see if the term t is in the index,
     * returns a vector containing strings representing
     * the hits if the term is found and null if the term
     * isn't found
     */
    public Vector findDocument(Term term) {
        try {
            // Called before startRead, because it takes the write lock itself.
            getIndexSearcher();
            startRead();
            if (_indexSearcher == null) {
                return null;
            } else {
                Hits hits = _indexSearcher.search(
                        new TermQuery(term));
                if ( (hits == null) || 
                     (hits.length() == 0) ) {
                    // Index ready but not found
                    return null;
                } else {
                    return hitsToVector(hits);
                }
            }
        }
        catch (IOException ioex) {
            System.out.println("CMQuery::IO exception " +
                     "getting hits in findDocument" +
                     "(Term t) " + term.toString() + " " + ioex);
            ioex.printStackTrace();
        } catch (DataAccessException e)
        {
            e.printStackTrace();
        } finally
        {
            finishRead();
        }
        return null;
    }

    /**
     * deletes the documents matching the indicated term
     * from the index
     */
    public void delete(Term t) {

        // The search runs before the write lock is taken, so the matches can change before
        // deleteDocuments runs. The count passed to listeners is what was actually deleted,
        // possibly 0.
        Vector results = findDocument(t);
        if (results != null) 
        {
            try {
                startWrite();
                // CODE TO DELETE DOCS
                try {
                    // The writer is closed first because the reader below must get the index write
                    // lock to delete.
                    if (_indexWriter != null) {
                        _indexWriter.close();
                        _indexWriter = null;
                    }
                } catch (NullPointerException e) {
                }
                IndexReader reader;
                reader = IndexReader.open(_indexDirectory);
                try {
                    int deleted = reader.deleteDocuments(t);
                    // Listeners are told before reader.close(), which is when the deletions are
                    // written to disk.
                    notifyDocumentDeleted(
                            new IndexChangeDocument("del",t,
                                    new Date(),deleted));
                } finally {
                    reader.close();
                }
                // the indexreader has been updated so it
                // should not be searched before reinitialized
                logger.debug("Updated indexreader, shouldn't "
                        + "search before reinitializing " +
                        "IndexSearcher");
                // indexreader has to be re-initialized before
                // being used for search
                _indexSearcherNeedsInit = true;   
            }
            catch (IOException ioex)
            {
                System.out.println("BaseIndex::delete::IO exception : " + ioex);
                ioex.printStackTrace();
            } catch (DataAccessException e)
            {
                e.printStackTrace();
            } finally
            {
                finishWrite();
            }
        }
    }

    /**
     * dumps the index for examination and debugging
     */
    public void dumpIndex() {
        IndexReader reader = null;
        try {
            // If opening fails, reader stays null. The close in finally then throws, and that is
            // caught and printed.
            reader = IndexReader.open(
                    _indexDirectory);
            for (int i = 0; i < reader.maxDoc(); i++) {
                if (!reader.isDeleted(i)) {
                    Document doc = reader.document(i);
                    System.out.println();
                    String title = doc.get("title");
                    logger.debug("\n*********************************\n"
                                 + "Document " + i + 
                                 " title " + title);
                    
                    String dump = doc.toString();
                    StringBuffer strBuf = 
                        new StringBuffer(dump);
                    // Puts each '<' of the document dump on a new line. offset counts the newlines
                    // already inserted, which shifts positions in strBuf relative to dump.
                    int i1 = dump.indexOf("<");
                    int offset = 0;
                    while (i1 > 0) {
                        strBuf.insert((i1 + offset), "\n");
                        offset++;
                        i1 = dump.indexOf("<",(i1 + 1));
                    }
                    logger.debug(strBuf);
                }
            }
        }
        catch (Exception ex) {
            System.out.println("Had an exception " +
                    "dumping index " + ex);
        } finally {
            try {
                reader.close();
            }
            catch (Exception ex) {
                System.out.println("Had an "
                        + "exception dumping index " + ex);
            }
        }

    }

    public boolean isReady() {
        if (_ready) {
            logger.debug("Index is ready");
        }
        else {
            logger.debug("Index is not ready");
        }

        return _ready;
    }

    /**
     * Notify listener that Index has been reset and is
     * ready to use
     */
    public void setReady(boolean b) {
        // Listeners get indexReady for both true and false.
        logger.debug("Setting BaseIndex ready = " + b);
        _ready = b;
        notifyIndexReady();
    }

    public void closeSearcher() {
        try 
        {
            // Takes no lock, and throws NullPointerException when no searcher is open.
            _indexSearcher.close();
            _indexSearcher = null;
        } catch (IOException ioe)
        {
            logger.debug("Error closing indexsearcher " + ioe);
            ioe.printStackTrace();
        }
    }

    /**
     * Gets whether or not this class must use locking to
     * ensure that there is only one writer and multiple
     * readers. By default a locking implementation is
     * returned.
     */
    public boolean requiresLocking() {

        // Subclasses returning false turn start/finish Read/Write into no-ops. The value must not
        // change between a start and its finish, or a release would happen without an acquire.
        return true;
    }
    
    /**
     * Acquires read lock access. Should be called before
     * any operation that will read from the cache. The
     * corresponding {@link #finishRead()} method must be
     * called after the operation is complete to insure
     * that proper locking and unlocking is applied.
     * 
     * @see #finishRead()
     */
    public void startRead() throws DataAccessException {

        if (requiresLocking()) {

            try {

                fReadWriteLock.readLock().acquire();

            }
            catch (InterruptedException e) {

                // On interruption the lock is not held.
                throw new DataAccessException(
                        "Custom cache cannot acquire read lock.",
                        e);
            }
        }
    }
    
    /**
     * Releases read lock access. Should be called after any
     * operation that reads from the cache. The corresponding
     * {@link #startRead()} method must be called before the
     * operation is performed to insure that proper locking
     * and unlocking is applied.
     * 
     * @see #startRead()
     */
    public void finishRead() {

        if (requiresLocking()) {

            fReadWriteLock.readLock().release();
        }

    }
    
    /**
     * Acquires write lock access. Should be called before
     * any operation that will write to or delete from the
     * cache. The corresponding {@link #finishWrite()}
     * method must be called after the operation is complete
     * to ensure that proper locking and unlocking is
     * applied.
     * 
     * @see #finishWrite()
     */
    public void startWrite() throws DataAccessException {

        if (requiresLocking()) {

            try {

                fReadWriteLock.writeLock().acquire();

            }
            catch (InterruptedException e) {

                throw new DataAccessException(
                        "Custom cache cannot acquire write lock.",
                        e);
            }
        }
    }
    
    /**
     * Releases write lock access. Should be called after any
     * operation that writes to or deletes from the cache. The
     * corresponding {@link #startWrite()} method must be
     * called before the operation is performed to insure that
     * proper locking and unlocking are applied.
     * 
     * @see #startWrite()
     */
    public void finishWrite() {

        if (requiresLocking()) {

            fReadWriteLock.writeLock().release();
        }
    }
    
    public static void main(String [] args)
	{
    	// The index is built in "baseIndex" relative to the working directory, and then checked by
    	// IndexStatistics at the end.
    	final BaseIndex bi = new BaseIndex("baseIndex");
    	// Each executor has an unbounded LinkedQueue, so execute queues the task and does not wait
    	// for a thread.
    	PooledExecutor writeExecutor = new PooledExecutor(new LinkedQueue(),5);
    	PooledExecutor searchExecutor = new PooledExecutor(new LinkedQueue(),5);
    	bi.addListener(new BaseIndexListener(){

			public void documentAdded(String indexName,IndexChangeDocument icd) 
			{
				System.out.println(indexName + " added " + icd);
			}

			public void documentDeleted(String indexName,IndexChangeDocument icd) 
			{
				System.out.println(indexName + " deleted " + icd);
			}

			public void indexReady(String indexName) 
			{
				System.out.println(indexName + " BaseIndex.indexReady");
			}
    	});
    	int numDocs = 0;
    	int deletions = 0;
    	Date d1 = new Date();
    	// 2000 documents with ids "0" to "1999". The adds and the searches/deletes below run on
    	// separate pools at the same time, so a find or delete may run before its document is
    	// added.
    	for(int i=0;i<2000;i++)
    	{
    		final int j = i;
            try 
            {
				writeExecutor.execute(new Runnable()
					{
						public void run()
						{
							Document doc = new Document();
							doc.add(new Field("id",j + "",Field.Store.YES,
									Field.Index.TOKENIZED));
							doc.add(new Field("f","asdf" + j,Field.Store.YES,
									Field.Index.TOKENIZED));
							bi.writeIndex(doc);
						}
					});
            } catch (InterruptedException e) 
            {
				e.printStackTrace();
			}
    	}
    	
    	for(int i=0;i<1000;i++)
    	{
            final int j = i;
            final int k = i + 1000;
            try
            {
            	// Even i deletes the upper ids, e.g. i=4 deletes id "1004". Odd i looks up the
            	// lower ids, e.g. i=5 finds id "5".
            	if((i % 2) == 0)
            	{
                    searchExecutor.execute(new Runnable()
                            {
	                    public void run()
	                    {
                            bi.delete(new Term("id",k+""));
	                    }
                            });
            	}
            	else
            	{
            		searchExecutor.execute(new Runnable()
                            {
	                    public void run()
	                    {
	                    	Vector v = bi.findDocument(new Term("id",j+""));
	                    	System.out.println("Found " + (v == null ? 0 : v.size()) + " docs matching id " + j);
	                    }
                            });
            	}
            	
            } catch (InterruptedException e)
            {
                    e.printStackTrace();
            }
    	}
    	
    	
    	System.out.println("Sending shutdown signal");
    	// Tasks already queued still run before the pool threads exit.
    	writeExecutor.shutdownAfterProcessingCurrentlyQueuedTasks();
    	searchExecutor.shutdownAfterProcessingCurrentlyQueuedTasks();
    	try 
    	{
    		System.out.println("Awaiting shutdown");
			writeExecutor.awaitTerminationAfterShutdown();
			searchExecutor.awaitTerminationAfterShutdown();
			System.out.println("Done.");
		} catch (InterruptedException e)
		{
			System.out.println("Interrupted wait for queue to exit");
			e.printStackTrace();
		}
    	Date d2 = new Date();
    	long elapsedMillis = d2.getTime() - d1.getTime();
    	// 90000 ms prints as 1.5 minutes.
    	System.out.println("Elapsed time is " + ((double)elapsedMillis / 60000) + " minutes.");
    	bi.closeIndex();
    	IndexStatistics idxS = new IndexStatistics("baseIndex");
    	try 
    	{
			idxS.gatherStatistics();
		} catch (IndexCorruptEvt e) 
		{
			e.printStackTrace();
		}
    	System.out.println(idxS.report());
    }
}
