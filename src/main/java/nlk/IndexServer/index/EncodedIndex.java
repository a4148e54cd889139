package nlk.IndexServer.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import nlk.indexer.CMIndex;
import nlk.indexer.DataAccessException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;

/**
 * The index of a server packed as a jar for the index server: the files of the index and, as
 * "macl.ser", the server's MasterACL. With the setting sendtoindexserver.removeHidden the
 * documents that not everyone may read are left out. The jar is written beside the index.
 */
public class EncodedIndex
{
	/**
	 * @param indexDir the folder of the index
	 * @param sid the id of the server, as the index server knows it
	 * @param jarName the name of the jar
	 */
	public EncodedIndex(String indexDir, String sid, String jarName)
	{
		_indexDir = new File(indexDir);
		_sid = sid;
		_jarName = new File(_indexDir.getParentFile(), jarName).getPath();
	}

	/**
	 * Writes the jar, with the index's writer closed so that all its documents are in.
	 */
	public void encode() throws IOException
	{
		File copy = new File(_indexDir.getPath() + ".send");

		try
		{
			CMIndex.startWrite();
		}
		catch (DataAccessException e)
		{
			throw new IOException(e.toString());
		}

		try
		{
			CMIndex.closeIndexWriter();
			copy.mkdirs();
			File[] old = copy.listFiles();

			for (int i = 0; i < old.length; i++)
				old[i].delete();

			File[] files = _indexDir.listFiles();

			for (int i = 0; i < files.length; i++)
				copyFile(files[i], new File(copy, files[i].getName()));
		}
		finally
		{
			CMIndex.finishWrite();
		}

		if (CMIndex._removeHiddenBeforeSend)
		{
			IndexReader reader = IndexReader.open(copy);

			try
			{
				reader.deleteDocuments(new Term("readStatus", "hidden"));
			}
			finally
			{
				reader.close();
			}
		}

		JarOutputStream jar = new JarOutputStream(new FileOutputStream(_jarName));
		try
		{
			File[] files = copy.listFiles();

			for (int i = 0; i < files.length; i++)
			{
				jar.putNextEntry(new JarEntry(files[i].getName()));
				InputStream in = new FileInputStream(files[i]);
				try
				{
					copyStream(in, jar);
				}
				finally
				{
					in.close();
				}
			}

			if (CMIndex.masterAcl != null)
			{
				jar.putNextEntry(new JarEntry(MACL_ENTRY));
				ObjectOutputStream out = new ObjectOutputStream(jar);
				out.writeObject(CMIndex.masterAcl);
				out.flush();
			}
		}
		finally
		{
			jar.close();
		}
	}

	public String getJarName()
	{
		return _jarName;
	}

	public String getSid()
	{
		return _sid;
	}

	private static void copyFile(File from, File to) throws IOException
	{
		InputStream in = new FileInputStream(from);
		try
		{
			FileOutputStream out = new FileOutputStream(to);
			try
			{
				copyStream(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	static void copyStream(InputStream in, java.io.OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];

		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			out.write(buffer, 0, n);
	}

	/** The entry of the jar that holds the MasterACL. */
	public static final String MACL_ENTRY = "macl.ser";

	private File _indexDir;
	private String _sid;
	private String _jarName;
}
