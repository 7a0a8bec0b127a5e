package com.valsalia.xml;

/**
 * UTF-8 bytes to chars, one to four bytes a char (four give a surrogate pair). A sequence cut off
 * at the end of the input is left unconsumed for the next call. bch[0] gets the bytes consumed and
 * bch[1] the chars written.
 */
final class SimpleUtf8Decoder implements CharsetCodec {
	public int getMaxCharLength() {
		return 1;
	}

	public int getMaxByteLength() {
		return 4;
	}

	/**
	 * Stops at the first disallowed character, or right after storing '>', as the other decoders
	 * do for the document's head.
	 */
	public void decode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch) {
		try {
			convert(b, boff, blen, c, coff, clen, bch, false);
		} catch (XmlException e) {
			// not thrown when not strict
		}
	}

	/** A disallowed character or a malformed sequence throws XQST0090. */
	public void encode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch) throws XmlException {
		convert(b, boff, blen, c, coff, clen, bch, true);
	}

	private static void convert(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch,
			boolean strict) throws XmlException {
		int i = 0;
		int j = 0;
		while (i < blen && j < clen) {
			int lead = b[boff + i] & 0xFF;
			int n = lead < 0x80 ? 1 : lead >= 0xF8 ? 0 : lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 0;
			if (n > 0 && i + n > blen)
				break;
			int cp = n == 1 ? lead : lead & (0xFF >> (n + 1));
			for (int k = 1; k < n; k++) {
				int next = b[boff + i + k] & 0xFF;
				if ((next & 0xC0) != 0x80)
					n = 0;
				cp = cp << 6 | (next & 0x3F);
			}
			boolean legal = n > 0 && (cp >= 0x20
					? cp <= 0xD7FF || cp >= 0xE000 && cp <= 0xFFFD || cp >= 0x10000 && cp <= 0x10FFFF
					: cp == '\t' || cp == '\n' || cp == '\r');
			if (!legal) {
				if (strict)
					throw new XmlException(2, "err:XQST0090", "Illegal XML character at byte 0x" + Integer.toHexString(lead));
				break;
			}
			if (cp >= 0x10000) {
				if (j + 2 > clen)
					break;
				c[coff + j++] = Character.highSurrogate(cp);
				c[coff + j++] = Character.lowSurrogate(cp);
			} else {
				c[coff + j++] = (char) cp;
			}
			i += n;
			if (!strict && cp == '>')
				break;
		}
		bch[0] = i;
		bch[1] = j;
	}
}
