package com.valsalia.global;

/**
 * Text helpers.
 */
public final class TextUtil {
	private TextUtil() {
	}

	/** The text between separators; empty parts are kept. */
	public static ObjectList split(String text, char separator) {
		ObjectList parts = new ObjectList();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		return parts;
	}

	/** The quoted text of a source line, for messages. */
	public static String describe(char[] line, int offset, int length) {
		return ": \"" + new String(line, offset, length) + "\"";
	}

	public static byte[] toBytes(CharBuilder text, String charset) {
		return Charsets.encode(text.toString(), charset);
	}
}
