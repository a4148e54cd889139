/*
 * Keeps one discussion thread on the server. Its properties, its users and their notification
 * types live in fields that the DiscussionThreadManager serializes through getState on each save,
 * while its messages are MIME messages in the mailbox the manager hands out. postMessage turns a
 * DTMessage into plain text alone or into a multipart of the text followed by one part per
 * attachment, and toDTMessage reads that layout back. The changing methods lock the thread, update
 * the tables and save at once.
 */
package nlk.dtservice;

import edu.cyverix.exception.GenericXcp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.mailbox.Mailbox;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.Notifier;
import nlk.exception.dt.DTXcp;

/**
 * A discussion thread on the server. The DiscussionThreadService calls its public methods by
 * name; its messages are MIME messages of its mailbox (the text, then each attachment as a part).
 */
public class DiscussionThreadImpl implements DiscussionThread, Notifier
{
	private DiscussionThreadManager _manager;

	private ResourceInfo _resourceInfo;

	private DTProperties _properties;

	/** User ids to their mail addresses. */
	private Hashtable _users;

	/** User ids to their notification types (Integer). */
	private Hashtable _notifications;

	DiscussionThreadImpl(DiscussionThreadManager manager, ResourceInfo ri, DTProperties properties,
		Hashtable users, Hashtable notifications)
	{
		_manager = manager;
		_resourceInfo = ri;
		_properties = properties;
		_users = users;
		_notifications = notifications;
	}

	/**
	 * The thread exists already.
	 *
	 * @throws DTXcp 3 always
	 */
	public Boolean create(DTProperties properties) throws GenericXcp
	{
		throw new DTXcp(3, _resourceInfo.getResourceId().toString());
	}

	/**
	 * The manager deletes the resource and the mailbox and forgets this instance.
	 */
	public void remove() throws GenericXcp
	{
		_manager.remove(this);
	}

