/*
 * Presents a LongList of keys as a row iterator whose current row is the key at position, read as
 * a long, an int or bytes. concat builds a new column from the keys both sources hold.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteUtils;
import com.valsalia.global.LongKeyHashtable;
import com.valsalia.global.LongList;

public class KeyColumn extends RowIterator {
	transient volatile LongKeyHashtable codec;
	LongList source;

	protected LongKeyHashtable getCache() {
		// Double-checked locking on the volatile field builds the codec from source at most once,
		// even with concurrent callers.
		if (codec == null) {
			synchronized (this) {
				if (codec == null) {
					codec = source.toCodec();
				}
			}
		}
		return codec;
	}

	public KeyColumn(String tableName, LongList source, int keepIndex) {
		super(tableName, keepIndex, source.size());
		this.source = source;
	}

	public int getSize() {
		return source.size();
	}

	public int getByteLength() {
		long[] tw = (source.elements());
		// Eight bytes per array element, so 4 elements give 32.
		return tw.length << 3;
	}
	
	protected byte[] getBytes(){
		return ByteUtils.toBytes(getLong());
	}

	protected long getLong(){
		return source.get(position);
	}
	
	protected int getIndex(){
		return (int)getLong();
	}
	
	public SequenceCursor createCursor(int cursorType) {
		return new RowIdList(source, true, selectCode(this, cursorType));
	}
	
	/**
	 * The joined key set (the keys both hold) keeps the direction of column, not of joins.
	 */
	public final static KeyColumn concat(String tableName,KeyColumn column,KeyColumn joins)throws SQLException{
		return new KeyColumn(tableName, LongList.intersect(column.source, joins.source) , column.direction);
	}
	
	protected void writeTo(LongList target) {
		target.insert(0, source);
	}
}
