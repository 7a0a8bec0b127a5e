/*
 * Iterates over the set bits of a bit vector: position is a bit index, and row counts the set bits
 * passed so far. Writes replace the shared vector once while the ascending flag is set, then reset
 * the stored cardinality. Movement goes through move, which calls advance once per hop and parks
 * the cursor at either end with reset or mark.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.BitOps;
import com.valsalia.global.BitVector;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntSequence;

public class BitmapRowCursor extends RowCursor {
	protected transient BitVector bitmap;
	/**
	 * Set bits stepped over: reset sets it to 0, and mark sets it to the vector's cardinality.
	 */
	private int row = 0;

	public BitmapRowCursor(BitVector bv, boolean keepCard) {
		super(keepCard, 0);
		this.bitmap = bv;
		this.position = 0;
	}

	public int size() {
		return this.bitmap.getWordCount();
	}

	public void appendBytes(byte[] rowid) {
		truncate(ByteCodec.decodeInt(rowid));
	}

	public synchronized void truncate(int pos) {
		if (this.ascending) {
			// On the first write the bitmap becomes new BitVector(bitmap), and ascending is
			// cleared so later writes go to that same object.
			this.bitmap = new BitVector(this.bitmap);
			this.ascending = false;
		}
		this.bitmap.setCardinality(-1);
		this.bitmap.set(pos);
	}

	public synchronized void resize(int nRow) {
		if (this.ascending) {
			this.bitmap = new BitVector(this.bitmap);
			this.ascending = false;
		}
		this.bitmap.setCardinality(-1);
		this.bitmap.clear(nRow);
	}

	public synchronized void setAt(int index, byte[] rowid) {
		if (this.ascending) {
			this.bitmap = new BitVector(this.bitmap);
			this.ascending = false;
		}
		this.bitmap.setCardinality(-1);
		this.bitmap.clear(index);
		this.bitmap.set(ByteCodec.decodeInt(rowid));
	}

	public int getState() {
		return this.bitmap.cardinality();
	}

	public void reset() throws SQLException {
		this.position = 0;
		this.row = 0;
	}

	public void mark() {
		this.position = this.bitmap.getCapacity();
		this.row = this.bitmap.cardinality();
	}

	public int getRowCount() {
		return this.row + 1;
	}

	public boolean move(int rowHops) throws SQLException {
		if (rowHops == 0) {
			// A zero-hop move returns true only when the cursor sits strictly inside the vector;
			// otherwise it snaps to the nearer end and returns false.
			if ((this.position > 0) && (this.position < this.bitmap.getCapacity()))
				return true;
			if (this.position <= 0)
				reset();
			else {
				mark();
			}
			return false;
		}
		int step = 1;
		if (rowHops < 0) {
			step = -1;
			rowHops = -rowHops;
		}
		for (int i = 0; i < rowHops; i++) {
			if (!advance(step)) {
				return false;
			}
		}
		return true;
	}

	// walks the bitmap one set bit in the given direction
	private boolean advance(int step) throws SQLException {
		int[] bs = this.bitmap.getBits();
		int len = this.bitmap.getCapacity();
		while (true) {
			this.position += step;
			// Position 0 doubles as before-first, so stepping never reports bit 0.
			if ((this.position <= 0) || (this.position >= len)) {
				break;
			}
			if (BitOps.getBit(bs, this.position) == 1) {
				this.row += step;
				return true;
			}
		}
		// Running off the end still counts one row, so row - step is the number of set bits seen:
		// with bits 1, 2 and 3 set, the fourth advance leaves row 4 and stores cardinality 3.
		this.row += step;
		if (this.position <= 0)
			reset();
		else {
			this.bitmap.setCardinality(this.row - step);
			mark();
		}
		return false;
	}

	public byte[] currentBytes() {
		return ByteCodec.encodeInt(this.position);
	}

	public int currentInt() {
		return this.position;
	}

	protected int intAt(int rowno) throws SQLException {
		// Moves by the gap between the requested row and the current row count, then returns the
		// bit index reached.
		move(rowno - this.row);
		return currentInt();
	}

	protected static final RowCursor intersect(BitmapRowCursor bin1, BitmapRowCursor bin2) {
		return new BitmapRowCursor(BitVector.and(bin1.bitmap, bin2.bitmap), false);
	}

	protected static final RowCursor intersectWithFilter(BitmapRowCursor bitmap, IntSequence filter) {
		return new BitmapRowCursor(BitVector.withoutIndices(bitmap.bitmap, filter), false);
	}
}
