package com.valsalia.engine;

import com.valsalia.concurrent.NamedLock;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.util.Bytes;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Writes the records of a temporary index: each record is a key (its fields, or the key value
 * itself) followed by the 4-byte number of the row it indexes.
 */
public class RecordWriter {
	private final int recordLength;
	private final NamedLock lock;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();
	final ArrayList<Object[]> entries = new ArrayList<Object[]>();
	private Object lastValue;

	public RecordWriter(int fieldCount, int bufferLength, int recordLength, boolean[] external, int[] offsets,
			int[] lengths, int rowNumberLength, int[] charsets, Object collator, NamedLock lock,
			StatementOptions context, String name) {
		this.recordLength = recordLength;
		this.lock = lock;
	}

	/** Encodes the key value of the next record into buffer, before offset end. */
	public void write(boolean external, int type, boolean descending, Object value, byte[] buffer, int start, int end,
			String encoding) throws SQLException {
		lastValue = value;
		if (value instanceof byte[] && type == -2) {
			byte[] b = (byte[]) value;
			System.arraycopy(b, 0, buffer, start, Math.min(b.length, end - start));
		} else {
			FieldCodec.writeField(type, value, buffer, start, end - start, encoding, null);
		}
	}

	/** Adds the record in buffer; its row number stands after the key. */
	public void append(byte[] buffer, int batchSize) {
		synchronized (lock) {
			records.add(buffer.clone());
			entries.add(new Object[] { lastValue, Integer.valueOf(Bytes.readBigEndian(buffer, recordLength, 4)) });
		}
	}

	public void flush(int batchSize) {
	}

	public int size() {
		return records.size();
	}

	public void release() {
		records.clear();
	}
}
