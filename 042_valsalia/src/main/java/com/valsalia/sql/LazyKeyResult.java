/*
 * A key sequence backed by a LongList. Its LongLookup is built from the list on first request and
 * then reused. The value at the base class's position can be read as a long, as bytes through
 * ByteCodec, or cut to an int.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.LongLookup;
import com.valsalia.global.LongList;

import java.sql.SQLException;

public class LazyKeyResult extends SequenceBase
{
	transient volatile LongLookup cachedValue;
	LongList source;
	
	/**
	 * The volatile field and the second null check under the lock make sure only one lookup is
	 * built.
	 */
	protected LongLookup getCachedValue() {
		if(cachedValue == null) {
			synchronized(this) {
				if(cachedValue == null) {
					cachedValue = source.createLookup();
				}
			}
		}
		return cachedValue;
	}
	
	public LazyKeyResult(String tableName, LongList source, int type)
	{
		super(tableName, type, source.size());
		this.source = source;
	}
	
	@Override
	public int byteCount() {
		return source.size();
	}
	
	@Override
	public int totalLength()
	{
		// Eight bytes per long, so 10 values give 80.
		return source.toArray().length << 3;
	}
	
	@Override
	protected byte[] currentBytes()
	{
		return ByteCodec.toBytes(currentLong());
	}
	
	@Override
	protected long currentLong()
	{
		return source.get(position);
	}
	
	@Override
	protected int currentIntValue()
	{
		// The cast keeps only the low 32 bits.
		return (int)currentLong();
	}
	
	@Override
	public ValueAccessor window(int startPos)
	{
		return new IntValueList(source, true, selectCode(this, startPos));
	}
	
	public static final LazyKeyResult merge(String tableName, LazyKeyResult key1, LazyKeyResult key2)
			throws SQLException
	{
		// The result holds key1's values followed by key2's, with key1's type.
		return new LazyKeyResult(tableName, LongList.concat(key1.source, key2.source), key1.type);
	}
	
	@Override
	protected void copyLongsTo(LongList buffer)
	{
		// The source values are inserted at index 0, ahead of anything already in buffer.
		buffer.insertAll(0, source);
	}
}
