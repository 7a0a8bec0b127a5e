package com.valsalia.text;

import com.valsalia.global.ObjectArrayList;

/**
 * Splits a text at a separator into its parts, each trimmed, empty parts kept. Written from
 * AccessDatabaseMetaData, which splits the otherExtension property's list with it.
 */
public final class Splitter {

	private Splitter() {
	}

	public static ObjectArrayList split(String text, char separator) {
		ObjectArrayList parts = new ObjectArrayList();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.add(text.substring(start, i).trim());
			start = i + 1;
		}
		parts.add(text.substring(start).trim());
		return parts;
	}
}
