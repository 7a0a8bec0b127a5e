package com.valsalia.sql;

import com.dorlafen.global.BitSetSource;
import com.dorlafen.global.BitSetTarget;
import com.valsalia.cache.RowBitSet;

public class RowIdSet extends SortableValue {
	RowBitSet rowIds;
	
	/**
	 * Marks the row id returned by advance for each position, from getPosition() - 1 down to 0.
	 */
	public RowIdSet(BitmapRowidScope scope , int rowCount) {
		super(scope.value);
		this.rowIds = new RowBitSet(rowCount);
		BitSetSource pointers = scope.bitmap;
		long pos = pointers.getPosition() - 1;
		while(pos >= 0) {
			long rowId = pointers.advance(pos);
			rowIds.set(rowId);
			pos -= 1;
		}
	}
	
	public RowIdSet( Object expr , int initRowId , int rowCount ) {
		super( expr );
		rowIds = new RowBitSet(rowCount);
		rowIds.set( initRowId );
	}
	
	public void addRow( long rowId ) {
		rowIds.set( rowId );
	}
	
	/**
	 * Removes rowId from the set.
	 */
	public void setPosition( long rowId ) {
		rowIds.clear( rowId );
	}
	
	/**
	 * other must be a RowIdSet or a BitmapRowidScope; any other type throws ClassCastException.
	 */
	public static final void appendRowsTo( RowBitSet rowIds , SortableValue other ) {
		if( other instanceof RowIdSet ) {
			 rowIds.orWith( ( (RowIdSet)other).rowIds );
		} else {
			rowIds.setAll( ( (BitmapRowidScope) other ).bitmap );
		}
	}

	public static final void retainRowsIn( RowBitSet rowIds , SortableValue other ) {
		if( other instanceof RowIdSet ) {
			( (RowIdSet)other ).rowIds.visitFirstSetBit( (BitSetTarget) rowIds );
		} else {
			rowIds.setFirst( ( (BitmapRowidScope) other ).bitmap );
		}
	}
}
