package nlk.dtservice.mailbox;

/**
 * Where a message lies in a mailbox file: the offset of its record, the record's length (negative
 * for the last record, which runs to the end of the file), and whether it is marked deleted.
 */
public class MessageLocation
{
	public long position;

	public int size;

	public boolean deleted;

	public MessageLocation(long position, int size, boolean deleted)
	{
		this.position = position;
		this.size = size;
		this.deleted = deleted;
	}
}
