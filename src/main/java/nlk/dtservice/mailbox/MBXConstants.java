package nlk.dtservice.mailbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The MBX file format.
 */
public interface MBXConstants
{
	/**
	 * The date that starts a message record.
	 */
	public static final DateFormat MBX_DATE_FORMAT =
		new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US);

	/**
	 * The length of the file header; message records follow it.
	 */
	public static final int MBX_HEADER_SIZE = 2048;
}
