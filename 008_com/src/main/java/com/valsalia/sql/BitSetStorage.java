/*
 * Exposes the set bits of a BitArray as result rows, where a row position is a bit index. seek
 * puts the position at 0, and each advance then steps to the next set bit after it until the bit
 * length is reached. Row count and size both come from the array's cardinality, and memory size
 * comes from its word count. Cursors are handed the same bit array.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitArray;
import com.dorlafen.global.IntArrays;
import com.dorlafen.global.LongSequence;
import com.dorlafen.global.MutableInt;

/**
 * Rows backed by the set bits of a BitArray.
 */
public class BitSetStorage extends ResultRows {
	protected BitArray bits;

	 
	public BitSetStorage(String name, BitArray bits) {
		// The third argument is the bit length shifted right by three, that is divided by eight,
		// so 1024 bits give 128.
		super(name, 0, bits.getBitLength() >> 3);
		this.bits = bits;
	}

	 
	@Override
	public long getRowCount() {
		return bits.getCardinality();
	}

	 
	@Override
	public long getSize() {
		return bits.getCardinality();
	}

 
	@Override
	public long getMemorySize() {
		// Words are ints, so each one counts four bytes: 10 words report 40.
		return bits.getWords().length << 2;
	}
	

	 
	@Override
	public void seek(MutableInt pos) {
		pos.set(0);
	}


 
	@Override
	public boolean advance(MutableInt pos) {
		int[] w = bits.getWords();
		long bitlen = bits.getBitLength();
		for (;;) {
			// Steps forward before testing, so only a set bit strictly after the current position
			// is found. Returns false once the position reaches the bit length.
			pos.increment();
			if (pos.get() >= bitlen) {
				return false;
			}
			if (IntArrays.getBit(w, pos.get()) == 1)
				break;
		}
		return true;
	}

 
	@Override
	protected long readPosition(MutableInt rowPos) {
		return rowPos.get();
	}

 
	@Override
	public AbstractCursor getCursor(int withValue) {
		// The cursor starts forward-only on the shared array and copies the bits before its first
		// change.
		return new BitSetCursor(bits, true);
	}

	protected static final BitSetStorage intersect(String name, BitSetStorage bitSetStorage, BitSetStorage rs2) {
		return new BitSetStorage(name, BitArray.xor(bitSetStorage.bits, rs2.bits));
	}

	protected static final BitSetStorage limitTo(String name, BitSetStorage bitSetStorage, LongSequence seq) {
		return new BitSetStorage(name, BitArray.permute(bitSetStorage.bits, seq));
	}
}
