/*
 * Filter that keeps a sorted list of encoded keys and uses it to mark rows in a RowCollection.
 * Until activate registers it with a FilterHost, insert, insertRange and remove ignore their
 * input. Keys are encoded through KeyEncoder with the key context and column name, so stored
 * entries and search bounds share one byte form. applyOperator locates the encoded bound with
 * search, picks a contiguous run of entries and passes it to applyRange. A negative search result
 * is decoded as -(index+1), the insertion point.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionFormatter;
import com.valsalia.global.Bitmap;

import java.sql.SQLException;

class RowFilter2 extends AbstractRowFilter{
	private SortedKeyList rows;
	protected Object getSource(){
		return source;
	}
	private Object source;
	private byte[] fetchBytes(Object keyObject, String columnName) throws SQLException{
		return com.valsalia.global.KeyEncoder.encode(getKeyContext(), keyObject, columnName);
	}
	/**
	 * Returns the single encoded key as both low and high bound, the pair form that applyOperator
	 * reads through lowHigh[0].
	 */
	public byte[][] fetchBytesPair(Object lowValue,String columnName) throws SQLException
	{
		byte[] lowByte = fetchBytes(lowValue,columnName);
		return new byte[][]{lowByte,lowByte};
	}
	/**
	 * Leaves the filter inactive, so later inserts are ignored until activate registers it with
	 * addFilter again.
	 */
	protected synchronized void reset(){
		if(active){
			active=false;
			rows.clear();
		}
	}
	private boolean active=false;
    protected void activate(FilterHost filterAware,int len) throws SQLException{
		if(!active){
			active=true;
			filterAware.addFilter(this,len);
		}
	}
	protected synchronized void insert(Object keyObject, int len,
                                     String columnName) throws
		SQLException {
		if (active) {
			rows.insert(fetchBytes(keyObject,columnName),len);
		}
	}
		protected synchronized void insertRange(Object keyObject, int len,
                                          String columnName, int length) throws
		SQLException {
		if (active) {
			rows.insertWithLength(fetchBytes(keyObject, columnName), len, length);
		}
	}
	protected synchronized void remove(Object keyObject, int len,
                                     String columnName) throws SQLException {
		if(active){
			rows.remove(fetchBytes(keyObject,columnName),len);
		}
	}

	protected RowFilter2(RecordFilterAware filterAware,Object source)
	{
		this.source = source;
		this.rows = new SortedKeyList();
	}
	/**
	 * Includes entries kstart through kstart+klen-1. Any collection that is not a Bitmap is cast
	 * to RowIndexList, so another RowCollection type throws ClassCastException.
	 */
	private void applyRange(com.valsalia.global.RowCollection filtered,int kstart,int klen){
		int end=klen+kstart;
		if(filtered instanceof Bitmap){
			Bitmap filtered_=(Bitmap)filtered;
			for( int j=kstart;j<end;j++){
				BitmapRows.include(filtered_,(KeyEntry)rows.get(j));
			}
		}else{
			com.valsalia.global.RowIndexList filtered_=(com.valsalia.global.RowIndexList)filtered;
			for( int j=kstart;j<end;j++){
				IndexListRows.include(filtered_,(KeyEntry)rows.get(j));
			}
		}
	}
	/**
	 * Mirror of applyRange that excludes the same entries instead of including them.
	 */
	private void revertRange(com.valsalia.global.RowCollection filtered,int kstart,int klen){
		int end=klen+kstart;
		if(filtered instanceof Bitmap){
			Bitmap filtered_=(Bitmap)filtered;
			for( int j=kstart;j<end;j++){
				BitmapRows.exclude(filtered_,(KeyEntry)rows.get(j));
			}
		}else{
			com.valsalia.global.RowIndexList filtered_=(com.valsalia.global.RowIndexList)filtered;
			for( int j=kstart;j<end;j++){
				IndexListRows.exclude(filtered_,(KeyEntry)rows.get(j));
			}
		}
	}
    protected synchronized void applyOperator(com.valsalia.global.RowCollection filtered,ExpressionFormatter	 exp,byte[][] lowHigh)
            throws SQLException {
        switch (exp.operator) {
        case 25: // from the key, or the entry before its insertion point, through the entries that still match
            // An exact hit starts at the key, with the scan one past it. A miss steps back one
            // from the insertion point unless that is 0. The loop then extends end while
            // compareKey gives 0 or Integer.MIN_VALUE. E.g. keys [10,20,30] and bound 25: search
            // gives -3, index becomes 1 and end starts at 1, so 20 is included only if it passes
            // that test.
            int index = rows.search(lowHigh[0]);
            int end;
            if (index >= 0) {
                end = index + 1;
            }
            else {
                index = -(index + 1);
                if (index > 0) {
                    index--;
                }
                end = index;
            }
            for ( ; end < rows.size(); end++) {
                KeyEntry entry = (KeyEntry) rows.get(end);
                int res = entry.compareKey(lowHigh[0]);
                if(res==0 || res==Integer.MIN_VALUE)continue;
                break;
            }
            applyRange(filtered,index,end-index);
            break;

        case 27: // entries after the key
            // Keys [10,20,30]: bound 20 hits at 1 and moves to 2, bound 25 gives insertion point
            // 2; either way only 30 is selected.
            index = rows.search(lowHigh[0]);
            if (index < 0) {
                index = -(index + 1);
            }
            else {
                index++;
            }
            if(index < rows.size()){
                applyRange(filtered,index, rows.size() -index);
            }
            break;
        case 28: // entries before the key
            index = rows.search(lowHigh[0]);
            if (index < 0) {
                index = -(index + 1);
            }
            if (index >0) {
            	applyRange(filtered,0, index);
            }
            break;
        case 29: // entries from the key on
            index = rows.search(lowHigh[0]);
            if (index < 0) {
                index = -(index + 1);
            }
            if(index < rows.size()){
            	applyRange(filtered,index, rows.size() - index);
            }
            break;

        case 30: // entries up to and including the key
            index = rows.search(lowHigh[0]);
            if (index >= 0) {
                index ++;
            }
            else {
                index = -(index + 1);
            }
            if (index >0) {
            	applyRange(filtered,0, index);
            }
            break;
        case 31: // all entries except the key
            // On a hit, selects each non-empty side around it; on a miss, selects every entry.
            index = rows.search(lowHigh[0]);
            if (index >= 0) {
                if (index > 0) {
                    applyRange(filtered,0, index);
                }
                if (index + 1 < rows.size()) {
                    applyRange(filtered,index + 1, rows.size() - index - 1);
                }
                break;
            }
            applyRange(filtered,0, rows.size());
            break;
        case 32: // the entry equal to the key
            index = rows.search(lowHigh[0]);

            if(index >=0){
            	applyRange(filtered,index, 1);
            }
            break;
        case 33: // matching entries that also satisfy the expression
            index = rows.search(lowHigh[0]);
            if (index < 0) {
                index = -(index + 1);
            }

            // Walks entries from the bound's position while compareKey gives 0 or
            // Integer.MAX_VALUE. Each entry is included only when evaluating the operands on its
            // value yields Boolean true.
            for( ;index< rows.size();index++){
            	KeyEntry entry0 = (KeyEntry) rows.get(index);
                int res = entry0.compareKey(lowHigh[0]);
                if(res!=0 && res!= Integer.MAX_VALUE){
                	break;
                }
                Object result = ExpressionFormatter.evaluate(entry0.value, (Object[]) exp.operands,0,null);
                if( result instanceof Boolean && (Boolean)result){
                    applyRange(filtered,index,1);
                }
            }
            break;

        case 35: { // each listed key that is present
            index = 0;
            // Reads keys from the even slots of lowHigh. Each search starts at the previous match
            // or insertion point, and a miss whose insertion point is past the last entry ends the
            // loop.
            for (int i = 0; i < lowHigh.length; i += 2) {
                index = rows.searchFrom(index, lowHigh[i]);
                if (index >= 0) {
                    applyRange(filtered,index,1);
                    index++; // the next search starts after the match
                }
                else {
                    index = -(index + 1);
                    if (index < rows.size()) {
                        continue;
                    }
                    break;
                }
            }
        }
            break;
        case 36: { // entries between the low and the high key
            // Needs at least three slots in lowHigh, high bound in lowHigh[2]. E.g. [10,20,30,40]
            // with 15 and 30: index 1, findex 2 plus 1 gives 3, selecting 20 and 30.
            index = rows.search(lowHigh[0]);
            if (index < 0) {
                index = -(index + 1);
            }
            if (index < rows.size()) {
                int findex=rows.searchFrom(index,lowHigh[2]);
                if (findex >= 0) {
                	findex += 1;
                }
                else {
                	findex= -(findex+ 1);
                }
                if(findex >=index){
                	applyRange(filtered,index, findex-index);
                }
            }
        }
            break;
        // Selects every entry regardless of the bounds.
        case 76:applyRange(filtered,0, rows.size());
           	break;
        // Clears every entry from the collection.
        case 82:
        	revertRange(filtered,0,rows.size());
        	break;
        // Other operator codes leave the collection unchanged.
        default:
            break;
        }
    }
}
