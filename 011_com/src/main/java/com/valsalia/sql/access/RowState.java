/*
 * Cursor state for one row: its bytes with offset and length, the per-column null flags, offsets,
 * sizes and starts, and the page and row index it came from. copyFrom fills this state from
 * another one into a fresh buffer, so the two do not share row bytes.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.CursorState;

class RowState implements CursorState {

	boolean exhausted = false;

	int position;

	byte[] buffer;

	int offset;

	int length;

	boolean[] nullFlags;

	int[] offsets;

	int[] sizes;

	int[] starts;

	DataPage page;

	int index;

	public void reset() {
	    // Marks the state as exhausted and rewinds the position to 0.
	    exhausted = true;
	    position = 0;
	}

	RowState(TablePage table) {
		int columnCount = table.columnCount; 
		nullFlags = new boolean[columnCount];
		offsets = new int[columnCount];
		sizes = new int[columnCount];
		// starts has one more slot than there are columns.
		starts = new int[columnCount + 1];
	}

	public void copyFrom(Object obj) {
		if (obj instanceof RowState) {
			RowState state = (RowState) obj;
			exhausted = state.exhausted;
			position = state.position;
			length = state.length;
			// copy the whole buffer when the row fills at least half of it, otherwise only the row
			if(state.buffer.length < (length << 1)) {
				buffer = new byte[state.buffer.length];  
				offset = state.offset;
				System.arraycopy(state.offsets, 0, offsets, 0, offsets.length);
			} else {
				buffer = new byte[length];
				offset = 0;
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] = state.offsets[i] - state.offset;
				}
			}
			System.arraycopy(state.buffer, state.offset, buffer, offset, length);
			// These copies use this state's array lengths, so both states must have been built for
			// the same column count.
			System.arraycopy(state.nullFlags, 0, nullFlags, 0, nullFlags.length);
			System.arraycopy(state.sizes, 0, sizes, 0, sizes.length);
			System.arraycopy(state.starts, 0, starts, 0, starts.length);
			page = state.page;
			index = state.index;
		}
	}
}
