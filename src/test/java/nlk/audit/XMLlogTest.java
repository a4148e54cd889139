/*
 * Checks XMLlog, which frames events in a file between an XML declaration and the given root tags.
 * Writes reach the file some time after write returns, so each test polls the file before it
 * checks anything. The tests then check that a second XMLlog on the same path resumes the
 * numbering, and that an oversized log is moved into a gzip archive with its bytes intact.
 */
package nlk.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLlogTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/** A log opened again goes on after its last number; one past its size is put aside in a gzip. */
	@Test
	public void continuesItsSequenceAndRollsOver() throws Exception
	{
		File file = new File(_tmp.getRoot(), "log.xml");
		// The file doesn't exist yet, so the two calls to getNextSeq give 1 and 2, which waitFor
		// checks.
		XMLlog log = new XMLlog(file.getPath(), "<log>", "</log>", "<e id=\"", 1);
		log.write("<e id=\"" + log.getNextSeq() + "\"/>");
		log.write("<e id=\"" + log.getNextSeq() + "\"/>");
		waitFor(file, "<e id=\"2\"/></log>");

		// A new XMLlog on the same file reads the last id after the prefix, which is 2, and goes
		// on from it.
		log = new XMLlog(file.getPath(), "<log>", "</log>", "<e id=\"", 1);
		assertEquals("3", log.getNextSeq());
		// An event of more than 1100 characters takes the file past its limit, so the log moves it
		// aside; the loop waits up to 100 × 100 ms for log.xml to go.
		char[] big = new char[1100];
		java.util.Arrays.fill(big, 'a');
		log.write("<e id=\"4\">" + new String(big) + "</e>");
		for (int i = 0; i < 100 && file.exists(); i++)
			Thread.sleep(100);
		assertEquals(1, _tmp.getRoot().list().length);
		assertTrue(_tmp.getRoot().list()[0].matches("log\\.\\d+\\.xml\\.gz"));
	}

	/** A log whose last event is longer than the tail it looks at goes on after that event. */
	@Test
	public void continuesAfterALongLastEvent() throws Exception
	{
		File file = new File(_tmp.getRoot(), "log.xml");
		XMLlog log = new XMLlog(file.getPath(), "<log>", "</log>", "<e id=\"", 100);
		// The reopened log must still find the id, although about 1500 characters of text follow
		// it.
		log.write("<e id=\"" + log.getNextSeq() + "\">" + text(1500, 'a') + "</e>");
		for (int i = 0; i < 100 && !(file.exists() && read(file).endsWith("</e></log>")); i++)
			Thread.sleep(100);
		assertEquals("2", new XMLlog(file.getPath(), "<log>", "</log>", "<e id=\"", 100).getNextSeq());
	}

	/** The archive of a full log holds the very bytes of the log, accented text included. */
	@Test
	public void archivesTheBytesOfTheLog() throws Exception
	{
		File file = new File(_tmp.getRoot(), "log.xml");
		// Each é is two bytes in UTF-8, so comparing the decoded archive with the text shows any
		// change to the encoding.
		String event = "<e id=\"1\">" + text(1100, '\u00e9') + "</e>";
		new XMLlog(file.getPath(), "<log>", "</log>", "<e id=\"", 1).write(event);
		for (int i = 0; i < 100 && file.exists(); i++)
			Thread.sleep(100);
		// After the rollover the archive is the only file in the folder.
		byte[] archived = new GZIPInputStream(new FileInputStream(_tmp.getRoot().listFiles()[0])).readAllBytes();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><log>" + event + "</log>", new String(archived, "UTF-8"));
	}

	private static String text(int length, char c)
	{
		char[] chars = new char[length];
		java.util.Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * Polls up to 100 times, 100 ms apart; after a timeout the assertion still runs and shows what
	 * the file holds.
	 */
	private static void waitFor(File file, String end) throws Exception
	{
		for (int i = 0; i < 100 && !(file.exists() && read(file).endsWith(end)); i++)
			Thread.sleep(100);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><log><e id=\"1\"/>" + end, read(file));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
