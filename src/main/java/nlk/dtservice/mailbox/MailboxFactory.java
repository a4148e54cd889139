package nlk.dtservice.mailbox;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Opens the mailboxes of one file format, making the file when there is none. A file has one
 * Mailbox in the process, since the marks of deleted messages live in it until expunge.
 */
public abstract class MailboxFactory
{
	private Hashtable _mailboxes = new Hashtable();

	/**
	 * @param format "mbox" or "mbx" (the default)
	 */
	public static MailboxFactory getFactory(String format)
	{
		return "mbox".equalsIgnoreCase(format) ? (MailboxFactory) MBOXMailboxFactory.getInstance()
			: MBXMailboxFactory.getInstance();
	}

	/**
	 * Whether the file is a mailbox of this format.
	 */
	public abstract boolean isValid(String mailboxName);

	/**
	 * Writes a new, empty mailbox file.
	 */
	protected abstract void create(String mailboxName) throws IOException;

	protected abstract Mailbox open(String mailboxName) throws IOException;

	public synchronized Mailbox getMailbox(String mailboxName) throws IOException
	{
		Mailbox mailbox = (Mailbox) _mailboxes.get(mailboxName);
		if (mailbox == null)
		{
			if (!new File(mailboxName).exists())
				create(mailboxName);
			mailbox = open(mailboxName);
			_mailboxes.put(mailboxName, mailbox);
		}
		return mailbox;
	}

	/**
	 * Forgets the mailbox and deletes its file.
	 */
	public synchronized boolean deleteMailbox(String mailboxName)
	{
		_mailboxes.remove(mailboxName);
		return new File(mailboxName).delete();
	}

	/**
	 * Whether the file starts with the bytes of magic and holds at least minLength bytes.
	 */
	protected static boolean startsWith(String fileName, String magic, int minLength)
	{
		File f = new File(fileName);
		if (!f.isFile() || f.length() < minLength)
			return false;
		byte[] head = new byte[magic.length()];
		try
		{
			java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "r");
			try
			{
				raf.readFully(head);
			}
			finally
			{
				raf.close();
			}
			return new String(head, "US-ASCII").equals(magic);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
