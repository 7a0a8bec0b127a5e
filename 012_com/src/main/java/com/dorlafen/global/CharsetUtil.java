package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset; a null name means the platform's default charset.
 * An unknown name throws java.nio.charset.UnsupportedCharsetException.
 */
public final class CharsetUtil {
	private CharsetUtil() {
	}

	private static Charset charset(String name) {
		return name == null ? Charset.defaultCharset() : Charset.forName(name);
	}

	public static byte[] encode(String text, String charset) {
		return text.getBytes(charset(charset));
	}

	public static String decode(byte[] bytes, String charset) {
		return new String(bytes, charset(charset));
	}

	public static String decodeRange(byte[] bytes, int offset, int length, String charset) {
		return new String(bytes, offset, length, charset(charset));
	}
}
