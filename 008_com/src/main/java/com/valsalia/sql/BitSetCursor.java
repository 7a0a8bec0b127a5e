package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.BitArray;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.IntArrays;
import com.dorlafen.global.LongSequence;

/**
 * Cursor over the set bits of a BitArray.
 */
public class BitSetCursor extends AbstractCursor{
	/**
	 * Shared with the storage that opened the cursor while isForward is true; every mutator copies
	 * it before the first change.
	 */
	protected transient BitArray bits;
	/**
	 * position is the current bit index; ordinal counts set bits stepped over, so it is the
	 * ordinal of the current row.
	 */
	private long ordinal;

	public BitSetCursor(BitArray bits, boolean isForward) {
		super(isForward, 0);
		this.bits = bits;
		position = 0;
		ordinal = 0;
	}
	

	@Override
	public long size() {
		return bits.getCardinality();
	}


	/**
	 * Copies shared bits before the first change, then sets the given row.
	 */
	@Override
	public synchronized void setPosition(long row) {
		// Copy on write: the first change swaps in a private copy so the source bits stay intact,
		// and later changes edit that copy in place.
		if(isForward){
			bits = new BitArray(bits);
			isForward = false;
		}
		// Drops the count that advance may have recorded, since it no longer matches after this
		// change.
		bits.setCardinality(-1);
		bits.onValue(row);
	}

	/**
	 * Copies shared bits before the first change, then clears the given bit.
	 */
	@Override
	public synchronized void setOrder(int order) {
		if(isForward){
			bits = new BitArray(bits);
			isForward = false;
		}
		bits.setCardinality(-1);
		bits.clearBit(order);
	}

	/**
	 * Copies shared bits before the first change, clears the given bit and sets the one for the value.
	 */
	@Override
	public synchronized void setValue(int order, Object value) {
		if(isForward){
			bits = new BitArray(bits);
			isForward = false;
		}
		bits.setCardinality(-1);
		bits.clearBit(order);
		bits.onValue(ByteConverter.toLong(value));
	}
	
 
	@Override
	public long getRowCount(){
		return bits.getCardinality();
	}


	

	 
	@Override
	public void reset() throws SQLException{
		position = 0;
		ordinal = 0;
		return;
	}

	
	@Override
	public void moveToEnd() {
		// One past the last bit index, so the cursor sits after the final row.
		position = bits.getBitLength();
		ordinal = bits.getCardinality();
	}

 
												
	@Override
	public long nextPosition() throws SQLException {
		return ordinal + 1;
	}

	
	@Override
	public boolean move(long delta) throws SQLException {
		// A zero move only reports whether the cursor is on a row; off either end it is snapped to
		// reset or end state.
		if (delta == 0) {
			if ((position > 0) && (position < bits.getBitLength())) {
				return true;
			} else if (position <= 0) {
				reset();
			} else {
				moveToEnd();
			}
			return false;
		}
		int direct = 1;
		if (delta < 0) {
			direct = -1;
			delta = -delta;
		}
		// Each step lands on the next set bit; the first step that runs off an end stops the whole
		// move.
		for (int i = 0; i < delta; i++) {
			if (!advance(direct)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves to the next set bit in the given direction.
	 * @return true if a set bit was reached, false if the cursor left the range.
	 */	
	private boolean advance(final int direct) throws SQLException{
		int[] w = bits.getWords();
		long bitlength = bits.getBitLength();
		for (;;) {
			position += direct;
			// Bit 0 is never visited: positions start at 0 and any step back to 0 or below leaves
			// the range.
			if ((position <= 0) || (position >= bitlength))
				break;
			if (IntArrays.getBit(w, position) == 1) {
				ordinal += direct;
				return true;
			}
		}
		if (position <= 0) {
			reset();
		} else {
			// Must come before moveToEnd, which reads the cardinality back into ordinal.
			bits.setCardinality(ordinal);
			moveToEnd();
		}
		return false;
	}

	@Override
	public byte[] getCurrentBytes() {
		return ByteCodec.toBytes(position);
	}

	 
	@Override
	public long getCurrentLong() {
		return position;
	}

	
	 
	@Override
	protected long getLongAt(long i) throws SQLException {
		// Rows are addressed by ordinal, so the move is relative to ordinal, not to the bit
		// index.
		move(i - ordinal);
		return getCurrentLong();
	}
	
	/**
	 * Intersect 2 bitsets.
	 */	
	protected static final AbstractCursor intersect(BitSetCursor bitSetCursor, BitSetCursor bitSetCursor2) {
		return new BitSetCursor(BitArray.xor(bitSetCursor.bits, bitSetCursor2.bits), false);
	}
	  
	/**
	 * Gets rows number of bits, with the order in the sequence.
	 */		
	protected static final AbstractCursor limitTo(BitSetCursor bitSetCursor, LongSequence seq) {
		return new BitSetCursor(BitArray.permute(bitSetCursor.bits, seq), false);
	}

}