	public String postMessage(DTMessage message) throws GenericXcp
	{
		try
		{
			// A session with empty properties is enough here, as the message is only built and
			// appended to the mailbox.
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
			m.setSubject(message.getSubject(), "UTF-8");
			// The author goes into From as UTF-8 encoded text, which toDTMessage decodes again
			// with MimeUtility.decodeText.
			m.setHeader("From", MimeUtility.encodeText(message.getAuthor(), "UTF-8", null));
			m.setSentDate(message.getDate());
			if (message.getInReplyTo() != null)
				m.setHeader("In-Reply-To", message.getInReplyTo());
			// A missing text becomes empty, so the body, or its first part, still exists.
			String text = message.getText() != null ? message.getText() : "";
			Vector names = message.getAttachmentNames();
			if (names.isEmpty())
				m.setText(text, "UTF-8");
			else
			{
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart textPart = new MimeBodyPart();
				textPart.setText(text, "UTF-8");
				multipart.addBodyPart(textPart);
				for (int i = 0; i < names.size(); i++)
				{
					String name = (String) names.elementAt(i);
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(new ByteArrayDataSource(
						message.getAttachment(name), "application/octet-stream")));
					part.setFileName(name);
					multipart.addBodyPart(part);
				}
				m.setContent(multipart);
			}
			// saveChanges fills in headers such as Message-ID, so it must run before getMessageID
			// gives the id returned to the caller.
			m.saveChanges();
			_manager.getMailbox(this).append(m);
			return m.getMessageID();
		}
		catch (DTXcp x)
		{
			// A DTXcp from the mailbox keeps its own code; any other failure is wrapped below as
			// code 2.
			throw x;
		}
		catch (Exception x)
		{
			throw new DTXcp(2, x.toString());
		}
	}

	public DTProperties getProperties()
	{
		return _properties;
	}

	public void setProperties(DTProperties properties) throws GenericXcp
	{
		// Holding the lock through the save keeps other changes to the tables from interleaving
		// with the writing of the state.
		synchronized (this)
		{
			_properties = properties;
			_manager.save(this);
		}
	}

	public Vector getHeaders() throws GenericXcp
	{
		Vector headers = new Vector();
		try
		{
			Mailbox mailbox = _manager.getMailbox(this);
			for (int i = 0; i < mailbox.getMessageCount(); i++)
			{
				MimeMessage m = mailbox.getMessage(i);
				// A null slot from the mailbox is skipped, so the list can be shorter than the
				// message count.
				if (m != null)
					headers.addElement(toDTMessage(m, false, false));
			}
		}
		catch (DTXcp x)
		{
			throw x;
		}
		catch (Exception x)
		{
			throw new DTXcp(2, x.toString());
		}
		return headers;
	}

	public ObjectId getProjectId()
	{
		return _resourceInfo.getCachedProjectId();
	}

	public DTMessage getMessage(String messageId, Boolean withAttachments) throws GenericXcp
	{
		try
		{
			MimeMessage m = _manager.getMailbox(this).getMessage(messageId);
			// Headers carry neither text nor attachment data; a single message carries its text,
			// and the attachment bytes only when withAttachments is TRUE, with null counting as
			// false.
			return m != null ? toDTMessage(m, true, Boolean.TRUE.equals(withAttachments)) : null;
		}
		catch (DTXcp x)
		{
			throw x;
		}
		catch (Exception x)
		{
			throw new DTXcp(2, x.toString());
		}
	}

	public Hashtable getAttachments(String messageId) throws GenericXcp
	{
		// Stays empty when the message does not exist; otherwise each attachment name maps to its
		// bytes.
		Hashtable attachments = new Hashtable();
		DTMessage message = getMessage(messageId, Boolean.TRUE);
		if (message != null)
		{
			for (Enumeration e = message.getAttachmentNames().elements(); e.hasMoreElements(); )
			{
				String name = (String) e.nextElement();
				attachments.put(name, message.getAttachment(name));
			}
		}
		return attachments;
	}

	public ResourceInfo getResourceInfo()
	{
		return _resourceInfo;
	}

	public void addUser(String userId, String eMail) throws GenericXcp
	{
		synchronized (this)
		{
			// A null address is kept as an empty string, which sendMessage treats as no address to
			// mail. A user already present keeps their notification type; a new one starts with
			// NO_NOTIFICATION.
			_users.put(userId, eMail != null ? eMail : "");
			if (!_notifications.containsKey(userId))
				_notifications.put(userId, new Integer(NO_NOTIFICATION));
			_manager.save(this);
		}
	}

	public Vector getUsers()
	{
		return new Vector(_users.keySet());
	}

	/**
	 * @throws DTXcp 4 if userId is no user of the thread
	 */
	public void setUserEMailNotification(String userId, Integer notificationType) throws GenericXcp
	{
		synchronized (this)
		{
			// The user must have joined through addUser first, as the viewer's notifyMe does.
			if (!_users.containsKey(userId))
				throw new DTXcp(4, userId);
			_notifications.put(userId, notificationType);
			_manager.save(this);
		}
	}

	public Integer getUserEmailNotification(String userId)
	{
		Integer type = (Integer) _notifications.get(userId);
		return type != null ? type : new Integer(NO_NOTIFICATION);
	}

	public boolean shouldSendDailyDigest()
	{
		// Looks at the values, so it is true when any user has chosen the daily digest.
		return _notifications.contains(new Integer(DAILY_DIGEST));
	}

	public void sendMessage(String subject, String text, MailSender sender, int notificationType)
		throws MessagingException
	{
		Vector recipients = new Vector();
		for (Enumeration e = _users.keys(); e.hasMoreElements(); )
		{
			String userId = (String) e.nextElement();
			String address = (String) _users.get(userId);
			// For example, with user a on EACH_MESSAGE at address x and user b on DAILY_DIGEST, a
			// call for EACH_MESSAGE mails only x; a user with an empty address is left out.
			if (getUserEmailNotification(userId).intValue() == notificationType && address.length() > 0)
				recipients.addElement(address);
		}
		sender.sendMail(recipients, subject, text);
	}

	/**
	 * The properties and users, as the thread's resource keeps them.
	 */
	byte[] getState() throws DTXcp
	{
		// These keys are the ones DiscussionThreadManager.getDiscussionThread reads back.
		Hashtable state = new Hashtable();
		state.put("properties", _properties);
		state.put("users", _users);
		state.put("notifications", _notifications);
		return DiscussionThreadManager.serialize(state);
	}

	private static DTMessage toDTMessage(MimeMessage m, boolean withText, boolean withData)
		throws Exception
	{
		String author = m.getHeader("From", null);
		DTMessage message = new DTMessage(m.getSubject(),
			author != null ? MimeUtility.decodeText(author) : null, null);
		message.setId(m.getMessageID());
		message.setDate(m.getSentDate());
		message.setInReplyTo(m.getHeader("In-Reply-To", null));
		// A multipart is this class's layout, part 0 being the text and the others attachments;
		// any other content is taken as the text string.
		Object content = m.getContent();
		if (content instanceof Multipart)
		{
			Multipart multipart = (Multipart) content;
			if (withText)
				message.setText((String) multipart.getBodyPart(0).getContent());
			for (int i = 1; i < multipart.getCount(); i++)
			{
				Part part = multipart.getBodyPart(i);
				// Without withData the names are listed with null data, which keeps headers light.
				message.addAttachment(part.getFileName(), withData ? read(part.getInputStream()) : null);
			}
		}
		else if (withText)
			message.setText((String) content);
		return message;
	}

	private static byte[] read(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the stream in 4096-byte chunks until read returns no more bytes.
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
