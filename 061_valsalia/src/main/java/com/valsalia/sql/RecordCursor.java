/*
 * Indexed cursor over record numbers held in an IntervalSet; when copy-on-write is on, the set is
 * copied before the first change. The static builders choose the result type from what the set
 * operation returns: an IntList goes into a RowIndexSet and an IntervalSet into a new
 * RecordCursor, both without copy-on-write.
 */
package com.valsalia.sql;

import com.valsalia.util.RangeList;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;

public class RecordCursor extends IndexedCursor {
	protected transient IntervalSet recordSet;
	
	public int count(){
		return recordSet.size();
	}
	
	public RecordCursor(IntervalSet recs,boolean cow,int si) {
		super(cow,si);
		this.recordSet = recs;
	}

	public void addBytes(byte[] recs) {
		int index = ByteUtil.readInt(recs);
		add(index);
	}
	
	public synchronized void add(int recno) {
		if (this.copyOnWrite) {
			this.recordSet = new IntervalSet(this.recordSet);
			this.copyOnWrite = false;
		}
		this.recordSet.add(recno);
	}

	public synchronized void deleteAt(int index) {
		if (this.copyOnWrite) {
			this.recordSet = new IntervalSet(this.recordSet);
			this.copyOnWrite = false;
		}
		this.recordSet.removeAt(index);
	}

	/**
	 * Removes the entry at index and adds the int read from so, after first copying the set if it
	 * is still shared.
	 */
	public synchronized void setBytes( int index, byte[] so) {
		if (this.copyOnWrite) {
			this.recordSet = new IntervalSet(this.recordSet);
			this.copyOnWrite = false;
		}
		this.recordSet.removeAt(index);
		this.recordSet.add(ByteUtil.readInt(so));

	}
	
	protected int valueAt(int index){
		return recordSet.get(index);
	}
	
	protected final static IndexedCursor intersect(RecordCursor a,RecordCursor b) {
		Object r= IntervalSet.intersect(a.recordSet, b.recordSet);
		if(r instanceof IntList)
			return new RowIndexSet((IntList)r,false,0);
		else
			return new RecordCursor((IntervalSet)r,false,0);
	}

	/**
	 * Filters a's records by the int array of b's bitmap through IntList.filterBy, and always
	 * yields a RowIndexSet.
	 */
	protected final static IndexedCursor intersect(RecordCursor a,BitmapCursor b) {
		return new RowIndexSet(IntList.filterBy(a.recordSet, b.bitmap.toArray()) ,false,0);
	}
	// builds a cursor from the ranges of the given data source
	public static final IndexedCursor fromSource(RangeList s){
		Object r= IntervalSet.fromRanges(s);
		if(r instanceof IntList)
			return new RowIndexSet((IntList)r,false,0);
		else
			return new RecordCursor((IntervalSet)r,false,0);
	}
}
