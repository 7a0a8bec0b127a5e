package com.valsalia.xml;

/**
 * Decodes UTF-16, little-endian: two bytes a char, surrogates copied as they are. An odd byte at the end
 * of the input is left for the next call.
 */
final public class Utf16LeDecoder implements CharDecoder {

	public int getMaxBytesPerChar() {
		return 2;
	}

	public int getMaxCharsPerByte() {
		return 1;
	}

	public void decodeStrict(byte[] src, int offset, int len, char[] dst,
	                         int offset2, int len2, int[] done) throws
			XmlException {
		if (decode(src, offset, len, dst, offset2, len2, done, true) < 0)
			throw new XmlException(XmlException.LEVEL_2, "err:XQST0090",
					"Illegal XML character at byte " + (offset + done[0]));
	}

	public void decodeLenient(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done) {
		decode(src, offset, len, dst, offset2, len2, done, false);
	}

	/**
	 * Fills done with the bytes consumed and chars written. Gives -1 at an illegal control
	 * character, which is not consumed. The lenient form stops just after a '>'.
	 */
	private static int decode(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done, boolean strict) {
		int s = 0;
		int d = 0;
		int result = 0;
		for (; s + 1 < len && d < len2; s += 2) {
			char c = (char) (((src[offset + s + 1] & 0xFF) << 8) | (src[offset + s] & 0xFF));
			if (c < 0x20 && c != 0x09 && c != 0x0A && c != 0x0D) {
				result = -1;
				break;
			}
			dst[offset2 + (d++)] = c;
			if (!strict && c == 0x3E) {
				s += 2;
				break;
			}
		}
		done[0] = s;
		done[1] = d;
		return result;
	}
}
