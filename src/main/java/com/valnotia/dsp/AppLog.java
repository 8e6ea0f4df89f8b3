package com.valnotia.dsp;

/**
 * Utility class while we are developing and debugging.
 * 
 * Allows writing to a log and separately turning the logging on and off.
 * 
 * The solution is to define a logging method that is empty while in production.
 * In test mode that method can write to the log.
 */
public class AppLog
{
	// Whenever you need to log something, use the following method.
	public static void i (String tag, String msg)
	{
	}
}
