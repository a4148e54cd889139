package edu.cyverix.io;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reports unexpected conditions that don't stop the program, with the time they happened, on
 * the error stream.
 */
public class ExceptionLog
{
	public static synchronized void log(String message)
	{
		System.err.println("[" + new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss").format(new Date())
			+ "] " + message);
	}
}
