/*
 * Walks the set bits of a PositionList as a row cursor: position is the bit index reached and
 * offset counts the set bits passed. Each edit (set, clear) first swaps in new PositionList(old)
 * when ascending is true, clears ascending, and passes -1 to setCount. step moves one set bit at a
 * time and snaps to open or close at either end. getIntAt turns a wanted rank into a bit index by
 * seeking the difference from offset.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntArrays;
import com.valsalia.global.IntSequence;
import com.valsalia.global.PositionList;

import java.sql.SQLException;

/** Cursor over the rows marked in a position list. */
public class PositionCursor extends RowListCursor {
	protected transient PositionList positions;
	private int offset = 0;

	public PositionCursor(PositionList set, boolean internal) {
		super(internal, 0);
		this.positions = set;
		// Position 0 is the before-first slot; step never tests bit 0.
		this.position = 0;
	}

	public int size() {
		return positions.size();
	}

	public void appendBytes(byte[] data) {
		removeAt(ByteUtils.bytesToInt(data));
	}

	public synchronized void removeAt(int rowID) {
		if (this.ascending) {
			this.positions = new PositionList(this.positions);
			this.ascending = false;
		}
		this.positions.setCount(-1);
		this.positions.set(rowID);
	}

	public synchronized void setDirty(int rowID) {
		if (this.ascending) {
			this.positions = new PositionList(this.positions);
			this.ascending = false;
		}
		this.positions.setCount(-1);
		this.positions.clear(rowID);
	}

	public synchronized void setBytesAt(int off, byte[] data) {
		if (this.ascending) {
			this.positions = new PositionList(this.positions);
			this.ascending = false;
		}
		this.positions.setCount(-1);
		this.positions.clear(off);
		this.positions.set(ByteUtils.bytesToInt(data));
	}

	public int getPosition() {
		return positions.count();
	}

	public void open() throws SQLException {
		position = 0;
		offset = 0;
	}

	public void close() {
		position = positions.length();
		offset = positions.count();
	}

	public int available() throws SQLException {
		return offset + 1;
	}

	public boolean seek(int offset) throws SQLException {
		// A zero offset only reports whether the cursor sits strictly inside 0..length, otherwise
		// snapping to the nearer end.
		if (offset == 0) {
			if (this.position > 0 && this.position < positions.length())
				return true;
			if (this.position <= 0)
				open();
			else
				close();
			return false;
		}

		int dir = 1;
		if (offset < 0) {
			dir = -1;
			offset = -offset;
		}
		for (int i = 0; i < offset; ++i) {
			if (!step(dir))
				return false;
		}

		return true;
	}

	private boolean step(int dir) throws SQLException {
		int[] data = this.positions.bits();
		int length = this.positions.length();

		// Already past the forward end: nothing further to walk or count.
		if (dir > 0 && this.position >= length)
			return false;

		while (true) {
			this.position += dir;

			// Bit 0 is never tested, because reaching position 0 ends the walk first.
			if (this.position <= 0)
				break;

			if (this.position >= length)
				break;

			if (IntArrays.getBit(data, this.position) == 1) {
				this.offset += dir;
				return true;
			}
		}

		// Running off an end still moves offset once more. With set bits at 2 and 5 and length 8,
		// three forward steps from open give offset 1 at bit 2, offset 2 at bit 5, then offset 3,
		// which setCount stores and close copies back through count().
		this.offset += dir;
		if (this.position <= 0)
			open();
		else {
			this.positions.setCount(this.offset);
			close();
		}
		return false;
	}

	public byte[] readAll() {
		return ByteUtils.toBytes(this.position);
	}

	public int length() {
		return position;
	}

	protected int getIntAt(int rowID) throws SQLException {
		// Example: at bit 2 with offset 1, getIntAt(2) seeks +1 to bit 5 and returns 5.
		seek(rowID - offset);
		return length();
	}

	protected static final RowListCursor intersect(PositionCursor c1,
			PositionCursor c2) {
		return new PositionCursor(PositionList.intersect(c1.positions, c2.positions),
				false);
	}

	protected static final RowListCursor intersectWithSet(PositionCursor c1,
			IntSequence set2) {
		return new PositionCursor(PositionList.intersectWithSet(c1.positions, set2), false);
	}
}
