package com.valsalia.util;

import com.valsalia.global.ObjectList;

/**
 * Splits text at a separator; blanks around each part are dropped.
 */
public final class StringSplitter {
	private StringSplitter() {
	}

	public static ObjectList split(String text, char separator) {
		ObjectList parts = new ObjectList();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				parts.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		return parts;
	}
}
