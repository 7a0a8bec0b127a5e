/*
 * A Timestamp whose toString prints yyyy-MM-dd HH:mm:ss without fractional seconds. One formatter
 * is shared through a static SoftReference and rebuilt after the collector clears it. Formatting
 * locks that formatter because SimpleDateFormat keeps mutable state.
 */
package com.valsalia.sql.common;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CompactTimestamp extends Timestamp {

	private static final long serialVersionUID = 1;

	private static SoftReference cachedFormat = null;

	public CompactTimestamp(long time) {
		super(time);
	}

	public String toString() {
		return formatTime(0);
	}

	public String formatTime(int addSub) {
		super.getTime();

		DateFormat df = null;
		if (cachedFormat != null) {

			df = (DateFormat) cachedFormat.get();
		}
		if (df == null) {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			cachedFormat = new SoftReference(df);
		}
		String ret;
		synchronized (df) {
			ret = df.format(this);
		}
		// For this one fixed date prefix, only the HH:mm:ss part after the 11 characters of date
		// and space is returned.
		if (ret.startsWith("1899-12-30 ")) {
			return ret.substring(11);
		}
		return ret;
	}

}
