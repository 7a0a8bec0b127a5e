package com.valsalia.xml.parse;

/**
 * UTF-16 decoder, high byte first; a surrogate pair is one character.
 */
class Utf16BeDecoder extends CharDecoder {
	protected int unit(byte[] bytes, int off) {
		return ((bytes[off] & 0xff) << 8) | (bytes[off + 1] & 0xff);
	}

	@Override
	public int maxBytesPerChar() {
		return 4;
	}

	@Override
	public int minBytesPerChar() {
		return 2;
	}

	@Override
	protected int charLength(byte[] bytes, int off, int end) {
		if (off + 2 > end) {
			return 0;
		}
		int n = Character.isHighSurrogate((char) unit(bytes, off)) ? 4 : 2;
		return off + n <= end ? n : 0;
	}

	@Override
	protected int codePoint(byte[] bytes, int off, int length) {
		char hi = (char) unit(bytes, off);
		return length == 4 ? Character.toCodePoint(hi, (char) unit(bytes, off + 2)) : hi;
	}
}
