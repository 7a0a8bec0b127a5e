package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * Decodes big-endian two-byte units from res.bytes into res.chars while applying XML character
 * rules. decodeXmlChars copies every unit, and with validate set it throws code 787202 for bad
 * controls, 0xFFFE–0xFFFF and unpaired surrogates. decodeXmlUntilTag never throws: it stops after
 * the first '>', which it stores, or before a surrogate, 0xFFFE–0xFFFF or a bad control. Both
 * report bytes used in res.consumed and chars made in res.count.
 */
public final class XmlCharFilter implements CharsetCodec {
	private boolean validate;

	public XmlCharFilter(boolean filter) {
		this.validate = filter;
	}

	public int getUnitSize() {
		return 2;
	}

	public int getCharWidth() {
		return 2;
	}

	public void decodeXmlChars(CharSegment res, int start, int end,
			int offset, int goalCount) throws SQLException {
		int count = 0;
		int c = 0;
		int i;
		// Each step needs two bytes, so an odd trailing byte stays unconsumed: with end 5, units
		// at 0 and 2 are read and consumed is 4.
		for (i = 0; (i + 1 < end) && (count < goalCount); i += 2) {
			// Bytes 0x00 0x41 give 'A'.
			c = (char) (((0xFF & res.bytes[(start + i)]) << 8) | 0xFF & res.bytes[(start
					+ i + 1)]);
			if (c >= 32) {
				// c never exceeds 0xFFFF, so the last clause always holds. This rejects
				// 0xFFFE–0xFFFF, and a surrogate half whose partner is not beside it or beyond this
				// chunk.
				if ((this.validate)
						&& (c > '\ud7ff')
						&& ((c < '\ue000') || (c > '\ufffd'))
						&& ((c < 65536) || (c > 1114111))
						&& !(Character.isHighSurrogate((char) c) && ((i + 3 >= end)
								|| Character.isLowSurrogate((char) (((0xFF & res.bytes[(start + i + 2)]) << 8)
										| 0xFF & res.bytes[(start + i + 3)]))))
						&& !(Character.isLowSurrogate((char) c) && ((count == 0)
								|| Character.isHighSurrogate(res.chars[(offset + count - 1)]))))
					throw com.dorlafen.global.ErrorUtil.create(
							"err:XQST0090 Illegal XML Character: 0x"
									+ Integer.toHexString(c), 787202);
			} else {
				// Tab, LF and CR are always allowed. Other controls are rejected only when
				// validating and are otherwise copied.
				switch (c) {
				case 9:
				case 10:
				case 13:
					break;
				default:
					if (this.validate)
						throw com.dorlafen.global.ErrorUtil.create(
								"err:XQST0090 Illegal XML character: 0x"
										+ Integer.toHexString(c),
								787202);
				}
			}
			res.chars[(offset + count++)] = (char) c;
		}
		res.start = start;
		res.offset = offset;
		// consumed counts bytes, not chars.
		res.consumed = i;
		res.count = count;
	}

	public void decodeXmlUntilTag(CharSegment res, int start, int end,
			int offset, int goalCount) {
		int count = 0;
		int c = 0;
		int i;
		for (i = 0; (i + 1 < end) && (count < goalCount); i += 2) {
			c = (char) (((0xFF & res.bytes[(start + i)]) << 8) | 0xFF & res.bytes[(start
					+ i + 1)]);
			if (c >= 32) {
				if ((c > '\ud7ff')
						&& ((c < '\ue000') || (c > '\ufffd'))
						&& ((c < 65536) || (c > 1114111)))
					break;
				res.chars[(offset + count++)] = (char) c;
				if (c == 62) {
					// The '>' is stored and its two bytes are counted as consumed.
					i += 2;
					break;
				}
			} else {
				switch (c) {
				case 9:
				case 10:
				case 13:
					break;
				default:
					// The control unit is neither stored nor consumed.
					res.consumed = i;
					res.count = count;
					return;
				}
				res.chars[(offset + count++)] = (char) c;
			}
		}
		res.consumed = i;
		res.count = count;
	}
}
