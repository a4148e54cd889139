package nlk.serverManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AccountManagerInfo;
import nlk.dtservice.notifier.MailSender;
import nlk.resio.PrivServer;

/**
 * Sends users who forgot their passwords the passwords of their accounts on this server. The
 * accounts are the lines "account password email [name]" of the file of the setting
 * server.accounts (accounts.txt; in the server's working directory unless absolute); lines
 * starting with # are left out.
 * Each account whose account, email or name is the one asked for gets its password at its own
 * address, through the SMTP server of the settings (MailSender).
 */
public class PasswordMailer
{
	/**
	 * @return the accounts mailed, each to its address; empty if none matches
	 */
	public static Hashtable mailPasswords(AccountManagerInfo info) throws Exception
	{
		PrivServer privServer = PrivServer.getPrivServer();
		String setting = privServer.getSetting("server.accounts");
		File file = new File(setting != null ? setting : "accounts.txt");

		if (!file.isAbsolute())
			file = new File(PrivServer.getWorkingDirectory(), file.getPath());

		Hashtable mailed = new Hashtable();

		if (!file.exists())
			return mailed;

		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
			"UTF-8"));

		try
		{
			for (String line; (line = in.readLine()) != null; )
			{
				String[] fields = line.trim().split("\\s+", 4);

				if (fields.length < 3 || fields[0].startsWith("#")
					|| !(matches(fields[0], info._account) || matches(fields[2], info._email)
						|| fields.length == 4 && matches(fields[3], info._name)))
					continue;

				Vector to = new Vector();
				to.add(fields[2]);
				new MailSender(privServer).sendMail(to, "Your password on "
					+ privServer.getServerName(), "Account: " + fields[0] + "\nPassword: "
					+ fields[1] + "\n");
				mailed.put(fields[0], fields[2]);
			}
		}
		finally
		{
			in.close();
		}

		return mailed;
	}

	private static boolean matches(String value, String asked)
	{
		return asked != null && asked.trim().length() > 0 && value.equalsIgnoreCase(asked.trim());
	}
}
