package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * Base of the decoders that read one character at a time: a subclass gives the length of the
 * character at a position and its code.
 */
abstract class CharDecoder implements Decoder {
	/** The number of bytes of the character at OFF, or 0 when fewer than that remain before END. */
	protected abstract int charLength(byte[] bytes, int off, int end) throws XQueryException;

	/** The code point of the character of LENGTH bytes at OFF. */
	protected abstract int codePoint(byte[] bytes, int off, int length) throws XQueryException;

	protected static boolean isXmlChar(int c) {
		return c >= 0x20 || c == '\t' || c == '\r' || c == '\n';
	}

	private int step(byte[] bytes, int off, int end, char[] chars, int offset, int maxLen, int[] pos, boolean strict) throws XQueryException {
		int n = charLength(bytes, off + pos[0], off + end);
		if (n == 0) {
			return -1;
		}
		int c = codePoint(bytes, off + pos[0], n);
		int width = Character.charCount(c);
		if (pos[1] + width > maxLen) {
			return -1;
		}
		if (!isXmlChar(c)) {
			if (strict) {
				throw new XQueryException(2, "", "Illegal XML character: 0x" + Integer.toHexString(c));
			}
			return -1;
		}
		Character.toChars(c, chars, offset + pos[1]);
		pos[0] += n;
		pos[1] += width;
		return c;
	}

	@Override
	public void decode(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result) throws XQueryException {
		int[] pos = {0, 0};
		while (pos[0] < len && step(bytes, off, len, chars, offset, maxLen, pos, true) >= 0) {
		}
		result[0] = pos[0];
		result[1] = pos[1];
	}

	@Override
	public void decodeToTagEnd(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result) {
		int[] pos = {0, 0};
		try {
			int c;
			while (pos[0] < len && (c = step(bytes, off, len, chars, offset, maxLen, pos, false)) >= 0 && c != '>') {
			}
		} catch (XQueryException e) {
			// not thrown when not strict
		}
		result[0] = pos[0];
		result[1] = pos[1];
	}
}
