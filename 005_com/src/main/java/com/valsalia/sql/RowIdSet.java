/*
 * Holds a set of row ids as a BitSet sized to the row count, filled either from a
 * BitmapRowidScope's pointer list or from one initial row id, and offers static helpers that
 * combine another set's rows with a target BitSet.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.valsalia.cache.BitSet;

public class RowIdSet extends SortableValue {
	BitSet rowIds;
	
	public RowIdSet(BitmapRowidScope scope , int rowCount) {
		super(scope.value);
		this.rowIds = new BitSet(rowCount);
		LongList pointers = scope.values;
		// Walks the pointer list from its last position down to 0, setting the bit for each row id
		// that advance returns.
		long pos = pointers.getPosition() - 1;
		while(pos >= 0) {
			long rowId = pointers.advance(pos);
			rowIds.set(rowId);
			pos -= 1;
		}
	}
	
	public RowIdSet( Object expr , int initRowId , int rowCount ) {
		super( expr );
		rowIds = new BitSet(rowCount);
		rowIds.set( initRowId );
	}
	
	public void add( long rowId ) {
		rowIds.set( rowId );
	}
	
	/**
	 * Removes the row id from the set by clearing its bit.
	 */
	public void setPosition( long rowId ) {
		rowIds.clear( rowId );
	}
	
	/**
	 * Both helpers accept only a RowIdSet or a BitmapRowidScope; any other SortableValue fails the
	 * cast.
	 */
	public static final void appendRowsTo( BitSet rowIds , SortableValue other ) {
		if( other instanceof RowIdSet ) {
			 rowIds.orWith( ( (RowIdSet)other).rowIds );
		} else {
			rowIds.setAll( ( (BitmapRowidScope) other ).values );
		}
	}

	public static final void retainRowsIn( BitSet rowIds , SortableValue other ) {
		if( other instanceof RowIdSet ) {
			( (RowIdSet)other ).rowIds.visitFirstSetBit( (LongSink) rowIds );
		} else {
			rowIds.setFirst( ( (BitmapRowidScope) other ).values );
		}
	}
}
