/*
 * Decodes little-endian UTF-16 bytes from a `ParseBuffer`'s byte buffer into its char buffer, two
 * bytes per char, checking for characters XML does not allow. `decodeChars` copies control chars
 * other than tab, CR and LF, and unpaired surrogates, only in non-strict mode, and throws in
 * strict mode. `decodeUntilTag` never throws but stops at the first such char, or right after a
 * '>'. Both record the bytes consumed in `charOffset` and the chars produced in `state`.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public final class XmlCharDecoder implements CharFilter {
	private boolean strictXml;

	public XmlCharDecoder(boolean strict) {
		strictXml = strict;
	}

	@Override
	public int getMinCharsPerByte() {
		return 2;
	}

	@Override
	public int getMaxCharsPerByte() {
		return 2;
	}

	@Override
	public void decodeChars(ParseBuffer buf, int startByte, int buflen, int startChar, int maxchars) throws
	SQLException {
		int charLength = 0;
		int byteOffset = 0;

		// Each step needs two bytes, so an odd trailing byte is left unread: with `buflen` 5,
		// bytes 0..3 give two chars and `charOffset` ends at 4.
		for (; byteOffset + 1 < buflen && charLength < maxchars; byteOffset += 2) {
			// The second byte is the high byte, so bytes 0x41 0x00 decode to 'A'.
			final char currentChar = (char) ((0xff & buf.byteBuffer[startByte + byteOffset + 1]) << 8 | 0xff & buf.
			                                 byteBuffer[startByte + byteOffset]);
			if (currentChar < 0x20) { //lower than normal char
				if (currentChar == '\t' || currentChar == '\r' || currentChar == '\n') {
					//only 9, 10, 13
				} else if (strictXml) {
					throw SqlErrors.create(
							"err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(currentChar),
							787202);
				}
				// In non-strict mode, control chars are copied like any other char.
				buf.charBuffer[startChar + charLength++] = currentChar;
			} else if (strictXml && ((currentChar > 0xD7FF && currentChar < 0xE000 &&
			                          !isPairedSurrogate(buf, startByte, byteOffset, buflen, startChar, charLength,
			                                             currentChar)) ||
			                         currentChar > 0xFFFD && currentChar < 0x10000 || currentChar > 0x10FFFF)) {
				throw SqlErrors.create(
						"err:XQST0090 Illegal XML Character: 0x" + Integer.toHexString(currentChar),
						787202);
			} else {
				buf.charBuffer[startChar + charLength++] = currentChar;
			}
		}

		// Start positions are stored back in `byteLength` and `charLength`, while `charOffset` and
		// `state` receive the counts for this call.
		buf.byteLength = startByte;
		buf.charLength = startChar;
		buf.charOffset = byteOffset;
		buf.state = charLength;
		return;
	}

	// A surrogate is accepted unless its partner is visible here and does not match.
	private static boolean isPairedSurrogate(ParseBuffer buf, int startByte, int byteOffset, int buflen,
	                                         int startChar, int charLength, char c) {
		// A high surrogate is checked against the next two bytes as its partner. A low surrogate
		// is checked against the char written just before it, and counts as paired at the start of
		// the call because that char lies outside this call's output.
		if (Character.isHighSurrogate(c)) {
			if (byteOffset + 3 >= buflen) {
				return true;
			}
			final char next = (char) ((0xff & buf.byteBuffer[startByte + byteOffset + 3]) << 8 | 0xff &
			                          buf.byteBuffer[startByte + byteOffset + 2]);
			return Character.isLowSurrogate(next);
		}
		return charLength == 0 || Character.isHighSurrogate(buf.charBuffer[startChar + charLength - 1]);
	}

	@Override
	public void decodeUntilTag(ParseBuffer buf, int byteStartPos, int buflen, int charStartPos, int
	                          maxChars) {
		int charLength = 0;
		int byteLength = 0;
		for (; byteLength + 1 < buflen && charLength < maxChars; byteLength += 2) {
			final char currentChar = (char) ((0xff & buf.byteBuffer[byteStartPos + byteLength + 1]) << 8 | 0xff &
							buf.byteBuffer[byteStartPos + byteLength]);
			// Unlike `decodeChars`, this never throws: an illegal char just ends the run and is
			// not consumed.
			if (currentChar < 0x20) { //lower than normal char
				if (currentChar == '\t' || currentChar == '\r' || currentChar == '\n') {
					//only 9, 10, 13
					buf.charBuffer[charStartPos + charLength++] = currentChar;
				} else {
					break;
				}

			} else {
				// Every surrogate stops the run here, even a correctly paired one.
				if ((currentChar > 0xD7FF && currentChar < 0xE000) ||
				    currentChar > 0xFFFD && currentChar < 0x10000 || currentChar > 0x10FFFF) {
					break;
				} else {
					buf.charBuffer[charStartPos + charLength++] = currentChar;
					// The '>' is kept and its two bytes are counted by hand, because `break` skips
					// the loop's own increment.
					if (currentChar == '>') {
						byteLength += 2;
						break;
					}
				}
			}
		}

		buf.charOffset = byteLength;
		buf.state = charLength;
	}
}
