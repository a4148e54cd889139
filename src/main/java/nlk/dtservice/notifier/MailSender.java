/*
 * Builds one MIME message per call with every recipient in To and hands it to JavaMail's
 * Transport; the SMTP host, port and sender address come from the PrivServer's settings, each
 * replaced by its default when the setting is null.
 */
package nlk.dtservice.notifier;

import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import nlk.resio.PrivServer;

/**
 * Sends the notifications of the discussion threads through the SMTP server of the settings:
 * mail.smtp.host (127.0.0.1), mail.smtp.port (25), mail.from (the sender's address).
 */
public class MailSender
{
	private PrivServer _privServer;

	public MailSender(PrivServer privServer)
	{
		_privServer = privServer;
	}

	/**
	 * @param recipients the addresses (Strings)
	 */
	public void sendMail(Vector recipients, String subject, String text) throws MessagingException
	{
		// An empty list returns before any session is made, so no mail server is contacted.
		if (recipients.isEmpty())
			return;
		Properties props = new Properties();
		props.put("mail.smtp.host", setting("mail.smtp.host", "127.0.0.1"));
		props.put("mail.smtp.port", setting("mail.smtp.port", "25"));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(setting("mail.from", "discussion-threads@localhost")));
		// Each entry is parsed as an address; a malformed one throws before Transport.send, so
		// nobody gets the mail.
		for (int i = 0; i < recipients.size(); i++)
			message.addRecipient(Message.RecipientType.TO, new InternetAddress((String) recipients.elementAt(i)));
		message.setSubject(subject, "UTF-8");
		message.setText(text, "UTF-8");
		Transport.send(message);
	}

	private String setting(String key, String defaultValue)
	{
		String value = _privServer.getSetting(key);
		return value != null ? value : defaultValue;
	}
}
