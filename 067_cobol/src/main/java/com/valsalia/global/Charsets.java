package com.valsalia.global;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets by the names the driver uses: "EBCDIC" is IBM code page 037, null is ISO 8859-1.
 */
public final class Charsets {
	private Charsets() {
	}

	public static Charset forName(String name) {
		if (name == null)
			return StandardCharsets.ISO_8859_1;
		if (name.equalsIgnoreCase("EBCDIC"))
			return Charset.forName("IBM037");
		return Charset.forName(name);
	}

	public static char[] decode(byte[] bytes, int offset, int length, String name) {
		return new String(bytes, offset, length, forName(name)).toCharArray();
	}

	public static byte[] encode(String text, String name) {
		return text.getBytes(forName(name));
	}
}
