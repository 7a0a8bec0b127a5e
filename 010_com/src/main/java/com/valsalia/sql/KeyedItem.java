package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.expression.Expression;
import com.valsalia.sql.common.ValueConverter;

/**
 * KeyedItem is a base class that provides common methods for keyed result sources.
 */
public abstract class KeyedItem implements ResultSource {

	protected TempIndexBuilder owner;
	
	// -80298029 marks a key type that has not been computed yet
	private int cachedType = -80298029;
	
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
	 * The SQL type of the key, which its values are encoded in: an expression's own, else the type
	 * of the value (ValueConverter.getTypeCode).
	 * Computed once and reused, so the key must not change after the first call. A key of no known
	 * type gives the marker value and is simply recomputed on every call.
	 */
	protected int getKeyType() {
		if(cachedType == -80298029) {
			Object key = getKey();
			cachedType = key instanceof Expression ? ((Expression) key).getSqlType() : ValueConverter.getTypeCode(key);
		}
		return cachedType;
	}

    protected abstract void release();

    public abstract long lookup(Object keyValue, int level, String tabName) throws SQLException;
	
	protected abstract void doInsert(Object key, long drId, int flags, String tabName) throws SQLException;
    
    protected abstract void doRemove(Object key, long drId, int flags, String tabName) throws SQLException;

}
