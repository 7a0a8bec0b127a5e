/*
 * Converts bytes to chars one to one after dropping each byte's high bit, checking for control
 * characters that XML does not allow. drain converts up to in_count bytes or until out_avail chars
 * are written; fill also stops right after a '>' or at a disallowed control byte. Counts come back
 * through the Buffer's byteCount and charCount fields.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

final public class SevenBitXmlFilter implements Transfer {

	/**
	 * Makes drain throw on disallowed control bytes instead of copying them through.
	 */
	private boolean strict;

	public SevenBitXmlFilter(boolean strict) {
		this.strict = strict;
	}

	@Override
	public int getLength() {
		return 1;
	}

	@Override
	public int getPosition() {
		return 1;
	}

	@Override
	public void drain(Buffer b, int in_start, int in_count, int out_start,
			int out_avail) throws SQLException {
		int i, j;
		for (i = 0, j = 0; i < in_count; i++) {
			if (j >= out_avail)
				break;
			char ch = (char) (b.bytes[in_start + i] & 127);
			if (ch >= 0x20)
				;
			else {
				switch (ch) {
				case 0x09:
				case 0x0a:
				case 0x0d:
					break;
				default:
					if (strict)
						throw ErrorFactory.create(
								"err:XQST0090 Illegal XML character: 0x"
										+ Integer.toHexString(ch),
								787202);
				}
			}
			b.chars[out_start + j++] = ch;
		}
		b.start = in_start;
		b.outStart = out_start;
		b.byteCount = i;
		b.charCount = j;
	}

	@Override
	public void fill(Buffer b, int in_start, int in_avail, int out_start,
			int out_count) {
		int i, j;
		for (i = 0, j = 0; i < in_avail; i++) {
			if (j >= out_count)
				break;
			char ch = (char) (b.bytes[in_start + i] & 127);
			if (ch >= 0x20) {
				b.chars[out_start + j++] = ch;
				if (ch == '>') {
					// Counts the '>' itself as consumed before leaving the loop.
					i++;
					break;
				}
			} else {
				switch (ch) {
				case 0x09:
				case 0x0a:
				case 0x0d:
					b.chars[out_start + j++] = ch;
					break;
				default:
					b.byteCount = i;
					b.charCount = j;
					return;
				}
			}
		}
		b.byteCount = i;
		b.charCount = j;
	}

}

// End SevenBitXmlFilter.java
