package com.valsalia.text;

/**
 * Text of single-byte fields.
 */
public final class ByteText {
	private ByteText() {
	}

	/** The bytes as ISO 8859-1 text without the trailing pad bytes. */
	public static String toTrimmedString(byte[] buf, int off, int len, byte pad) {
		int end = off + len;
		while (end > off && buf[end - 1] == pad)
			end--;
		return new String(buf, off, end - off, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
