package com.valsalia.util;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes and back in a named charset; a null or unknown charset is the JVM's default.
 */
public final class StringCodec {
	private StringCodec() {
	}

	public static String decode(byte[] b, String charset) {
		if (b == null) {
			return null;
		}
		return decode(b, 0, b.length, charset);
	}

	public static String decode(byte[] b, int offset, int length, String charset) {
		if (charset != null) {
			try {
				return new String(b, offset, length, charset);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return new String(b, offset, length);
	}

	public static byte[] encode(String s, String charset) {
		if (s == null) {
			return null;
		}
		if (charset != null) {
			try {
				return s.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return s.getBytes();
	}
}
