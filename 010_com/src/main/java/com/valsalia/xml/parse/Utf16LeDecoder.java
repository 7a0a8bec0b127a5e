package com.valsalia.xml.parse;

/**
 * UTF-16 decoder, low byte first.
 */
class Utf16LeDecoder extends Utf16BeDecoder {
	@Override
	protected int unit(byte[] bytes, int off) {
		return ((bytes[off + 1] & 0xff) << 8) | (bytes[off] & 0xff);
	}
}
