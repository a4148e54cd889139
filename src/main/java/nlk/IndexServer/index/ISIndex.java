package nlk.IndexServer.index;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import nlk.IndexServer.updater.Updater;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexCorruptEvt;
import nlk.indexer.IndexStatistics;
import nlk.indexer.MasterACL;

import org.apache.lucene.search.MultiSearcher;

/**
 * The indexes that the servers sent to the index server, under its root folder
 * (indexserver.root): a folder for each server, with two folders "0" and "1" that take turns
 * (DirPair): the one searched, and the one a new upload goes to until the Updater switches
 * them. Beside each index are the server's id ("id"), the time it came ("time") and its access
 * list ("macl.ser"). Queries search all the indexes at once (getMS), at most MAX_QUERIES at a
 * time.
 */
public class ISIndex
{
	public ISIndex(String indexDirectory)
	{
		_indexDirectory = indexDirectory;
		File root = new File(indexDirectory);
		root.mkdirs();
		File[] dirs = root.listFiles();

		for (int i = 0; i < dirs.length; i++)
		{
			if (!dirs[i].isDirectory() || dirs[i].getName().startsWith("merge"))
				continue;

			ISInfo info = new ISInfo(dirs[i]);
			String readDir = info.tmpDir.getReadDir();
			File segments = findSegmentDir(new File(readDir));

			if (segments != null)
			{
				info.path = segments.getParent();
				info.id = readLine(new File(readDir, "id"));
				String time = readLine(new File(readDir, "time"));
				info.time = time != null ? new Date(Long.parseLong(time)) : new Date();
				readMACL(info, new File(readDir, EncodedIndex.MACL_ENTRY));
			}

			putISInfo(dirs[i].getName(), info);
		}

		MasterIndex.getInstance().init(this);
		_updater = new Updater(this);
		// the first searcher, which each update replaces
		_updater.getCurrentSearcher();
		_updater.go();
	}

	//
	// uploads
	//

	/**
	 * Takes a whole index (an EncodedIndex jar) into the server's folder that isn't searched;
	 * the Updater switches to it.
	 */
	public void addFullIndex(String serverName, String sid, InputStream jar) throws IOException
	{
		ISInfo info = getOrCreate(serverName, sid);

		try
		{
			info.tmpDir.useDirs();
		}
		catch (InterruptedException e)
		{
			throw new IOException(e.toString());
		}

		try
		{
			File dir = new File(info.tmpDir.getWriteDir());
			deleteFiles(dir);
			dir.mkdirs();
			JarInputStream in = new JarInputStream(jar);

			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry())
			{
				File file = new File(dir, entry.getName());

				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
					throw new IOException("Bad entry " + entry.getName());

				FileOutputStream out = new FileOutputStream(file);

				try
				{
					EncodedIndex.copyStream(in, out);
				}
				finally
				{
					out.close();
				}
			}

			readMACL(info, new File(dir, EncodedIndex.MACL_ENTRY));
		}
		finally
		{
			info.tmpDir.releaseDirs();
		}

