/*
 * Turns single-byte charset input into chars through a 256-entry table chosen by the charset
 * number, keeping chars from space upward plus tab, line feed and carriage return. Both conversion
 * methods fill result with bytes consumed in slot 0 and chars written in slot 1; encode throws on
 * any other control char, while decode stops quietly at one or just after a '>'.
 */
package com.valsalia.xml;

import com.valsalia.collect.CharsetUtil;

final public class ByteCharDecoder implements CharsetCodec {
	public ByteCharDecoder(int charset) {
		charTable = CharsetUtil.getCharTable(charset);
		lengthTable = CharsetUtil.getLengthTable(charset);
	}

	public void encode(byte[] input, int inputOffset, int count, char[] output, int outputOffset,
			int limit, int[] result) throws XmlException {
		int j;
		int i;
		for (i = j = 0; i < count && j < limit; i++) {
			// Masking with 255 turns the signed byte into a table index from 0 to 255.
			char ch = charTable[input[i + inputOffset] & 255];
			if (ch >= 32) {
				output[j + outputOffset] = ch;
				j++;
			} else {
				switch (ch) {
				case '\t':
				case '\n':
				case '\r':
					output[j + outputOffset] = ch;
					j++;
					break;
				default:
					throw new XmlException(2,
							"err:XQST0090",
							"Illegal XML character: 0x" + Integer.toHexString(ch));
				}
			}
		}
		// The loop ends at count or at limit, so a full output leaves the remaining bytes for a
		// later call.
		result[0] = i;
		result[1] = j;
	}

	// Stops after the first '>' or at the first disallowed control character.
	public void decode(byte[] input, int inputOffset, int count, char[] output, int outputOffset,
			int limit, int[] result) {
		int j;
		int i;
		for (i = j = 0; i < count && j < limit; i++) {
			char ch = charTable[input[i + inputOffset] & 255];
			if (ch >= 32) {
				output[j + outputOffset] = ch;
				j++;
				// For input "a>b", 'a' gives j=1 and '>' gives j=2; i is raised to 2 because break
				// skips the loop step, so result is [2, 2] and the '>' counts as consumed.
				if (ch == '>') {
					i++;
					break;
				}
			} else {
				switch (ch) {
				case '\t':
				case '\n':
				case '\r':
					output[j + outputOffset] = ch;
					j++;
					break;
				default:
					// i still points at the rejected byte, so it is not counted as consumed.
					result[0] = i;
					result[1] = j;
					return;
				}
			}
		}
		result[0] = i;
		result[1] = j;
	}

	/**
	 * Each byte yields exactly one char, so both maximum lengths are 1.
	 */
	public int getMaxCharLength() {
		return 1;
	}

	public int getMaxByteLength() {
		return 1;
	}

	private char[] charTable;
	private byte[] lengthTable;
}
