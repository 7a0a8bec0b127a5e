package com.dorlafen.codec;

import com.dorlafen.global.ArrayUtil;

/**
 * Bytes kept as text where a column holds only characters: each byte as four hex digits, so the
 * 16 bytes of a large-object reference take the 64 characters its marker column holds.
 */
public final class TextCodec {

	private TextCodec() {
	}

	/** The bytes as text, four hex digits a byte. */
	public static String encode(byte[] bytes) {
		StringBuffer text = new StringBuffer(bytes.length * 4);
		for (int i = 0; i < bytes.length; i++)
			ArrayUtil.appendHexCharToBuffer(text, (char) (bytes[i] & 0xff));
		return text.toString();
	}

	/** The bytes of the text at off, read up to len characters and up to the first that is no hex digit. */
	public static byte[] decode(byte[] text, int off, int len) {
		int end = Math.min(text.length, off + len);
		int n = off;
		while (n < end && Character.digit((char) text[n], 16) >= 0)
			n++;
		byte[] bytes = new byte[(n - off) / 4];
		for (int i = 0; i < bytes.length; i++) {
			int value = 0;
			for (int k = 0; k < 4; k++)
				value = value << 4 | Character.digit((char) text[off + i * 4 + k], 16);
			bytes[i] = (byte) value;
		}
		return bytes;
	}
}
