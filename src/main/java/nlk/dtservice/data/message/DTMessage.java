package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message of a discussion thread: its header (id, subject, author, date, the message it
 * answers, the names of its attachments) and, where it was read in full, its text and the data of
 * its attachments.
 */
public class DTMessage implements Serializable
{
	static final long serialVersionUID = 1L;

	private String _id;

	private String _subject;

	private String _author;

	private Date _date;

	private String _inReplyTo;

	private String _text;

	private Vector _attachmentNames = new Vector();

	private Hashtable _attachments = new Hashtable();

	public DTMessage(String subject, String author, String text)
	{
		_subject = subject;
		_author = author;
		_text = text;
		_date = new Date();
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getSubject()
	{
		return _subject;
	}

	public String getAuthor()
	{
		return _author;
	}

	public Date getDate()
	{
		return _date;
	}

	public void setDate(Date date)
	{
		_date = date;
	}

	/**
	 * @return the id of the message this one answers, or null
	 */
	public String getInReplyTo()
	{
		return _inReplyTo;
	}

	public void setInReplyTo(String messageId)
	{
		_inReplyTo = messageId;
	}

	/**
	 * @return the text, or null in a header
	 */
	public String getText()
	{
		return _text;
	}

	public void setText(String text)
	{
		_text = text;
	}

	/**
	 * Adds an attachment; data null names one whose data was not read.
	 */
	public void addAttachment(String name, byte[] data)
	{
		_attachmentNames.addElement(name);
		if (data != null)
			_attachments.put(name, data);
	}

	public Vector getAttachmentNames()
	{
		return _attachmentNames;
	}

	/**
	 * @return the attachment's data, or null where it was not read
	 */
	public byte[] getAttachment(String name)
	{
		return (byte[]) _attachments.get(name);
	}

	/**
	 * The message as a notification mail shows it.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Subject: ").append(_subject).append('\n');
		sb.append("From: ").append(_author).append('\n');
		sb.append("Date: ").append(_date).append('\n');
		if (!_attachmentNames.isEmpty())
			sb.append("Attachments: ").append(_attachmentNames).append('\n');
		sb.append('\n');
		if (_text != null)
			sb.append(_text).append('\n');
		return sb.append('\n').toString();
	}
}
