package com.valsalia.global;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * Text to bytes and back in a named charset; no name means the JVM's default charset.
 */
public final class CharsetCodec {
	private CharsetCodec() {
	}

	private static Charset charsetOf(String charset) throws SQLException {
		if (charset == null)
			return Charset.defaultCharset();
		try {
			return Charset.forName(charset);
		} catch (IllegalArgumentException e) {
			throw ConversionErrors.create("Unsupported charset " + charset, 0x22000);
		}
	}

	public static byte[] encode(String text, String charset) throws SQLException {
		return text == null ? null : text.getBytes(charsetOf(charset));
	}

	/** As its callers take it (TableMetadata.getName), an unknown charset fails unchecked, as Charset.forName does. */
	public static String decode(byte[] bytes, String charset) {
		return bytes == null ? null : new String(bytes, charset == null ? Charset.defaultCharset() : Charset.forName(charset));
	}

	public static char[] decodeChars(byte[] bytes, String charset) {
		return bytes == null ? null : decode(bytes, charset).toCharArray();
	}
}
