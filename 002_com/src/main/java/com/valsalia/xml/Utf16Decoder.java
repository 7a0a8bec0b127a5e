/*
 * Turns byte pairs, low byte first, into chars, accepting tab, newline, carriage return and chars
 * from 0x20 upward within the checked range. decode stops quietly at the first rejected char,
 * while encode throws XmlException for it. Both methods report the bytes consumed in slot 0 and
 * the chars written in slot 1 of the int array.
 */
package com.valsalia.xml;

/**
 * Converts little-endian UTF-16 bytes to a character sequence.
 */
public final class Utf16Decoder
			implements CharsetCodec {
	public int getMaxCharLength() {
		return 2;
	}

	public int getMaxByteLength() {
		return 2;
	}

	public void decode(byte[] b, int bOffset, int bCount, char[] c, int cOffset, int cCount,
					   int[] encodedCC) {
		int i;
		int j;
		char ch;
		// An odd trailing byte is never read and is left out of the consumed count.
		for (i = 0, j = 0; i + 1 < bCount && j < cCount; i += 2) {
			// Example: bytes 0x41, 0x00 give 'A'.
			ch = (char)((0xFF & b[bOffset + i + 1]) << 8 | 0xFF & b[bOffset + i]);
			if (ch >= 0x20) {
				if (ch <= 0xFFFD || ch >= 0x10000 && ch <=
					0x10FFFF) {
					c[cOffset + j++] = ch;
					// decode also stops right after '>', counting its two bytes as consumed.
					if (ch == '>') {
						++i;
						++i;
						break;
					}
					continue;
				}
				break;
			}
			else if (ch == '\t' || ch == '\n' || ch == '\r') {
				c[cOffset + j++] = ch;
				continue;
			}
			else {
				break;
			}
		}
		encodedCC[0] = i;
		encodedCC[1] = j;
	}

	public void encode(byte[] b, int bOffset, int bCount, char[] c, int cOffset, int cCount,
					   int[] consumedCC) throws XmlException {
		int i;
		int j;
		char ch;
		for (i = 0, j = 0; i + 1 < bCount && j < cCount; i += 2) {
			ch = (char)((0xFF & b[bOffset + i + 1]) << 8 | 0xFF & b[bOffset + i]);
			if (ch >= 0x20) {
				if (ch <= 0xFFFD || ch >= 0x10000 && ch <=
					0x10FFFF) {
					c[cOffset + j++] = ch;
					continue;
				}
				throw new XmlException(2, "err:XQST0090",
									   new StringBuffer("Illegal XML Character: 0x").
									   append(Integer.toHexString(ch)).toString());
			}
			else if (ch == '\t' || ch == '\n' || ch == '\r') {
				c[cOffset + j++] = ch;
				continue;
			}
			else {
				throw new XmlException(2, "err:XQST0090",
									   new StringBuffer("Illegal XML character: 0x").
									   append(Integer.toHexString(ch)).toString());
			}
		}

		consumedCC[0] = i;
		consumedCC[1] = j;
	}
}
