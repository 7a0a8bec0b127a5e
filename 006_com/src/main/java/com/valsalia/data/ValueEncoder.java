package com.valsalia.data;

import java.sql.SQLException;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;

/**
 * A key part written for an index, in a form whose bytes sort, unsigned, as its values do
 * (ListenerDispatcher writes an ARRAY key's parts by it, each at its own width): a boolean as 0
 * (null), '1' or '0'; integers, longs and date-times (as milliseconds; a null date-time as
 * Long.MIN_VALUE) big-endian with the sign bit flipped; floating and decimal numbers as their
 * double's bits, the sign bit set where not negative and every bit inverted where negative; text
 * and binary values as their bytes in the charset, and an array as its elements' bytes joined by
 * a zero byte, cut or filled with the pad byte. The part always fills length bytes.
 */
public final class ValueEncoder {
	private ValueEncoder() {
	}

	public static void encode(int sqlType, Object value, byte[] buf, int offset, int length, byte padByte,
			String charset) throws SQLException {
		switch (sqlType) {
		case -7:
		case 16:
			buf[offset] = value == null ? (byte) 0 : Equality.toBoolean(value, charset) ? (byte) '1' : (byte) '0';
			return;
		case -6:
		case 4:
		case 5:
		case 1116:
			putSortable(Equality.toInt(value, charset), buf, offset, length);
			return;
		case -5:
			putSortable(Equality.toLong(value, charset), buf, offset, length);
			return;
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 1112: {
			double d = Equality.toDouble(value, charset, null);
			long bits = Double.doubleToLongBits(d);
			putBigEndian(d < 0 ? ~bits : bits | Long.MIN_VALUE, buf, offset, length);
			return;
		}
		case 91:
		case 92:
		case 93: {
			long millis = Long.MIN_VALUE;
			if (value != null) {
				if (sqlType == 91)
					millis = Equality.toDate(value, charset, null).getTime();
				else if (sqlType == 92)
					millis = Equality.toTime(value, charset, null).getTime() / 1000 * 1000;
				else
					millis = Equality.toTimestamp(value, charset, null).getTime();
			}
			putSortable(millis, buf, offset, length);
			return;
		}
		case 2003: {
			byte[] bytes;
			if (value instanceof Object[]) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(length);
				Object[] elements = (Object[]) value;
				for (int i = 0; i < elements.length; i++) {
					if (i > 0)
						out.write(0);
					byte[] b = Equality.toBytes(elements[i], charset);
					if (b != null)
						out.write(b, 0, b.length);
				}
				bytes = out.toByteArray();
			} else {
				bytes = Equality.toBytes(value, charset);
			}
			copyPadded(bytes, buf, offset, length, padByte);
			return;
		}
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
		case 1111:
		case 2000:
		case 2004:
		case 2005:
			copyPadded(Equality.toBytes(value, charset), buf, offset, length, padByte);
			return;
		default:
			throw ErrorFactory.create("Failed to transfer " + value + " to byte[] because data type is " + sqlType + ".",
					139264);
		}
	}

	/** The value big-endian in length bytes, its sign bit flipped, so negatives sort first. */
	private static void putSortable(long value, byte[] buf, int offset, int length) {
		putBigEndian(value ^ (1L << (Math.min(length, 8) * 8 - 1)), buf, offset, length);
	}

	private static void putBigEndian(long value, byte[] buf, int offset, int length) {
		for (int i = length - 1; i >= 0; i--) {
			buf[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	private static void copyPadded(byte[] bytes, byte[] buf, int offset, int length, byte padByte) {
		int n = bytes == null ? 0 : Math.min(bytes.length, length);
		if (n > 0)
			System.arraycopy(bytes, 0, buf, offset, n);
		for (int i = n; i < length; i++)
			buf[offset + i] = padByte;
	}
}
