/*
 * Holds one ColumnMatcher per distinct row layout, plus the bands and per-band column cells that
 * ColumnMatcher fills. register returns a matcher id, which getMatcher takes, and lengths stores
 * such an id for each row.
 */
package com.dorlafen.table;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectArrayList;

public class MappingSet
{
	IntHashMap rowIndex =new IntHashMap();
	ObjectArrayList matchers=new ObjectArrayList();
	int[] lengths;
	int maxLength=0;
	public int getMaxLength(){
		return maxLength;
	}
	public ColumnMatcher getMatcher(int index){
		return (ColumnMatcher)matchers.get(index);
	}
	int headerEnd;
	ObjectArrayList rowOffsets =new ObjectArrayList();
	ObjectArrayList cellOffsets =new ObjectArrayList();
	// matchers are grouped by row length; a row equal to a known one reuses its matcher
	public int register(ObjectArrayList row){
		ObjectArrayList rowMatchers;
		rowMatchers=(ObjectArrayList) this.rowIndex.get(row.size());
		if(rowMatchers==null){
			rowMatchers=new ObjectArrayList();
			this.rowIndex.put(row.size(),rowMatchers);
		}
		int kase=0;
		for(;kase<rowMatchers.size();kase++){
			ColumnMatcher matcher=
				(ColumnMatcher)rowMatchers.get(kase);
			if(matcher.matches(2,row)){
				return matcher.columnCount;
			}
		}
		// The id is the current count, so it equals the matcher's index in matchers. maxLength
		// grows only when a new layout is added.
		ColumnMatcher matcher=new ColumnMatcher(matchers.size(),row);
		matchers.add(matcher);
		if(maxLength< row.size()){
			maxLength= row.size() ;
		}
		rowMatchers.add(matcher);
		return matcher.columnCount;
	}
}
