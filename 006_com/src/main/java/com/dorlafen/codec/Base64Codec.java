package com.dorlafen.codec;

import java.util.Base64;

import com.dorlafen.global.ErrorFactory;

/**
 * Base64 text of bytes, as the large-object store keeps a value's location in a text column.
 */
public final class Base64Codec {
	private Base64Codec() {
	}

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes the text in length bytes of data from offset; the text ends at the first zero byte,
	 * as the column it is read from is padded with zeros.
	 */
	public static byte[] decode(byte[] data, int offset, int length) throws java.sql.SQLException {
		int end = offset;
		while (end < offset + length && end < data.length && data[end] != 0)
			end++;
		try {
			return Base64.getDecoder().decode(java.util.Arrays.copyOfRange(data, offset, end));
		} catch (IllegalArgumentException e) {
			throw ErrorFactory.create(e, 139264);
		}
	}
}
