/*
 * Decodes pairs of bytes, high byte first, from srcBuf.bytes into chars in srcBuf.chars, and
 * records in srcBuf how many bytes and chars each call used.
 */
package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

/**
 * A xml filter used to decode bytes to XML Character.
 */
public final class XmlCharFilter implements Transfer {
	private boolean strict;

	public XmlCharFilter(boolean bestValues) {
		this.strict = bestValues;
	}

	public int getPosition() {
		return 2;
	}

	public int getLength() {
		return 2;
	}

	public void drain(Buffer srcBuf, int offset, int len, int dstOffset,
			int dstlen) throws SQLException {
		int i, j;
		char ch;
		// Tab, LF and CR pass in both modes. Other chars below 0x20, and the values 0xFFFE and
		// 0xFFFF, throw in strict mode and are copied otherwise. A char never exceeds 0xFFFF, so
		// the upper-range test can match only those two values.
		for (i = 0, j = 0; i + 1 < len && j < dstlen; i += 2) {
			ch = (char) (((srcBuf.bytes[offset + i] & 0xff) << 8) | (srcBuf.bytes[offset
					+ i + 1] & 0xff));
			if (ch >= 0x20) {
				if (strict
						&& (ch > 0xFFFD
								&& (ch < 0x10000 || ch > 0x10FFFF)
						)) {
					throw ErrorFactory.create("err:XQST0090 Illegal XML Character: "
							+ "0x" + Integer.toHexString(ch),
							787202);
				}
				srcBuf.chars[dstOffset + j++] = ch;
			} else {
				switch (ch) {
				case 0x9:
				case 0xA:
				case 0xD:
					break;
				default:
					if (strict)
						throw ErrorFactory.create("err:XQST0090 Illegal XML character: "
								+ "0x" + Integer.toHexString(ch), 787202);
				}
				srcBuf.chars[dstOffset + j++] = ch;
			}
		}
		srcBuf.start = offset;
		srcBuf.outStart = dstOffset;
		srcBuf.byteCount = i;
		srcBuf.charCount = j;
	}

	public void fill(Buffer srcBuf, int offset, int len, int dstOffset,
			int dstlen) {
		int i, j;
		char ch;
		// Stops at the first char that drain would reject in strict mode, leaving it unconsumed,
		// or just after a '>', which is copied and consumed.
		for (i = 0, j = 0; i + 1 < len && j < dstlen; i += 2) {
			ch = (char) (((srcBuf.bytes[offset + i] & 0xff) << 8) | (srcBuf.bytes[offset
					+ i + 1] & 0xff));
			if (ch >= 0x20) {
				if (ch > 0xFFFD
						&& (ch < 0x10000 || ch > 0x10FFFF)) {
					break;
				}
				srcBuf.chars[dstOffset + j++] = ch;
				if (ch == '>') {
					i += 2;
					break;
				}
			} else {
				switch (ch) {
				case 0x9:
				case 0xA:
				case 0xD:
					srcBuf.chars[dstOffset + j++] = ch;
					break;
				default:
					srcBuf.byteCount = i;
					srcBuf.charCount = j;
					return;
				}
			}
		}
		srcBuf.byteCount = i;
		srcBuf.charCount = j;
	}
}
