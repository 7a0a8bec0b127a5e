/*
 * Walks the set bits of a BitSet as rows. position is the current bit index, and baseIndex counts
 * the set bits passed. Each edit first copies the set if the cursor is descending, then clears the
 * limit before adding or removing a bit. The intersect methods build a new ascending cursor over
 * the common bits.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.BitArrays;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.IndexedSequence;
import com.valsalia.global.BitSet;

public
class RowCursor extends SequenceCursor {
	
	protected transient BitSet bits;
	private int baseIndex=0;
	
	public RowCursor(BitSet bits,boolean forward) {
		super(forward,0);
		this.bits=bits;
		position=0;
	}

	public
	int size() {
		return bits.cardinality();
	}

public 
	void append(byte[] data) {
		// Decodes the bytes to an int and adds that bit through truncate.
		truncate(ByteUtils.toInt(data));
	}
	
	synchronized public
	void truncate(int index) {
		if(descending) {
			bits=new BitSet(bits);
			descending=false;
		}
		bits.setLimit(-1);
		bits.add(index);
	}
	
	synchronized public 
	void setNull(int index) {
		if(descending) {
			bits=new BitSet(bits);
			descending=false;
		}
		bits.setLimit(-1);
		bits.remove(index);
	}
	
	synchronized public
	void setBytes(int index,byte[] data) {
		if(descending) {
			bits=new BitSet(bits);
			descending=false;
		}
		bits.setLimit(-1);
		bits.remove(index);
		bits.add(ByteUtils.toInt(data));
	}

	public
	int getCardinality() {
		return bits.cardinality();
	}
	
    /**
     * Moves the cursor just before the first row.
     */
public void reset() throws SQLException {
			position=0;
			baseIndex=0;
	}

	public
	void moveToEnd() {
		position=bits.length();
		baseIndex=bits.cardinality();
	}

public int getRowNumber() throws SQLException {
		return baseIndex+1;
	}

public boolean move(int pos) throws SQLException {
		if(pos==0)
		{
			// A move of 0 only reports whether position lies strictly inside the bit range.
			// Otherwise it snaps the cursor to the start or the end.
			if(position>0&&position<bits.length())
				return true;
			if(position<=0)
				reset();
			else
				moveToEnd();
			return false;
		}
		int direction=1;
		if(pos<0) {
			direction=-1;
			pos=-pos;
		}
		for(int i=0;i<pos;i++)
			if(!step(direction))
				return false;
		return true;
	}

private boolean step(int direction) throws SQLException {
		int array[]=bits.words();
		int max=bits.length();
		while(true)	{
			position+=direction;
			// Position 0 and length() count as outside the range. Leaving at the far end records
			// baseIndex as the set's limit.
			if(position<=0||position>=max)
				break;
			if(BitArrays.bitAt(array,position)==1) {
				baseIndex+=direction;
				return true;
			}
		}
		baseIndex+=direction;
		if(position<=0)
			reset();
		else {
			bits.setLimit(baseIndex);
			moveToEnd();
		}
		return false;
	}
	
public byte[] getBytes() {
		return ByteUtils.toBytes(position);
	}

public int getInt() {
		return position;
	}
	
/**
 * Steps by the difference in row numbers, for example baseIndex 3 and rowNumber 5 move two set
 * bits forward.
 */
protected int getIntAt(int rowNumber) throws SQLException {
		move(rowNumber-baseIndex);
		return getInt();
		}
	
protected static final
SequenceCursor intersect(RowCursor r1, RowCursor r2) {
	return new RowCursor(BitSet.intersect(r1.bits,r2.bits),false);
}

protected static final
SequenceCursor intersectWith(RowCursor r1, IndexedSequence r2) {
	return new RowCursor(BitSet.intersect(r1.bits,r2),false);
}
}
