/*
 * A column whose values are held as ints in a BatchResult. Its row count is the buffer's size and
 * its byte size is four bytes per word. The static helpers build new columns by merging or
 * selecting between two buffers. They keep the first column's SQL type, except mergeReversed,
 * which takes the row-id list's type.
 */
package com.valsalia.sql;

import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;

public class BitIndex extends Column {
	
	protected BatchResult buffer;
				
	public static final BitIndex create(String name){
		return new BitIndex(name,new BatchResult(0), 0);
	}

	public BitIndex(String name, BatchResult bits, int type) {
		super(name, type, bits.size());    
		buffer = bits;
	}
	
	/**
	 * Each byte array of col is read as an int while holding col's monitor. Code that also
	 * synchronizes on col therefore cannot change the row count or values in the middle of the
	 * copy.
	 */
	public BitIndex(ByteArrayColumn col) {
		// copy data in col
		super(col.name, col.sqlType, col.rowCount());
		synchronized(col) {
			buffer=new BatchResult(col.rowCount());
			for(int i=0;i<col.rowCount();i++)
			buffer.add(CharUtil.bytesToInt(col.values.get(i)));
		}
	}	

	public int rowCount() {
		return buffer.size();
	}
	
	public int byteSize() {
		// Shifting left by two multiplies the word count by four, so 3 words give 12 bytes.
		return buffer.words().length << 2;
	}

	protected int computeValueSize() {
		// The size of the current value is the int stored at position in the buffer itself.
		return buffer.get(position);
	}

	public RecordCursor openCursor(final int arg) {
		return new BitSetValue(buffer,true,mergeType(this,arg));
	}
	
	protected static final BitIndex merge(String sql,BitIndex column,BitIndex with){
		return new BitIndex(sql, BatchResult.merge(column.buffer, with.buffer), column.sqlType);
	}
	
	protected static final BitIndex mergeCompiled(String sql,BitIndex column,BitmapCursor obpoint){
		return new BitIndex(sql, BatchResult.merge(column.buffer,obpoint.bitmap.toBatchResult()), column.sqlType);
	}
	
	protected static final BitIndex mergeBuilder(String sql,BitIndex column,IntScopeRowidList obruilder){
		return new BitIndex(sql, RangeSet.selectIn(column.buffer, obruilder.rowIds), column.sqlType);
	}
	
	protected static final BitIndex mergeReversed(String sql,IntScopeRowidList obruilder,BitIndex column){
		return new BitIndex(sql, RangeSet.selectFrom(obruilder.rowIds,column.buffer), obruilder.sqlType);
	}
}
