package com.valsalia.xml;

/**
 * US-ASCII bytes to chars, one byte a char; a byte of 0x80 or above is no ASCII character. bch[0]
 * gets the bytes consumed and bch[1] the chars written.
 */
final class AsciiDecoder implements CharsetCodec {
	public int getMaxCharLength() {
		return 1;
	}

	public int getMaxByteLength() {
		return 1;
	}

	/**
	 * Stops at the first disallowed byte, or right after storing '>', as the other decoders do for
	 * the document's head.
	 */
	public void decode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch) {
		int i = 0;
		int j = 0;
		while (i < blen && j < clen && isLegal(b[boff + i])) {
			char ch = (char) b[boff + i++];
			c[coff + j++] = ch;
			if (ch == '>')
				break;
		}
		bch[0] = i;
		bch[1] = j;
	}

	/** A disallowed byte throws XQST0090. */
	public void encode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch) throws XmlException {
		int i = 0;
		for (; i < blen && i < clen; i++) {
			if (!isLegal(b[boff + i]))
				throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x" + Integer.toHexString(b[boff + i] & 0xFF));
			c[coff + i] = (char) b[boff + i];
		}
		bch[0] = i;
		bch[1] = i;
	}

	private static boolean isLegal(byte b) {
		return b >= 0x20 || b == '\t' || b == '\n' || b == '\r';
	}
}
