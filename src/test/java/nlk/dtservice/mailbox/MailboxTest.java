/*
 * Runs one check against both mailbox formats: four messages are appended, one with a body holding
 * a blank line followed by a line starting "From" and mixed line endings, one with a header over a
 * kilobyte. The check then deletes, undeletes and expunges, reads by id and index, and opens the
 * file anew through the factory to see that the changes were written. Trace: messages 1 and 0 are
 * deleted, 3 is restored, so expunge leaves two, with "s2" first.
 */
package nlk.dtservice.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Messages appended to MBOX and MBX files, deleted, undeleted, expunged and read back, also by a
 * new reader of the file.
 */
public class MailboxTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void mbox() throws Exception
	{
		check(new MBOXMailboxFactory(), new File(_tmp.getRoot(), "dt.mbox").getPath());
	}

	@Test
	public void mbx() throws Exception
	{
		check(new MBXMailboxFactory(), new File(_tmp.getRoot(), "dt.mbx").getPath());
	}

	private void check(MailboxFactory factory, String file) throws Exception
	{
		Mailbox box = factory.getMailbox(file);
		String[] ids = new String[4];
		for (int i = 0; i < ids.length; i++)
		{
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
			m.setSubject("s" + i);
			m.setText(i == 1 ? "first\n\nFrom the start\r\nend" : "text " + i);
			if (i == 3) // puts its Message-ID past the first kilobyte of the record
				m.setHeader("Received", new String(new char[1100]).replace('\0', 'x'));
			m.saveChanges();
			box.append(m);
			ids[i] = m.getMessageID();
		}
		assertEquals(4, box.getMessageCount());
		// The "From" line comes back as written, once CRLF is turned into LF.
		assertEquals("first\n\nFrom the start\nend", text(box.getMessage(ids[1])));
		box.delete(ids[1]);
		box.delete(3);
		box.undelete(3);
		box.delete(0);
		box.expunge();
		// Runs after expunge on the new index 0, so it does not bring message 0 back.
		box.undelete(0);
		assertEquals(2, box.getMessageCount());
		assertNull(box.getMessage(ids[1]));
		assertEquals("s2", box.getMessage(0).getSubject());
		assertEquals("text 3", text(box.getMessage(ids[3])));
		assertEquals(2, factory.open(file).getMessageCount());
	}

	private static String text(MimeMessage m) throws Exception
	{
		return ((String) m.getContent()).replaceAll("\r\n", "\n");
	}
}
