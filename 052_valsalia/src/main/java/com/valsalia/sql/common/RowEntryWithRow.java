/*
 * Carries a request id, an int array and an optional extra object, and writes or reads them as a
 * framed byte record through ObjectSerializer.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteBuffer;

import java.sql.SQLException;

public class RowEntryWithRow {

	public int requestId;

	public int[] values;

	public Object extra;

	public RowEntryWithRow(int requestId, int[] values, Object extra) {
		this.requestId = requestId;
		this.values = values;
		this.extra = extra;
	}

	public static void writeEnvelope(ByteBuffer stream, int requestId,
			int[] values, Object extra) throws SQLException {
		// Layout written: a 4-byte length slot, the bytes 1 and 0, the 4-byte request id, then the
		// serialized payload; the total length goes into offset 0 once the payload size is known.
		stream.clear();
		stream.advance(4);
		stream.putByte((byte) 1);
		stream.putByte((byte) 0);
		stream.putInt(requestId);
		// A null extra serializes the bare int[]; otherwise a two-element Object[] of values and
		// extra is written, which readEnvelope tells apart with instanceof.
		if (extra == null) {
			ObjectSerializer.serialize(stream, values);
		} else {
			ObjectSerializer.serialize(stream, new Object[] { values, extra });
		}
		stream.putIntAt(0, stream.length());
	}

	public static RowEntryWithRow readEnvelope(ByteBuffer stream)
			throws SQLException {
		int requestId = stream.getIntAt(0);
		Object obj = ObjectSerializer.deserialize(stream.getBuffer(), 4, stream
				.length() - 4);
		Object extra = null;
		int[] values;
		if (obj instanceof int[]) {
			values = (int[]) obj;
		} else {
			values = (int[]) ((Object[]) obj)[0];
			extra = ((Object[]) obj)[1];
		}
		return new RowEntryWithRow(requestId, values, extra);
	}
}
