package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.EncodingMap;

/**
 * KeyedItem is a base class that provides common methods for keyed result sources.
 */
public abstract class KeyedItem implements ResultSource {

	protected TempIndexBuilder owner;
	
	// -80298029 marks a hash code that has not been computed yet
	private int cachedHash = -80298029;
	
	protected boolean initialized = false;

	public KeyedItem(TempIndexBuilder tb) {
		owner = tb;
	}
	
	public abstract int getSize();

	protected abstract Object getKey();
	
	protected Object getAuxKey() {
		return null;
	}

	/**
	 * Computed once and reused, so the key must not change after the first call. A key whose hash
	 * equals the marker value is simply recomputed on every call.
	 */
	protected int getHashCode() {
		if(cachedHash == -80298029) {
			cachedHash = EncodingMap.hash(getKey(), false);
		}
		return cachedHash;
	}

    protected abstract void release();

    public abstract long lookup(Object keyValue, int level, String tabName) throws SQLException;
	
	protected abstract void doInsert(Object key, long drId, int flags, String tabName) throws SQLException;
    
    protected abstract void doRemove(Object key, long drId, int flags, String tabName) throws SQLException;

}
