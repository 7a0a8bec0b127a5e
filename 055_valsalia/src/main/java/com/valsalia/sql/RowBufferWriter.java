/*
 * Pairs a byte array key with a growable list of int row positions. A writer is built either from
 * an existing ByteStreamBuffer's rows or from one starting position, and add appends more. The
 * static helpers move positions into an IntBuffer, using the int list for RowBufferWriter sources
 * and the ByteStreamBuffer path for any other source.
 */
package com.valsalia.sql;

import com.valsalia.global.IntBuffer;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;

public class RowBufferWriter extends ByteKey {
	IntBuffer buffer;

	public RowBufferWriter(ByteStreamBuffer row, int initialSize) {
		super(row.data);
		this.buffer = new IntBuffer(initialSize);
		IntList rows = row.buffer;
		// Copies last to first, so rows [5, 9, 12] become [12, 9, 5].
		for (int i = rows.size() - 1; i >= 0; i--) {
			buffer.add(rows.get(i));
		}
	}

	public RowBufferWriter(final byte[] data, int position, int initialSize) {
		super(data);
		this.buffer = new IntBuffer(initialSize);
		buffer.add(position);
	}

	public void add(int rowPos) {
		buffer.add(rowPos);
	}

	public void setLength(int recNo) {
		buffer.setLength(recNo);
	}

	/**
	 * 将行号数组复制到目标集合中
	 * 
	 * @param target
	 *            目标集合
	 * @param src
	 *            行号数组缓冲区
	 */
	public static final void copyInto(IntBuffer target, ByteKey src) {
		if (src instanceof RowBufferWriter) {
			RowBufferWriter row = (RowBufferWriter) src;
			target.addAll(row.buffer);
		} else {
			ByteStreamBuffer row = (ByteStreamBuffer) src;
			target.addAllBytes(row.buffer);
		}
	}

	public static final void readInto(IntBuffer target, ByteKey src) {
		if (src instanceof RowBufferWriter) {
			RowBufferWriter row = (RowBufferWriter) src;
			row.buffer.copyTo((IntSink) target);
		} else {
			ByteStreamBuffer row = (ByteStreamBuffer) src;
			target.readFrom(row.buffer);
		}
	}
}
