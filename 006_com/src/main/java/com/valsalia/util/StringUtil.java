package com.valsalia.util;

import java.util.ArrayList;

/** Text helpers. */
public final class StringUtil {
	private StringUtil() {
	}

	/** The parts of text between separators, empty ones kept: "a;;b" gives "a", "", "b". */
	public static String[] split(String text, char separator) {
		ArrayList parts = new ArrayList();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.add(text.substring(start, i));
			start = i + 1;
		}
		parts.add(text.substring(start));
		return (String[]) parts.toArray(new String[parts.size()]);
	}
}
