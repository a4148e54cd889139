package nlk.dtservice.notifier;

import javax.mail.MessagingException;

/**
 * A discussion thread that mails its users: each message to those who chose EACH_MESSAGE, a daily
 * digest to those who chose DAILY_DIGEST.
 */
public interface Notifier
{
	public static final int NO_NOTIFICATION = 0;

	public static final int EACH_MESSAGE = 1;

	public static final int DAILY_DIGEST = 2;

	/**
	 * Whether a user chose the daily digest.
	 */
	public boolean shouldSendDailyDigest();

	/**
	 * Mails subject and text to the users who chose the notification type.
	 */
	public void sendMessage(String subject, String text, MailSender sender, int notificationType)
		throws MessagingException;
}