		_updater.notifyFullUpdate(serverName);
	}

	/**
	 * Applies the changes of an IndexChangeTracker queue to the server's index in place; the queue
	 * is read as UPLOAD_FILTER allows.
	 */
	public void addChanges(String serverName, String sid, InputStream changes) throws IOException
	{
		ISInfo info = getOrCreate(serverName, sid);

		if (info.path == null)
			throw new IOException("No index of " + serverName + " to change");

		ChangeIndex index = new ChangeIndex(info.path, new CMapAnalyzer(), new CMapSimilarity());

		try
		{
			info.tmpDir.useDirs();
		}
		catch (InterruptedException e)
		{
			throw new IOException(e.toString());
		}

		try
		{
			ObjectInputStream in = new ObjectInputStream(changes);
			in.setObjectInputFilter(UPLOAD_FILTER);

			while (true)
			{
				IndexChangeDocument change;

				try
				{
					change = (IndexChangeDocument) in.readObject();
				}
				catch (java.io.EOFException e)
				{
					break;
				}

				if (change.getOperation().equals("macl"))
					_macls.put(info.id, change.getMACL());
				else
					index.handleIndexChangeDocument(change);
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e.toString());
		}
		finally
		{
			index.closeIndex();
			info.tmpDir.releaseDirs();
		}

		_updater.notifyIndexChanged(serverName);
	}

	private synchronized ISInfo getOrCreate(String serverName, String sid)
	{
		ISInfo info = getSInfo(serverName);

		if (info == null)
		{
			if (!new File(serverName).getName().equals(serverName) || serverName.equals("..")
				|| serverName.equals("."))
				throw new IllegalArgumentException("Bad server name " + serverName);

			putISInfo(serverName, info = new ISInfo(new File(_indexDirectory, serverName)));
		}

		info.id = sid;

		return info;
	}

	//
	// what the Updater and the searchers ask
	//

	public ISInfo getSInfo(String serverName)
	{
		return (ISInfo) _infos.get(serverName);
	}

	/**
	 * Keeps the server's index, with its statistics.
	 */
	public void putISInfo(String serverName, ISInfo info)
	{
		_infos.put(serverName, info);

		if (info.path != null)
		{
			_servers.put(serverName, info.path);
			IndexStatistics stats = new IndexStatistics(info.path);

			try
			{
				stats.gatherStatistics();
				info.stats = stats;
			}
			catch (IndexCorruptEvt e)
			{
				System.out.println("ISIndex: " + e.getMessage());
			}
		}
	}

	/**
	 * The servers whose index came before the time.
	 */
	public Vector upToDateServerNames(Date date)
	{
		Vector names = new Vector();

		for (Enumeration e = _infos.keys(); e.hasMoreElements(); )
		{
			String name = (String) e.nextElement();
			ISInfo info = getSInfo(name);

			if (info.path != null && info.time != null && !info.time.after(date))
				names.add(name);
		}

		return names;
	}

	/**
	 * The "segments" file of the index in the folder or below it, or null.
	 */
	public File findSegmentDir(File dir)
	{
		File[] files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isFile() && files[i].getName().startsWith("segments"))
				return files[i];
		}

		for (int i = 0; files != null && i < files.length; i++)
		{
			File found = files[i].isDirectory() ? findSegmentDir(files[i]) : null;

			if (found != null)
				return found;
		}

		return null;
	}

	public void writeId(String dir, String serverName)
	{
		ISInfo info = getSInfo(serverName);
		writeLine(new File(dir, "id"), info != null && info.id != null ? info.id : serverName);
	}

	public void writeTime(String dir, Date time)
	{
		writeLine(new File(dir, "time"), String.valueOf(time.getTime()));
	}

	public Updater getUpdater()
	{
		return _updater;
	}

	/**
	 * The searcher of all the indexes.
	 */
	public MultiSearcher getMS()
	{
		return (MultiSearcher) _updater.getCurrentSearcher();
	}

	/**
	 * @param sid a server's id as its documents hold it (':' written 'a')
	 * @return the server's access list, or null
	 */
	public MasterACL getMACL(String sid)
	{
		return sid != null ? (MasterACL) _macls.get(sid) : null;
	}

	/**
	 * Waits until fewer than MAX_QUERIES queries run.
	 */
	public void getQueryLock() throws InterruptedException
	{
		_queries.acquire();
	}

	public void releaseQueryLock()
	{
		_queries.release();
	}

	public ISStatistics getISS()
	{
		return _iss;
	}

	//
	// what IndexServerService answers
	//

	/**
	 * @param serverId a server's id, with ':' or with 'a'
	 */
	public boolean contains(String serverId)
	{
		return serverId != null && containsList().contains(serverId.replace(':', 'a'));
	}

	/**
	 * The ids of the servers whose index is here.
	 */
	public Vector containsList()
	{
		Vector ids = new Vector();

		for (Enumeration e = _infos.elements(); e.hasMoreElements(); )
		{
			ISInfo info = (ISInfo) e.nextElement();

			if (info.path != null && info.id != null)
				ids.add(info.id);
		}

		return ids;
	}

	public int numServers()
	{
		return containsList().size();
	}

	/**
	 * The names of the servers.
	 */
	public Iterator getServers()
	{
		return new Vector(_infos.keySet()).iterator();
	}

	//
	// files
	//

	private void readMACL(ISInfo info, File file)
	{
		if (!file.exists() || info.id == null)
			return;

		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			in.setObjectInputFilter(UPLOAD_FILTER);

			try
			{
				_macls.put(info.id, in.readObject());
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("ISIndex: can't read " + file + ": " + e);
		}
	}

	private static String readLine(File file)
	{
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));

			try
			{
				return in.readLine();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static void writeLine(File file, String line)
	{
		try
		{
			FileWriter out = new FileWriter(file);

			try
			{
				out.write(line + "\n");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("ISIndex: can't write " + file + ": " + e);
		}
	}

	private static void deleteFiles(File dir)
	{
		File[] files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	//
	// the parts
	//

	/**
	 * What the index server knows of one server's index.
	 */
	public static class ISInfo
	{
		ISInfo(File dir)
		{
			tmpDir = new DirPair(dir);
		}

		/** The folder searched and the one the next upload goes to. */
		public DirPair tmpDir;
		/** The folder of the index searched, or null before the first upload. */
		public String path;
		/** When the index came. */
		public Date time;
		/** The server's id, as its documents hold it. */
		public String id;
		public IndexStatistics stats;
	}

	/**
	 * The two folders "0" and "1" of a server; the file "current" names the one searched. An
	 * upload writes into the other (getWriteDir), and switchDirs makes it the one searched.
	 */
	public static class DirPair
	{
		DirPair(File dir)
		{
			_dir = dir;
			String current = readLine(new File(dir, "current"));
			_read = "1".equals(current) ? 1 : 0;
		}

		/** Keeps the folders from being switched until releaseDirs. */
		public void useDirs() throws InterruptedException
		{
			_lock.readLock().acquire();
		}

		public void releaseDirs()
		{
			_lock.readLock().release();
		}

		public String getReadDir()
		{
			return new File(_dir, String.valueOf(_read)).getPath();
		}

		public String getWriteDir()
		{
			return new File(_dir, String.valueOf(1 - _read)).getPath();
		}

		/**
		 * @return false if the folder that isn't searched holds no index, or the switch was
		 *         interrupted
		 */
		public boolean switchDirs()
		{
			String[] files = new File(getWriteDir()).list();
			boolean hasIndex = false;

			for (int i = 0; files != null && i < files.length; i++)
				hasIndex |= files[i].startsWith("segments");

			if (!hasIndex)
				return false;

			try
			{
				_lock.writeLock().acquire();
			}
			catch (InterruptedException e)
			{
				return false;
			}

			try
			{
				_read = 1 - _read;
				_dir.mkdirs();
				writeLine(new File(_dir, "current"), String.valueOf(_read));

				return true;
			}
			finally
			{
				_lock.writeLock().release();
			}
		}

		private File _dir;
		private int _read;
		private ReadWriteLock _lock = new WriterPreferenceReadWriteLock();
	}

	/**
	 * How long queries and their parts took.
	 */
	public static class Timing
	{
		public synchronized void update(long millis)
		{
			_count++;
			_total += millis;
			_max = Math.max(_max, millis);
		}

		public synchronized String toString()
		{
			return _count + " times, " + (_count > 0 ? _total / _count : 0) + " ms on average, "
				+ _max + " ms at most";
		}

		private int _count;
		private long _total;
		private long _max;
	}

	/**
	 * The times of the index server's queries.
	 */
	public static class ISStatistics
	{
		public Timing queryPrep = new Timing();
		public Timing queryTransmission = new Timing();
		public Timing query = new Timing();

		public String report()
		{
			return "Queries: " + query + "\n  searching: " + queryPrep + "\n  sending: "
				+ queryTransmission;
		}
	}

	/** The root folder of the indexes. */
	public String _indexDirectory;
	/** The folder of the index searched, by server name. */
	public Hashtable _servers = new Hashtable();

	/** The queries that may run at once. */
	public static final int MAX_QUERIES = 10;

	/**
	 * The classes that what a server uploads (its changes, its master ACL) is read as: those of
	 * java, nlk and Lucene's documents and terms.
	 */
	private static final ObjectInputFilter UPLOAD_FILTER = ObjectInputFilter.Config.createFilter(
		"java.**;nlk.**;org.apache.lucene.document.*;org.apache.lucene.index.Term;!*");

	private Hashtable _infos = new Hashtable(); // server name -> ISInfo
	private Hashtable _macls = new Hashtable(); // server id -> MasterACL
	private Updater _updater;
	private Semaphore _queries = new Semaphore(MAX_QUERIES);
	private ISStatistics _iss = new ISStatistics();
}
