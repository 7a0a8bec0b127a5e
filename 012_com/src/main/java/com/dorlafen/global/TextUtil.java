/*
 * Formats dates through shared SimpleDateFormat instances and splits strings on a single
 * character, dropping empty pieces.
 */
package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text handling utility methods.
 */
public class TextUtil {
	public static final SimpleDateFormat 
						DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
						DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String formatDateTime(Date when) {
		// SimpleDateFormat keeps mutable parsing state, so each shared instance is locked while it
		// formats.
		synchronized(DATE_TIME_FORMAT) {
			return DATE_TIME_FORMAT.format(when);
		}
	}
	public static String formatDate(Date when) {
		synchronized(DATE_FORMAT) {
			return DATE_FORMAT.format(when);
		}
	}
	public static ObjectList splitToList(String s, char c) {
		ObjectList	l = new ObjectList(10);
		int w, p = 0;
		if(s != null) {
			do {
				w = s.indexOf(c, p);
				// Empty fields are skipped, so "a,,b" split on ',' gives a and b; text after the
				// last separator is added once indexOf returns -1.
				if(w > p) {
					l.add(s.substring(p, w));
				} else if((w < 0) && (p < s.length())) {
					l.add(s.substring(p));
				}
				p = w + 1;
			} while(w >= 0);
		}
		return l;
	}
	public static String[] splitToArray(String s, char c) {
		ObjectList	l = splitToList(s, c);
		String[] result = new String[l.size()];
		l.copyInto(result);
		return result;
	}
}
