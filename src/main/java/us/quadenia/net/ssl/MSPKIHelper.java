package us.quadenia.net.ssl;

import java.util.Hashtable;

/**
 * The certificates of a Windows certificate store ("My" holds the user's own). They were read
 * through the Windows cryptography interface, which this machine lacks: asking for a store
 * throws, and MSPKIConfigPanel then lists no certificate.
 */
public class MSPKIHelper
{
	/**
	 * The certificates of the store, by serial number.
	 *
	 * @throws Exception the Windows certificate store is not on this machine
	 */
	public static Hashtable getCertificateTable(String storeName) throws Exception
	{
		throw new Exception("No Windows certificate store \"" + storeName
			+ "\" on this machine (" + System.getProperty("os.name") + ")");
	}
}
