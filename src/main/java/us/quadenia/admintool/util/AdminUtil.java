package us.quadenia.admintool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * What a service hands the administration tool about its own administration jar (a jar in the
 * server's working directory): its version, and the jar itself, from which the tool loads the
 * service's administration panel. A jar that is missing gives the exception as the answer.
 */
public class AdminUtil
{
	/**
	 * @return the Implementation-Version of the jar's manifest ("unknown" if it has none), or
	 *         the IOException
	 */
	public static Serializable getVersion(String jarFile)
	{
		try
		{
			JarFile jar = new JarFile(jarFile);
			Manifest manifest;
			try
			{
				manifest = jar.getManifest();
			}
			finally
			{
				jar.close();
			}
			String version = manifest != null
				? manifest.getMainAttributes().getValue("Implementation-Version") : null;

			return version != null ? version : "unknown";
		}
		catch (IOException e)
		{
			return e;
		}
	}

	/**
	 * @param className the panel's class, which the jar must hold
	 * @return the jar's bytes, or the exception
	 */
	public static Serializable getGui(String jarFile, String className)
	{
		try
		{
			JarFile jar = new JarFile(jarFile);
			boolean holdsClass = jar.getEntry(className.replace('.', '/') + ".class") != null;
			jar.close();

			if (!holdsClass)
				return new ClassNotFoundException(className + " in " + jarFile);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(new File(jarFile));
			byte[] buffer = new byte[8192];

			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				bytes.write(buffer, 0, n);

			in.close();

			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			return e;
		}
	}
}
