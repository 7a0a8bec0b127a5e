/*
 * Stores a column of byte-array values, one row per slot, in either fixed-width or variable-width
 * form as chosen by elementSize. Slots are written with setSlot and read with getSlot. copyFrom
 * collapses the buffer to a single row taken from another vector of the same class.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.DefaultKeyHolder;

public class BinaryColumnVector extends SlotBuffer {

	/**
	 * A positive value means each row is a preallocated array of exactly this many bytes; zero or
	 * less means rows are separate arrays of any length.
	 */
	public int elementSize;
	public byte[][] values2 = null;
	public int[] lengths;
	public transient Object[] streams = null;

	public BinaryColumnVector(int size, int parentSize, int elementSize) {
		super(size, parentSize);

		this.elementSize = elementSize;
		lengths = new int[size];
		// For size 4 and elementSize 8 this makes four 8-byte rows whose lengths are all 8;
		// otherwise rows start null and lengths stay 0.
		if( elementSize > 0 ) {
			values2 = new byte[size][elementSize];
			for( int i = 0; i < size; i++ ) {
				lengths[i] = elementSize;
			}
		} else {
			values2 = new byte[size][];
		}
	}

	protected void setSlot(int index, Object src) {
		byte[] bytes = (byte[]) src;
		if( elementSize > 0 ) {
			// Fixed-width rows take exactly elementSize bytes, so src must hold at least that
			// many.
			System.arraycopy(bytes, 0, values2[index], 0, elementSize);
		} else {
			values2[index] = ByteArrayUtil.copy(bytes);
		}
		if( streams != null && streams[0] instanceof ValueSink ) {
			((ValueSink) streams[0]).flush();
		}
		clearRows(index, 1);

	}

	/**
	 * Copies only row 0 of other and leaves this buffer holding one row at index 0. The EMPTY_BYTES
	 * marker is shared by identity, not copied. The target array is reused when the lengths match.
	 */
	protected void copyFrom(SlotBuffer other) {
		BinaryColumnVector b = (BinaryColumnVector) other;

		position = 0;
		rowCount = 1;
		slots[0] = b.slots[0];

		if( b.values2[0] != DefaultKeyHolder.EMPTY_BYTES ) {
			if( values2[0] == null || values2[0].length != b.values2[0].length ) {
				values2[0] = new byte[b.values2[0].length];
			}
			System.arraycopy(b.values2[0], 0, values2[0], 0, values2[0].length);
		} else
			values2[0] = DefaultKeyHolder.EMPTY_BYTES;

		if( streams != null && (streams[0] instanceof ValueSink) ) {
			((ValueSink) streams[0]).write(b.streams[0]);
		}

		System.arraycopy(b.values[0], 0, values[0], 0, values[0].length);
		System.arraycopy(b.cleared[0], 0, cleared[0], 0, cleared[0].length);
		if( listeners != null ) {
			for( int i = 0; i < listeners.length; i++ ) {
				listeners[i].invalidate(position);
			}
		}
	}

	protected Object getSlot(int index) {
		return values2[index];
	}

}
