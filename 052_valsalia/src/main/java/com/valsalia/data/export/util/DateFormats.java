/*
 * Formats dates with fixed or caller-supplied patterns held in static SimpleDateFormat instances.
 * Also renders an exception's stack trace as a string.
 */
package com.valsalia.data.export.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormats {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private final static SimpleDateFormat customFormat = new SimpleDateFormat();

	private DateFormats() {
	}

	public static String formatDate(Date date) {
		return DATE_FORMAT.format(date);
	}

	public static String formatDateTime(Date date) {
		return DATE_TIME_FORMAT.format(date);
	}

	public static String formatWithPattern(String pattern, Date date) {
		// The pattern is applied to one shared instance and stays set until the next call. For
		// example, "HH:mm" renders only the hour and minute.
		customFormat.applyPattern(pattern);
		return customFormat.format(date);
	}

	/**
	 * Prints the trace into an in-memory writer. Any exception yields "", and the writer is closed
	 * on every path.
	 */
	public static String stackTraceOf(Exception e) {
		PrintWriter writer = null;
		try {
			StringWriter stringWriter = new StringWriter();
			writer = new PrintWriter(stringWriter);
			e.printStackTrace(writer);
			return stringWriter.toString();
		} catch (Exception ex) {
			return "";
		} finally {
			if (writer != null)
				writer.close();
		}
	}

}
