/*
 * Pairs a value with the rowids that share it, and offers static helpers that intersect or extend
 * a LongList with a holder's rowids, using a BinaryBlob's own bits when the scope is one.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;

/**
 * A comparable value together with the rowids that hold it.
 */
public class RowidRangeHolder extends ComparableValue{
	LongList scope;
	public RowidRangeHolder(Object value,long rowid){
		super(value);
		scope=new LongList(2L);
		scope.add(rowid);
	}
	@Override
	public void append(long rowid){
		scope.add(rowid);
	}
	public void setLongValue(long rowid){
		scope.setSingle(rowid);
	}
    /**
     * Any scope that is not a BinaryBlob must be a RowidRangeHolder, or the cast fails.
     */
    public static final void mergeScope(LongList bits,ComparableValue scope){
    	if(scope instanceof BinaryBlob){
			BinaryBlob blob=(BinaryBlob)scope;
			blob.bits.retainIn(bits);
		}else
		  bits.retainAll(((RowidRangeHolder)scope).scope);
    }
    public static final void applyScope(LongList bits,ComparableValue scope){
    	if(scope instanceof BinaryBlob){
			BinaryBlob blob=(BinaryBlob)scope;
			blob.bits.addTo(bits);
		}else{
		  bits.addAll(((RowidRangeHolder)scope).scope);
		}
    }
}
