/*
 * Shared date formatters, plus a helper that turns an exception into printable text by walking
 * chained SQLExceptions.
 */
package com.valsalia.sql.admin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Has no pattern of its own; formatWithPattern applies one before each use.
	 */
	public static final SimpleDateFormat PATTERN_FORMAT = new SimpleDateFormat();

	public static String formatDate(Date d) {
		return DATE_FORMAT.format(d);
	}

	public static String formatDateTime(Date d) {
		return DATE_TIME_FORMAT.format(d);
	}

	public static String formatWithPattern(String pattern, Date d) {
		// Locked because applying the pattern and formatting are two steps on one shared instance,
		// and another caller's pattern could land between them.
		synchronized (PATTERN_FORMAT) {
			PATTERN_FORMAT.applyPattern(pattern);
			return PATTERN_FORMAT.format(d);
		}
	}

	public static String stackTraceToString(Exception e) {
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);

			// For an SQLException, each exception in the getNextException chain adds its message,
			// error code, SQL state and stack trace; any other exception adds only its trace. A
			// failure while writing returns an empty string.
			if (e instanceof SQLException) {
				SQLException exception = (SQLException) e;
				do {
					pw.println(exception.getMessage());
					pw.println("Error Code:" + exception.getErrorCode());
					pw.println("SQL State:" + exception.getSQLState());
					exception.printStackTrace(pw);
				} while ((exception = exception.getNextException()) != null);
			} else {
				e.printStackTrace(pw);
			}

			return sw.toString();
		} catch (Exception ex) {
			return "";
		} finally {
			if (pw != null)
				pw.close();
		}
	}

}
