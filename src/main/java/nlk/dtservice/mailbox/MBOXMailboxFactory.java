package nlk.dtservice.mailbox;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Makes and opens MBOX mailboxes. A new file starts with a record that holds no Message-ID, so
 * that every message is preceded by the blank line and "From " line that the reader looks for.
 */
public class MBOXMailboxFactory extends MailboxFactory implements MBOXConstants
{
	private static MBOXMailboxFactory _instance = new MBOXMailboxFactory();

	public static MBOXMailboxFactory getInstance()
	{
		return _instance;
	}

	public boolean isValid(String mailboxName)
	{
		return startsWith(mailboxName, "From ", 5);
	}

	protected void create(String mailboxName) throws IOException
	{
		FileOutputStream out = new FileOutputStream(mailboxName);
		try
		{
			out.write(("From MAILER-DAEMON " + LOCAL_DATE_FORMAT_WITH_TIME_ZONE.format(new Date())
				+ "\nSubject: mailbox data\n\nThis record belongs to the mailbox file and is not a message.\n\n")
				.getBytes("US-ASCII"));
		}
		finally
		{
			out.close();
		}
	}

	protected Mailbox open(String mailboxName) throws IOException
	{
		return new MBOXMailbox(mailboxName, this);
	}
}
