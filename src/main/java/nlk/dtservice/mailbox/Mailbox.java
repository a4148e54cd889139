package nlk.dtservice.mailbox;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * A file of mail messages, found by their number in the file or by their Message-ID. A deleted
 * message stays in the file, and can be undeleted, until expunge removes it.
 */
public interface Mailbox
{
	public boolean append(MimeMessage message)
		throws MessagingException, FileNotFoundException, IOException;

	public boolean delete(int messageNumber);

	public boolean delete(String messageID);

	public boolean undelete(int messageNumber);

	public boolean undelete(String messageID);

	/**
	 * Removes the deleted messages from the file.
	 */
	public void expunge() throws MessagingException, FileNotFoundException, IOException;

	/**
	 * @return the message, or null if there is none of that number
	 */
	public MimeMessage getMessage(int messageNumber)
		throws MessagingException, FileNotFoundException, IOException;

	/**
	 * @return the message, or null if there is none of that Message-ID
	 */
	public MimeMessage getMessage(String messageID)
		throws MessagingException, FileNotFoundException, IOException;

	public int getMessageCount() throws FileNotFoundException, MessagingException, IOException;
}
