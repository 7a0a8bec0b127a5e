package com.valsalia.xml.parse;

/**
 * ISO-8859-1 decoder: each byte is the character of that code.
 */
class Latin1Decoder extends CharDecoder {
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
	protected int codePoint(byte[] bytes, int off, int length) {
		return bytes[off] & 0xff;
	}
}
