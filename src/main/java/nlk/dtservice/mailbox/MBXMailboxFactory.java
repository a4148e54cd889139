package nlk.dtservice.mailbox;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes and opens MBX mailboxes: a header of MBX_HEADER_SIZE bytes ("*mbx*", CRLF, the UID
 * validity and the last UID in hexadecimal, blanks), then the message records.
 */
public class MBXMailboxFactory extends MailboxFactory implements MBXConstants
{
	private static MBXMailboxFactory _instance = new MBXMailboxFactory();

	public static MBXMailboxFactory getInstance()
	{
		return _instance;
	}

	public boolean isValid(String mailboxName)
	{
		return startsWith(mailboxName, "*mbx*", MBX_HEADER_SIZE);
	}

	protected void create(String mailboxName) throws IOException
	{
		StringBuffer header = new StringBuffer("*mbx*\r\n");
		header.append(IntegerFormatter.to8DigitHexString(System.currentTimeMillis() / 1000));
		header.append(IntegerFormatter.to8DigitHexString(0));
		header.append("\r\n");
		while (header.length() < MBX_HEADER_SIZE - 2)
			header.append(' ');
		header.append("\r\n");
		FileOutputStream out = new FileOutputStream(mailboxName);
		try
		{
			out.write(header.toString().getBytes("US-ASCII"));
		}
		finally
		{
			out.close();
		}
	}

	protected Mailbox open(String mailboxName) throws IOException
	{
		return new MBXMailbox(mailboxName, this);
	}
}
