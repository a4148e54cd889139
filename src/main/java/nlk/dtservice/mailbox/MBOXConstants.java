package nlk.dtservice.mailbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The MBOX file format.
 */
public interface MBOXConstants
{
	/**
	 * The date of a "From " separator line, in local time with its zone.
	 */
	public static final DateFormat LOCAL_DATE_FORMAT_WITH_TIME_ZONE =
		new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy Z", Locale.US);
}
