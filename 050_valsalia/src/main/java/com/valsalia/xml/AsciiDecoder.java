/*
 * Decodes single-byte ASCII into chars, one char per byte. Both methods stop when the source count
 * or the destination room runs out, and put the bytes consumed in done[0] and the chars written in
 * done[1]. decodeStrict throws on a disallowed byte. decodeLenient stops before such a byte, or
 * right after the first '>'.
 */
package com.valsalia.xml;

final public class AsciiDecoder implements CharDecoder {

	/**
	 * One byte per char and one char per byte mean a destination as long as the source range is
	 * always large enough.
	 */
	public int getMaxBytesPerChar() {
		return 1;
	}

	public int getMaxCharsPerByte() {
		return 1;
	}

	public void decodeStrict(byte[] src, int offset, int len, char[] dst,
	                         int offset2, int len2, int[] done) throws
			XmlException {
		int s = 0;
		int d = 0;
		for (; s < len && d < len2; s++) {
			// Bytes 0x80 to 0xFF are not ASCII and are rejected.
			char c = (char) (src[offset + s] &0xFF);
			// Control bytes other than tab, LF and CR are rejected too, while 0x7F passes because
			// the test is c > 0x7F.
			if (c < 0x20 || c > 0x7F) {
				switch (c) {
					case 0x09:
					case 0x0A:
					case 0x0D:
						break;
					default:
						throw new XmlException(XmlException.LEVEL_2,
								"err:XQST0090",
								"Illegal XML character: 0x" +
								Integer.toHexString(c));

				}
			}
			dst[offset2 + (d++)] = c;
		}
		done[0] = s; //src done;
		done[1] = d; //dst done
	}

	public void decodeLenient(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done) {
		int s = 0;
		int d = 0;
		for (; s < len && d < len2; s++) {
			char c = (char) (src[offset + s] &0xFF);
			if (c < 0x20 || c > 0x7F) {
				switch (c) {
					case 0x09:
					case 0x0A:
					case 0x0D:
						break;
					default:
						// The bad byte is not counted, so done[0] points at it for the caller.
						done[0] = s;
						done[1] = d;
						return;
				}
                                }
			dst[offset2 + (d++)] = c;
			// The '>' is written and counted before stopping: for "a>b" with len 3 the call writes
			// 'a' and '>' and sets done to {2, 2}.
			if (c == 0x3E) {
				s++;
				break;
			}
		}
		done[0] = s; //src done;
		done[1] = d; //dst done
	}



}
