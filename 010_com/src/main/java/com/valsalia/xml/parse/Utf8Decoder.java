package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * UTF-8 decoder.
 */
class Utf8Decoder extends CharDecoder {
	@Override
	public int maxBytesPerChar() {
		return 4;
	}

	@Override
	public int minBytesPerChar() {
		return 1;
	}

	@Override
	protected int charLength(byte[] bytes, int off, int end) throws XQueryException {
		int b = bytes[off] & 0xff;
		int n = b < 0x80 ? 1 : b < 0xc0 ? -1 : b < 0xe0 ? 2 : b < 0xf0 ? 3 : b < 0xf8 ? 4 : -1;
		if (n < 0) {
			throw new XQueryException(2, "", "Invalid UTF-8 byte: 0x" + Integer.toHexString(b));
		}
		return off + n <= end ? n : 0;
	}

	@Override
	protected int codePoint(byte[] bytes, int off, int length) throws XQueryException {
		int c = length == 1 ? bytes[off] : bytes[off] & (0xff >> (length + 1));
		for (int i = 1; i < length; i++) {
			int b = bytes[off + i] & 0xff;
			if ((b & 0xc0) != 0x80) {
				throw new XQueryException(2, "", "Invalid UTF-8 byte: 0x" + Integer.toHexString(b));
			}
			c = (c << 6) | (b & 0x3f);
		}
		return c;
	}
}
