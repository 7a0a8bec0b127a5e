/*
 * Walks the set bits of a BitmapSource as an indexed cursor, where position is the current bit and
 * matchCount is the number of set bits passed so far. When copy-on-write is on, a mutation first
 * copies the shared bitmap, so other cursors over the same source keep their view. move and
 * valueAt advance one set bit at a time through step, which snaps to the start or the end when the
 * bitmap runs out.
 */
package com.valsalia.sql;

import com.valsalia.global.BitUtil;
import com.valsalia.global.BitmapFilter;
import com.valsalia.global.BitmapSource;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

public class BitmapCursor extends IndexedCursor {
	protected transient BitmapSource bitmap;
	private int matchCount = 0;//current index
	
	public int getCount(){
		return bitmap.getCount();
	}
	
	public BitmapCursor(BitmapSource bitmap,boolean cow ){
		super(cow,0);
		this.bitmap = bitmap;
		this.position = 0;
	}
	
	public void addBytes(byte[] recs) {
		int index = ByteUtil.readInt(recs);
		add(index);
	}
	/**
	 * When copyOnWrite is set, the first change copies the bitmap and clears the flag, so later
	 * changes go to the private copy; deleteAt and setBytes follow the same pattern.
	 */
	public synchronized void add(int value) {
		if (this.copyOnWrite) {
			this.bitmap = new BitmapSource(this.bitmap);
			this.copyOnWrite = false;
		}
		this.bitmap.setCursor(-1);
		this.bitmap.add(value);
	}

	public synchronized void deleteAt(int index) {
		if (this.copyOnWrite) {
			this.bitmap = new BitmapSource(this.bitmap);
			this.copyOnWrite = false;
		}
		this.bitmap.setCursor(-1);

		this.bitmap.remove(index);
	}

	public synchronized void setBytes(int index, byte[] so) {
		if (this.copyOnWrite) {
			this.bitmap = new BitmapSource(this.bitmap);
			this.copyOnWrite = false;
		}
		this.bitmap.setCursor(-1);

		this.bitmap.remove(index);
		this.bitmap.add(ByteUtil.readInt(so));
	}

	public int count() {
		return this.bitmap.bitCount();
	}
	public void reset() throws SQLException {
		this.position = 0;
		this.matchCount = 0;
	}

	public void moveToEnd() {
		this.position = this.bitmap.length();
		this.matchCount = this.bitmap.bitCount();
	}

	public int currentRowOrdinal() throws SQLException {
		return 1+this.matchCount;
	}

	/**
	 * A zero step only reports whether position lies strictly inside the bitmap, snapping to the
	 * start or end otherwise. A negative step walks backward by the same number of set bits, and
	 * the method returns false as soon as one step runs off either end.
	 */
	public boolean move(int step) throws SQLException {
		if (step == 0) {
			if (this.position > 0 &&this.position < this.bitmap.length()) {
				return true;
			}
			if (this.position <= 0) {
				reset();
			} else {
				moveToEnd();
			}
			return false;
		}
		int stepx = 1;
		if (step < 0) {
			stepx = -1;
			step = -step;
		}

		for (int i = 0; i < step; i++) {
			if (!step(stepx)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bit 0 counts as before-first, so it is never landed on. Example: with set bits 2 and 5 and
	 * length() 6, starting from position 0, the first step stops at 2 with matchCount 1 and the
	 * second at 5 with matchCount 2. The third reaches 6, passes 3 to setCursor and moves to the
	 * end, where matchCount becomes bitCount, 2.
	 */
	private boolean step(int step) throws SQLException {
		BitmapSource bitmap = this.bitmap;
		int[] bits = bitmap.toArray();

		int bitLen = bitmap.length();
		while (true) {
			this.position += step;

			if ((this.position <= 0) || (this.position >= bitLen)) {
				break;
			}

			if (BitUtil.getBit(bits, this.position) == 1) {
				this.matchCount += step;
				return true;
			}

		}

		this.matchCount += step;

		if (this.position <= 0) {
			reset();
		} else {
			this.bitmap.setCursor(this.matchCount);
			moveToEnd();
		}

		return false;
	}
	
	public byte[] getBytes() {
		return ByteUtil.intToBytes(this.position);
	}
	
	public int getIntValue() {
		return this.position;
	}
	
	/**
	 * Moves by index minus matchCount set bits, then returns the position reached. That position
	 * is 0 or the end position if the move ran off the bitmap.
	 */
	protected int valueAt(int index) throws SQLException {
		int step=index-this.matchCount;
		move(step);
		return getIntValue();
	}
	
	protected static final IndexedCursor intersect(BitmapCursor a,BitmapCursor b) {
		return new BitmapCursor(BitmapSource.intersect(a.bitmap, b.bitmap),false);
	}

	protected static final IndexedCursor intersect(BitmapCursor a,BitmapFilter v) {
		return new BitmapCursor(BitmapSource.intersect(a.bitmap, v),false);
	}
}
