package com.dorlafen.global;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back in a named charset; no charset means ISO-8859-1, one byte a character.
 */
public class TextCodec {

	private static Charset charset(String name) {
		return name == null ? StandardCharsets.ISO_8859_1 : Charset.forName(name);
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
