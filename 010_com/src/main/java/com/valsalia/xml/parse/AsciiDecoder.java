package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * US-ASCII decoder: a byte above 127 isn't ASCII.
 */
class AsciiDecoder extends CharDecoder {
	@Override
	public int maxBytesPerChar() {
		return 1;
	}

	@Override
	public int minBytesPerChar() {
		return 1;
	}

	@Override
	protected int charLength(byte[] bytes, int off, int end) {
		return 1;
	}

	@Override
	protected int codePoint(byte[] bytes, int off, int length) throws XQueryException {
		if (bytes[off] < 0) {
			throw new XQueryException(2, "", "Invalid ASCII byte: 0x" + Integer.toHexString(bytes[off] & 0xff));
		}
		return bytes[off];
	}
}
