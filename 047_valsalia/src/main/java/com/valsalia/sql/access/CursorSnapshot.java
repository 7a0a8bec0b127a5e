/*
 * Saves a cursor's position in a table's data pages: the row buffer with its offset and size,
 * per-slot offsets, lengths and deleted flags, and the current page and index. copyFrom overwrites
 * this snapshot with another's state and ignores any other object type.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.CursorState;

class CursorSnapshot implements CursorState{
	/** Set once the end is reached */
	boolean ended = false;

	int rowCount; 
	
	/** Data buffer */
	byte[] data;
	/** Data offset in the buffer */
	int offset;
	/** Data length */
	int size;
	boolean[] deleted;
	int[] offsets;	
	int[] lengths;		
	int[] positions;
	DataPage page;
	int pageIndex;
	
	@Override
	public void markEnded() {
		ended = true;
	}

	/**
	 * Arrays are sized by the view's nullBitCount; positions has one extra slot.
	 */
	CursorSnapshot(TableDefinition view) {
		final int nullBits = view.nullBitCount;
		deleted = new boolean[nullBits];
		offsets = new int[nullBits];
		lengths = new int[nullBits];
		positions = new int[nullBits + 1];
	}
	
	@Override
	public void copyFrom(Object snapshot) {
		if (snapshot instanceof CursorSnapshot) {
			CursorSnapshot s = (CursorSnapshot) snapshot;
			ended = s.ended;
			rowCount = s.rowCount;
			
			size = s.size;
			// Compact the buffer when the data uses at most half of it
			if (s.data.length < size << 1) {
				data = new byte[s.data.length];
				offset = s.offset;
				System.arraycopy(s.offsets, 0, offsets, 0, offsets.length);
			} else {
				data = new byte[size];
				offset = 0;
				for (int j = 0; j < offsets.length; j++) {
					offsets[j] = s.offsets[j] - s.offset;
				}
			}
			System.arraycopy(s.data, s.offset, data, offset, size);
			System.arraycopy(s.deleted, 0, deleted, 0, deleted.length);
			System.arraycopy(s.lengths, 0, lengths, 0, lengths.length);
			System.arraycopy(s.positions, 0, positions, 0, positions.length);
			page = s.page;
			pageIndex = s.pageIndex;
		}
	}

}
