package com.valsalia.xml;

/**
 * Decodes UTF-8. A sequence cut off at the end of the input is left for the next call; a
 * four-byte sequence gives a surrogate pair, so it needs two chars of room.
 */
final public class Utf8Decoder implements CharDecoder {

	public int getMaxBytesPerChar() {
		return 3;
	}

	public int getMaxCharsPerByte() {
		return 1;
	}

	public void decodeStrict(byte[] src, int offset, int len, char[] dst,
	                         int offset2, int len2, int[] done) throws
			XmlException {
		if (decode(src, offset, len, dst, offset2, len2, done, true) < 0)
			throw new XmlException(XmlException.LEVEL_2, "err:XQST0090",
					"Illegal XML character or UTF-8 sequence at byte " + (offset + done[0]));
	}

	public void decodeLenient(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done) {
		decode(src, offset, len, dst, offset2, len2, done, false);
	}

	/**
	 * Fills done with the bytes consumed and chars written. Gives -1 at a malformed sequence or an
	 * illegal control character, which is not consumed. The lenient form stops just after a '>'.
	 */
	private static int decode(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done, boolean strict) {
		int s = 0;
		int d = 0;
		int result = 0;
		while (s < len && d < len2) {
			int b = src[offset + s] & 0xFF;
			int n;
			int cp;
			if (b < 0x80) {
				n = 1;
				cp = b;
			} else if (b >= 0xC0 && b < 0xE0) {
				n = 2;
				cp = b & 0x1F;
			} else if (b >= 0xE0 && b < 0xF0) {
				n = 3;
				cp = b & 0x0F;
			} else if (b >= 0xF0 && b < 0xF8) {
				n = 4;
				cp = b & 0x07;
			} else {
				result = -1;
				break;
			}
			if (s + n > len)
				break;
			boolean bad = false;
			for (int i = 1; i < n; i++) {
				int c = src[offset + s + i] & 0xFF;
				if ((c & 0xC0) != 0x80) {
					bad = true;
					break;
				}
				cp = (cp << 6) | (c & 0x3F);
			}
			if (bad || (cp < 0x20 && cp != 0x09 && cp != 0x0A && cp != 0x0D)) {
				result = -1;
				break;
			}
			if (cp >= 0x10000) {
				if (d + 2 > len2)
					break;
				cp -= 0x10000;
				dst[offset2 + (d++)] = (char) (0xD800 | (cp >> 10));
				dst[offset2 + (d++)] = (char) (0xDC00 | (cp & 0x3FF));
			} else {
				dst[offset2 + (d++)] = (char) cp;
			}
			s += n;
			if (!strict && cp == 0x3E)
				break;
		}
		done[0] = s;
		done[1] = d;
		return result;
	}
}
