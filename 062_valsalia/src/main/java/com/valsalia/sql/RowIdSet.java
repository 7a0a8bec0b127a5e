/*
 * Holds a set of row numbers as ranges and builds such sets from comparisons on an integer key.
 * calculateScope turns an operator code and its values into ranges clipped to a floor and a
 * ceiling. createRowSet counts the rows these ranges cover and stores small sets as a plain key
 * list. combine and combineWith intersect one set with another.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowIdSet extends ColumnValue{

	/**
	 * Shared argument arrays: calculateSingle and calculatePair hold the lock while calculateScope
	 * reads them, and the values are copied into the returned ranges.
	 */
	private static final int[] singleKey=new int[1];

	private static final int[] counterVector=new int[2];

	protected RowRangeSet rowIds;

	/**
	 * After normalizing, a range whose low end is above its high end counts as no rows. Example:
	 * [1,3] and [7,7] give 4 rows, fewer than 5, so a KeyedArray holds 1, 2, 3 and 7; [1,10] gives
	 * 10 rows and stays as ranges.
	 */
	public static final ColumnValue createRowSet(String columnName,com.valsalia.collection.RangeList rowssintrv){
		rowssintrv.normalize(new int[]{0},new boolean[]{false});
		int rows=0;
		for(int i=0;i<rowssintrv.size();i++){
			if(rowssintrv.get(i)[0]<=rowssintrv.get(i)[1]){
				rows+=(rowssintrv.get(i)[1]-rowssintrv.get(i)[0]+1);
			}
		}
		// few rows are kept as a plain list
		if(rows<5){
			com.valsalia.global.IntArrayList keys=new com.valsalia.global.IntArrayList(rows);
			if(rows>0){
				for(int i=0;i<rowssintrv.size();i++){
					for(int l=rowssintrv.get(i)[0];l<=rowssintrv.get(i)[1];l++){
						keys.add(l);
					}
				}	
			}
			return new KeyedArray(columnName,keys,0);
		}else{
			return new RowIdSet(columnName,new RowRangeSet(rowssintrv,rows),77);
		}
	}

	protected static final com.valsalia.collection.RangeList calculateSingle(int floorLimit,int ceilLimit,int type,int key) throws SQLException{
		synchronized(singleKey){
			singleKey[0]=key;
			return calculateScope(floorLimit,ceilLimit,type,singleKey);
		}
	}

	protected static final com.valsalia.collection.RangeList calculatePair(int floorLimit,int ceilLimit,int type,int key1,int key2) throws SQLException{
		synchronized(counterVector){
			counterVector[0]=key1;
			counterVector[1]=key2;
			return calculateScope(floorLimit,ceilLimit,type,counterVector);
		}
	}

	/**
	 * Clips the comparison to [floorLimit, ceilLimit]; a comparison outside these limits can leave
	 * the low end above the high end. For <> with limits 1..10, value 5 gives [1,4] and [6,10],
	 * value 1 gives [2,10], value 10 gives [1,9], and value 20 leaves [1,10].
	 */
	protected static final com.valsalia.collection.RangeList calculateScope(int floorLimit,int ceilLimit,int type,int[] intrv) throws SQLException{
		int l=floorLimit;
		int h=ceilLimit;
		com.valsalia.collection.RangeList s=new com.valsalia.collection.RangeList(5);
		switch(type){
			case 1033: // key >= value
				l=Math.max(l,intrv[0]);
				break;
			case 1034: // key <= value
				h=Math.min(h,intrv[0]);
				break;
			case 1031: // key > value
				l=Math.max(l,intrv[0]+1);
				break;
			case 1032: // key < value
				h=Math.min(h,intrv[0]-1);
				break;
			case 1036: // key = value
			case 1037:

				l=h=intrv[0];
				break;
			case 1035: // key <> value
				int l2=intrv[0]-1;
				int h2=intrv[0]+1;
				if(h2<=l||l2>=h){
					// value lies outside the range
				}else if(l2<l){
					if(h2>l) l=h2;
				}else if(h2>h){
					if(h>l2) h=l2;
				}else{
					s.add(l,l2);
					s.add(h2,h);
					return s;
				}
				break;
			case 1081: // key in list
				// List values are not clipped to the limits.
				for(int i=0;i<intrv.length;i++){
					s.add(intrv[i],intrv[i]);
				}
				return s;
			case 1078: // key between two values
				if(intrv[0]>l) l=intrv[0];
				if(intrv[1]<h) h=intrv[1];
				break;
			default:
				throw com.valsalia.global.ErrorFactory.newException("IntScopeRowidList can't support calculate type "+type,
						270337);
		}
		s.add(l,h);
		return s;
	}

	public RowIdSet(String columnName,RowRangeSet rowset,int type){
		super(columnName,type,rowset.byteLength());
		this.rowIds=rowset;
	}

	public int getRowCount(){
		return rowIds.size();
	}

	public int getTotalLength(){
		return rowIds.byteLength();
	}

	protected int getDataLength(){
		return rowIds.getRowId(cursor);
	}

	public RowCursor getElementAt(int startIndex){
		return new RangeCursor(rowIds,true,locate(this,startIndex));
	}

	/**
	 * The intersection comes back either as a key list or as ranges, and the result type follows
	 * it; the first operand's type is kept.
	 */
	protected static final ColumnValue combine(final String columnName,final RowIdSet v1,final RowIdSet v2){
		Object result=RowRangeSet.intersect(v1.rowIds,v2.rowIds);
		if(result instanceof com.valsalia.global.IntArrayList){
			return new KeyedArray(columnName,(com.valsalia.global.IntArrayList)result,v1.type);
		}else
			return new RowIdSet(columnName,(RowRangeSet)result,v1.type);
	}

	/**
	 * The range set is intersected with the keys of the other value, always giving a key list.
	 */
	protected static final ColumnValue combineWith(final String columnName,final RowIdSet v1,final KeySetValue v2){
		return new KeyedArray(columnName,com.valsalia.global.IntArrayList.intersect(v1.rowIds,v2.keySet.toArray()),v1.type);
	}
}
