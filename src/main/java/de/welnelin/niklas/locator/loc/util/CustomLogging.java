/*
 * Sends error messages to either Android's Log or log4j, chosen once per instance.
 */
package de.welnelin.niklas.locator.loc.util;

import android.util.Log;

import org.apache.log4j.Logger;

public final class CustomLogging {

	private final boolean logWithLog4JInsteadOfLogCat;
	private final Class<?> clazz;

	public CustomLogging(final boolean logWithLog4JInsteadOfLogCat,
			final Class<?> clazz) {

		this.logWithLog4JInsteadOfLogCat = logWithLog4JInsteadOfLogCat;
		this.clazz = clazz;
	}

	/**
	 * The class's name tags Logcat entries; with log4j, the logger obtained for that class is
	 * used.
	 */
	public void logError(final String msg, final Throwable error) {

		if (!logWithLog4JInsteadOfLogCat) {
			Log.e(clazz.getName(), msg, error);
		} else {
			Logger.getLogger(clazz)
					.error(msg, error);
		}
	}
}
