package nlk.dtservice.mailbox;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The records of a mailbox file in their order, each found by its number or its Message-ID. A
 * record runs up to the next one; the last one to the end of the file. get returns a copy, which
 * the caller may change; only setDeleted changes the structure.
 */
public class MailboxStructure
{
	private Vector _locations = new Vector();

	private Hashtable _numbersById = new Hashtable();

	/**
	 * Adds the record that starts at position, after the others.
	 */
	public synchronized void add(long position, String messageId)
	{
		if (!_locations.isEmpty())
		{
			MessageLocation last = (MessageLocation) _locations.lastElement();
			last.size = (int) (position - last.position);
		}
		_locations.addElement(new MessageLocation(position, -1, false));
		if (messageId != null)
			_numbersById.put(messageId, new Integer(_locations.size() - 1));
	}

	public synchronized void setDeleted(int number, boolean deleted)
	{
		if (number >= 0 && number < _locations.size())
			((MessageLocation) _locations.elementAt(number)).deleted = deleted;
	}

	public synchronized void setDeleted(String messageId, boolean deleted)
	{
		Integer number = (Integer) _numbersById.get(messageId);
		if (number != null)
			setDeleted(number.intValue(), deleted);
	}

	/**
	 * @return a copy of the record's location, or null if there is none of that number
	 */
	public synchronized MessageLocation get(int number)
	{
		if (number < 0 || number >= _locations.size())
			return null;
		MessageLocation ml = (MessageLocation) _locations.elementAt(number);
		return new MessageLocation(ml.position, ml.size, ml.deleted);
	}

	public synchronized MessageLocation get(String messageId)
	{
		Integer number = (Integer) _numbersById.get(messageId);
		return number != null ? get(number.intValue()) : null;
	}

	public synchronized int count()
	{
		return _locations.size();
	}
}
