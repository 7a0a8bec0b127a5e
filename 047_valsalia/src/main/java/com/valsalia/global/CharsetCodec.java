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

	public static String decode(byte[] bytes, String charset) throws SQLException {
		return bytes == null ? null : new String(bytes, charsetOf(charset));
	}

	public static char[] decodeChars(byte[] bytes, String charset) throws SQLException {
		return bytes == null ? null : decode(bytes, charset).toCharArray();
	}
}
