package com.valsalia.global;

import java.nio.charset.StandardCharsets;
import java.io.UnsupportedEncodingException;

/**
 * Names as the table files store them: bytes in the table's charset, ended by a zero.
 */
public final class Crypto {
	private Crypto() {
	}

	public static String decode(byte[] data, String encoding) {
		return StringCodec.decode(data, encoding);
	}

	public static String transform(byte[] data, String encoding) {
		return StringCodec.decode(data, encoding);
	}

	public static byte[] transform(String name, String encoding) {
		if (name == null)
			return null;
		try {
			return encoding == null ? name.getBytes(StandardCharsets.ISO_8859_1) : name.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return name.getBytes(StandardCharsets.ISO_8859_1);
		}
	}

	/** The name as it is written into a file header's name area. */
	public static byte[] hashName(String name, String encoding) {
		return transform(name, encoding);
	}
}
