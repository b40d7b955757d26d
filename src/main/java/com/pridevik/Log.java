package com.pridevik;

/**
 * Helper class that forwards log messages to a {@link LogNode}.
 */
public class Log {

	/**
	 * Receives every message this class forwards. While it is null, messages are dropped.
	 */
	private static LogNode mLogNode;

	/**
	 * Helper function for processing a log message.
	 *
	 * @param priority The level of the log event.
	 * @param tag      The optional tag of the log event.
	 * @param message  The message of the log event.
	 * @param tr       Information about an exception that occurred.
	 */
	public static void println(int priority, String tag, String message, Throwable tr) {
		// With no node attached, a message is discarded silently instead of raising an error.
		if (mLogNode != null) {
			mLogNode.println(priority, tag, message, tr);
		}
	}

	/**
	 * High priority information, such as lifecycle events.
	 *
	 * @param tag The tag to attach to the log message.
	 * @param message The message you would like logged.
	 */
	public static void i(String tag, String message) {
		// Passes a null throwable, so a node must accept tr == null.
		i(tag, message, null);
	}

	/**
	 * High priority information, such as lifecycle events.
	 *
	 * @param tag The tag to attach to the log message.
	 * @param message The message you would like logged.
	 * @param tr An exception to log.
	 */
	public static void i(String tag, String message, Throwable tr) {

			println(android.util.Log.INFO, tag, message, tr);
	}

	/**
	 * Same as i, but forwarded at WARN level.
	 */
	public static void w(String tag, String message, Throwable tr) {
		println(android.util.Log.WARN, tag, message, tr);
	}
}
