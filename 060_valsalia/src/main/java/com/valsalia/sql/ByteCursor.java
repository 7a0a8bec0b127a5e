/*
 * Keeps a set of int indexes for a byte sequence, seeded with the start offset. The static helpers
 * move indexes between a caller's IntSet and either an IndexedBytes or a ByteCursor.
 */
package com.valsalia.sql;

import com.valsalia.global.IntContainer;
import com.valsalia.global.IntSet;

public class ByteCursor extends ByteSequence {
	/**
	 * Index set; setPosition adds to it and setLimit removes from it.
	 */
	IntSet buffer;

	public ByteCursor(byte[] buffer, int offset) {
		super(buffer);
		this.buffer = new IntSet();
		this.buffer.add(offset);
	}

	public void setPosition(int index) {
		buffer.add(index);
	}

	public void setLimit(int index) {
		buffer.remove(index);
	}

	public final static void copyTo(IntSet recno, ByteSequence bytes) {
		if (bytes instanceof IndexedBytes) {
			((IndexedBytes) bytes).rows.addTo(recno);
		} else {
			// Any ByteSequence other than IndexedBytes must be a ByteCursor, or this cast throws
			// ClassCastException.
			recno.addAll(((ByteCursor) bytes).buffer);
		}
	}

	public final static void copyFrom(IntSet target, ByteSequence bytes) {
		if (bytes instanceof IndexedBytes) {
			((IndexedBytes) bytes).rows.retainIn((IntContainer) target);
		} else {
			target.retainAll(((ByteCursor) bytes).buffer);
		}
	}

}
