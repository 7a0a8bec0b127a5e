package com.valsalia.engine;

import com.valsalia.util.Bytes;
import com.valsalia.util.Convert;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Encodes a value of an SQL type into a field of an index record: numbers big-endian with the
 * sign bit flipped (so the bytes sort as the numbers), dates as milliseconds, text as its bytes
 * padded with zeros.
 */
public final class FieldCodec {
	private FieldCodec() {
	}

	public static void writeField(int sqlType, Object value, byte[] buffer, int offset, int size, String encoding,
			String name) throws SQLException {
		java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
		if (value == null) {
			return;
		}
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			Bytes.writeBigEndian(Convert.toDecimal(value, 0, encoding).longValue() ^ Long.MIN_VALUE, buffer, offset,
					Math.min(size, 8));
			return;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			Bytes.writeBigEndian(Convert.toTimestamp(value, encoding, null).getTime() ^ Long.MIN_VALUE, buffer, offset,
					Math.min(size, 8));
			return;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE: {
			long bits = Double.doubleToLongBits(Convert.toDouble(value, encoding, null));
			bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
			Bytes.writeBigEndian(bits, buffer, offset, Math.min(size, 8));
			return;
		}
		default: {
			byte[] b = Convert.toBytes(value, encoding);
			System.arraycopy(b, 0, buffer, offset, Math.min(b.length, size));
		}
		}
	}
}
